/*
 * Runs a room with three views, chosen by the renderer's stage_state. View 0 is the main room;
 * views 1 and 2 are opened from two tap zones and left through a back zone. In view 0, four digit
 * switches cycle through 0–8, and the door opens when they read 2, 8, 7, 4 and lever_state is 2.
 * The lever goes from 0 to 1 when item 8 is used in view 2, and from 1 to 2 with a further tap
 * there. A second door tap clears the stage and posts nextstage, which starts Stage25 after one
 * second.
 */
package com.cyranor.DOOORS2;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage24R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage24 extends StageBase implements SensorEventListener{

    /** 座標を取得するタッチ数の上限 */
    static final int MULTI_TOUCH_MAX = 5;
    GLSurfaceView mGLSurfaceView;

    private int clearstage;
    private int clearnow = 0;
    private int stageNum = 24;
    
    private float[] x = new float[10];
	private float[] y = new float[10];
    private Stage24R mRenderer; 
    
    SensorManager sensorManager;
    float rotationMatrix[] = new float[9];
    float gravity[] = new float[3];
    float geomagnetic[] = new float[3];
    float attitude[] = new float[3];
    protected static final double RAD2DEG = 180 / Math.PI;
    private final Handler handler = new Handler();
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    clearstage = XMLManager.read_xml("conf", "clearstage", Stage24.this); //init用に必要
		// Create our Renderer 
        mRenderer = new Stage24R(this); 
        
        // Create an OpenGL view. 
        GLSurfaceView view = new GLSurfaceView(this); 
    
        // Assigns our renderer. 
        view.setRenderer(mRenderer); 
        setContentView(view);
        Addisplay();
        Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);

		// Writes 1 under each of these item keys, including item 8, which view 2 consumes through
		// item_end(8).
		XMLManager.write_xml("item","item4", 1,Stage24.this);
		XMLManager.write_xml("item","item6", 1,Stage24.this);
		XMLManager.write_xml("item","item8", 1,Stage24.this);
		XMLManager.write_xml("item","item9", 1,Stage24.this);
		XMLManager.write_xml("item","item10", 1,Stage24.this);
		initSensor();
	}
	
	protected void initSensor() {
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Paired with the unregister call in onPause, so sensors report only while the stage is in the
	 * foreground.
	 */
	public void onResume() {
		super.onResume(); // 必ずこの行をソースの始めに書いておくこと

		// センサーの取得
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_GAME);
	    		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
	    		SensorManager.SENSOR_DELAY_GAME);
	   
	}

	@Override
	public void onDestroy() {
		// Cancels a pending jump to Stage25 if the activity is destroyed before the one-second
		// delay ends.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();// 必ずこの行をソースの始めに書いておくこと
		// センサーの登録解除
		sensorManager.unregisterListener(this);
	}
 
	    public boolean onTouchEvent(MotionEvent event) {
	        
		    	final int action = event.getAction();
		    	final int count = event.getPointerCount();
		    	// PointerIDの取得
		        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
		                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		    
		        for (int i = 0; i < count ; i++) {
		        	if(i < MULTI_TOUCH_MAX) {
		        		if(mRenderer.loaded == 1){
			        		// Maps raw pixels into the 640×960 layout; values are kept unchanged
			        		// until the renderer reports loaded == 1.
			        		x[i] = (event.getX(i) -Global.mOffsetX) / Global.mWidth*640;
			        		y[i] = (event.getY(i) -Global.mOffsetY) / Global.mHeight*960;
						}
					}
		            switch (action & MotionEvent.ACTION_MASK) {
		            
			            case MotionEvent.ACTION_DOWN:
			            	Log.i("tag","Touch Down count="+count+", id="+pointerIndex);
			            	 // stage_state chooses which view's hit zones apply. A zone that
			            	 // changes the view does not stop the rest of case 0 running for this
			            	 // touch.
			            	 switch (mRenderer.stage_state){
								case 0:
									//画面の切り替え
									if(tap_check_fn(x[i],y[i],120,640,240,160)){
										mRenderer.stage_state = 1;
										Assets.sp.play(Assets.sentaku,1,1,0, 0, 1);
									}
									
									if(tap_check_fn(x[i],y[i],520,640,240,160)){
										mRenderer.stage_state = 2;
										Assets.sp.play(Assets.sentaku,1,1,0, 0, 1);
									}
									
									if(y[i]>280&&y[i]<=570&&x[i]>240&&x[i]<=400){//ドキドキ条件
					        			// The combination check needs all four switches and the
					        			// lever to match, and applies only while the door is
					        			// closed.
					        			if(mRenderer.opendoor==0&&mRenderer.switch_num[0]==2&&mRenderer.switch_num[1]==8&&mRenderer.switch_num[2]==7&&mRenderer.switch_num[3]==4&&mRenderer.lever_state == 2){
							        			mRenderer.opendoor=1;
							        			Assets.sp.play(Assets.kacya,1,1,0, 0, 1);   //ドアオープンの音
							        	        mRenderer.opendoor=1;
							        	     	
							        		}else if (mRenderer.opendoor==1&&clearnow==0){
							        			clearnow = 1;
							        			Assets.clear.start();
							        			// Progress is saved only when this stage is beyond
							        			// the saved one.
							        			if(clearstage < stageNum){
							        				XMLManager.write_xml("conf","clearstage", stageNum,Stage24.this);
							        			}
							            		handler.postDelayed(nextstage, 1000);
							        		}else if(mRenderer.opendoor==0){//ドアクローズの音
							        			Assets.sp.play(Assets.dondon,1,1,0, 0, 1);
							        		}
					        		}
									
									
									 // Switches respond only while the door is closed. Each one
									 // steps 0 to 8 and then wraps, so a tap at 8 gives 0.
									 if(mRenderer.opendoor==0){

								 		if(tap_check_fn(x[i],y[i],70,364,100,120)){//1の点灯
								 	   		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
								 	   		if(mRenderer.switch_num[0] < 8){
								 	   			mRenderer.switch_num[0] ++;
								 	   		}else{
								 	   			mRenderer.switch_num[0] = 0;
								 	   		}
								 	   		
								 	   		
								 	   	}
								 		if(tap_check_fn(x[i],y[i],174,364,100,120)){//2の点灯
								 	   		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
								 	   		if(mRenderer.switch_num[1] < 8){
								 	   			mRenderer.switch_num[1] ++;
								 	   		}else{
								 	   			mRenderer.switch_num[1] = 0;
								 	   		}

								 	   	}

								 		if(tap_check_fn(x[i],y[i],466,364,100,120)){//3の点灯
								 	   		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
								 	   		if(mRenderer.switch_num[2] < 8){
								 	   			mRenderer.switch_num[2] ++;
								 	   		}else{
								 	   			mRenderer.switch_num[2] = 0;
								 	   		}

								 	   	}

								 		if(tap_check_fn(x[i],y[i],570,364,100,120)){//4の点灯
								 	   		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
								 	   		if(mRenderer.switch_num[3] < 8){
								 	   			mRenderer.switch_num[3] ++;
								 	   		}else{
								 	   			mRenderer.switch_num[3] = 0;
								 	   		}

								 	   	}
								 		
								 	}
									
									break;
								case 1:
									// The back zone, x in (220,420] and y in (620,720], returns to
									// view 0; view 2 checks the same zone.
									if(y[i]>620&&y[i]<=720&&x[i]>220&&x[i]<=420){//戻る
										Assets.sp.play(Assets.sentaku,1,1,0, 0, 1);
										mRenderer.stage_state = 0;
									}
									
									break;
								case 2:
									// Requires item 8 to be the current selection and the lever to
									// be at 0; item_end(8) is called as the item is used. The
									// break leaves only the inner switch, so this tap cannot also
									// move the lever to 2 or hit the back zone, but the item
									// selection below still runs.
									if(tap_check_fn(x[i],y[i],320,310,200,200)&&mRenderer.selectitem == 8&&mRenderer.lever_state == 0){//アイテム8を使う
						    	   		Assets.sp.play(Assets.tap_f,1,1,0, 0, 1);
						    	   		mRenderer.lever_state = 1;
						        		item_end(8);
						        		break;
						    	   	}else if(tap_check_fn(x[i],y[i],370,360,200,540)&&mRenderer.lever_state == 1){
						    	   		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
						    	   		mRenderer.lever_state = 2;
						    	   		break;
						    	   	}
									
									if(y[i]>620&&y[i]<=720&&x[i]>220&&x[i]<=420){//戻る
										Assets.sp.play(Assets.sentaku,1,1,0, 0, 1);
										mRenderer.stage_state = 0;
									}
									
									break;
			            	 }
			            	
			            	
			        	//アイテム選択
				selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
				// Runs for every down touch in any view, after that view's own handling.
				selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
				selectitem(x[i],y[i],8,mRenderer.item8,mRenderer.selectitem);
				selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
				selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);
			        	
			        	break;
			
		            // Lifts and cancels change no state in this room.
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_POINTER_UP:
		            case MotionEvent.ACTION_OUTSIDE:
		            case MotionEvent.ACTION_CANCEL:
		            	break;
		            case MotionEvent.ACTION_MOVE:

		            	break;
		            }
	        }


	        return true;
	    }
	 
	    @Override
		  public void onSensorChanged(SensorEvent sensorEvent) {
				 
			    switch (sensorEvent.sensor.getType()) {
			    case Sensor.TYPE_ACCELEROMETER:
			      // Copies the values, since the system may reuse the event's array after this
			      // callback.
			      gravity = sensorEvent.values.clone();
			      break;
			    }
			    
			    // Swaps only after an accelerometer event, so a magnetic field event does not swap
			    // the stored axes back.
			    if(Global.tablet == 1 && sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			    	float tmpx;
			    	tmpx = gravity[0];
			    	gravity[0] = gravity[1];
			    	gravity[1] = tmpx;
			    }
			  }

			  @Override
			  public void onAccuracyChanged(Sensor sensor, int accuracy) {
			  }
			  
			   private final Runnable nextstage = new Runnable(){
					public void run(){
					// Runs one second after clearing; finish() removes this stage from the back
					// stack.
					Intent intent = new Intent(getApplication(), Stage25.class);
					startActivity(intent);
					finish();
				}

			};
}
