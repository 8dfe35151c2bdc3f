/*
 * Runs a room with two panels that are dragged sideways by touch, and whose renderer also reacts
 * to device tilt. Stage23R holds the shared state: touch moves change saku_pos_left and
 * saku_pos_right within fixed limits, and accelerometer readings are passed to obj_move. The door
 * opens on a tap once the renderer's lock_state is 1. A second door tap plays the clear sound,
 * saves progress and posts nextstage, which starts Stage24 after one second. Sensors are
 * registered in onResume and released in onPause, using the manager that onCreate obtains through
 * initSensor.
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

import com.cyranor.Renderer.Stage23R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage23 extends StageBase implements SensorEventListener{
		
   /** 座標を取得するタッチ数の上限 */
    static final int MULTI_TOUCH_MAX = 5;
    GLSurfaceView mGLSurfaceView;
    private final Handler handler = new Handler();
    private int clearstage;
    private int clearnow = 0;
    private int stageNum = 23;
    /**
     * Touch positions in the 640×960 layout, indexed by pointer index; only the first
     * MULTI_TOUCH_MAX slots are refreshed.
     */
    private float[] x = new float[10];
	private float[] y = new float[10];
    private Stage23R mRenderer; 
    
    SensorManager sensorManager;
    float rotationMatrix[] = new float[9];
    float gravity[] = new float[3];
    float geomagnetic[] = new float[3];
    float attitude[] = new float[3];
    protected static final double RAD2DEG = 180 / Math.PI;
    
    /**
     * Per pointer index: taphold is 0 for nothing held, 1 for the left panel or 2 for the right
     * panel. tapx is the x where the current drag step began, and soundallow lets the drag sound
     * play once per press.
     */
    private int taphold[]= {0,0,0,0,0,0,0,0,0,0};
    private float tapx[]= {0,0,0,0,0,0,0,0,0,0};
    private int soundallow[]= {0,0,0,0,0,0,0,0,0,0};
    

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		clearstage = XMLManager.read_xml("conf", "clearstage", Stage23.this); //init用に必要
		// Create our Renderer 
        mRenderer = new Stage23R(this); 
             
        // Create an OpenGL view. 
        GLSurfaceView view = new GLSurfaceView(this); 
    
        // Assigns our renderer. 
        view.setRenderer(mRenderer); 
        setContentView(view);
        Addisplay();
        Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);

		XMLManager.write_xml("item","item4", 1,Stage23.this);
		XMLManager.write_xml("item","item6", 1,Stage23.this);
		XMLManager.write_xml("item","item8", 1,Stage23.this);
		XMLManager.write_xml("item","item9", 1,Stage23.this);
		XMLManager.write_xml("item","item10", 1,Stage23.this);
		initSensor();

		
	}
	
	//SensorManagerの初期化
	protected void initSensor() {
		// Stores the manager that onResume and onPause use; onCreate calls this, and the lifecycle
		// runs onCreate before onResume.
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void onResume() {
		super.onResume(); // 必ずこの行をソースの始めに書いておくこと
		// Registers the accelerometer and the magnetic field sensor at game rate, although
		// onSensorChanged keeps only the accelerometer values.
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		SensorManager.SENSOR_DELAY_GAME);
	    		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
	    		SensorManager.SENSOR_DELAY_GAME);
	   
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();// 必ずこの行をソースの始めに書いておくこと
		// Stops sensor callbacks while the stage is in the background; onResume registers them
		// again.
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
			        		x[i] = (event.getX(i) -Global.mOffsetX) / Global.mWidth*640;
			        		y[i] = (event.getY(i) -Global.mOffsetY) / Global.mHeight*960;
						}
					}
		            switch (action & MotionEvent.ACTION_MASK) {
		            
			            case MotionEvent.ACTION_DOWN:
			            	Log.i("tag","Touch Down count="+count+", id="+pointerIndex);
			
			        	// The grab regions follow the panels, because their x comes from the
			        	// renderer's current positions. The left panel is checked first, so where
			        	// both regions match, the left panel is grabbed.
			        	if(tap_check_fn(x[i],y[i],mRenderer.saku_pos_left,380,340,680)){//左の扉つかみ
			        		taphold[i] = 1;
			        		tapx[i] = x[i];
	
			        	}else if(tap_check_fn(x[i],y[i],mRenderer.saku_pos_right,380,340,680)){//右の扉つかみ
			        		taphold[i] = 2;
			        		tapx[i] = x[i];
			        	}else if(y[i]>280&&y[i]<=570&&x[i]>240&&x[i]<=400){//ドキドキ条件
			        	// The door opens only while it is closed and lock_state is 1. The break
			        	// also skips arming the drag sound and the item selection for this tap.
			        	if(mRenderer.opendoor==0&&mRenderer.lock_state==1){
			        		mRenderer.opendoor=1;
			        		Assets.sp.play(Assets.kacya,1,1,0, 0, 1);   //ドアオープンの音
			        	    mRenderer.opendoor=1;
			        	    break;
			        	}else if (mRenderer.opendoor==1&&clearnow==0){
			        		clearnow = 1;
			        		Assets.clear.start();
		 		        	if(clearstage < stageNum){
		 		        		XMLManager.write_xml("conf","clearstage", stageNum,Stage23.this);
		 		        	}
				        	handler.postDelayed(nextstage, 1000);
			        	}else if(mRenderer.opendoor==0){//ドアクローズの音
			        		Assets.sp.play(Assets.dondon,1,1,0, 0, 1);
			        	}
			         }
				
					 // Arms the drag sound for this pointer.
					 soundallow[i] = 1; 
					 
					 //アイテム選択
					selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
					selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
					selectitem(x[i],y[i],8,mRenderer.item8,mRenderer.selectitem);
					selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
					selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);
			        	
			        	break;
			
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_POINTER_UP:
		            		// Falls through to the shared break. Because the loop visits every
		            		// pointer index, these resets clear the state of every pointer in the
		            		// event.
		            		soundallow[i] = 0;
			        		taphold[i] = 0;
			        		tapx[i] = 0;
		            case MotionEvent.ACTION_OUTSIDE:
		            case MotionEvent.ACTION_CANCEL:
		            	break;
		            	
		            case MotionEvent.ACTION_MOVE:
		            	// Squared distance avoids a square root: the sound plays once the finger
		            	// is more than about 3.2 units from tapx. For example, 4 units gives 16 >
		            	// 10.
		            	if(taphold[i] == 1){
		            		if(soundallow[i] == 1&&(x[i] - tapx[i])*(x[i] - tapx[i]) > 10){
		            			Assets.gaa.start();
		            			soundallow[i] = 0;
		            		}
		        			
		            		// Adds the drag since tapx, then clamps the result to [-150,150]. For
		            		// example, position 140 with a 20-unit drag gives 160, which is stored
		            		// as 150.
		            		mRenderer.saku_pos_left = mRenderer.saku_pos_left + (x[i]-tapx[i]);//引っ張れるようにする
		            		if(mRenderer.saku_pos_left <= -150){
		            			mRenderer.saku_pos_left = -150;
		            		}else if(mRenderer.saku_pos_left >= 150){
			            		mRenderer.saku_pos_left = 150;
			            	}
		            	
		            	}
		            	if(taphold[i] == 2){
		            		if(soundallow[i] == 1&&(x[i] - tapx[i])*(x[i] - tapx[i]) > 10){
		            			Assets.gaa.start();
		            			soundallow[i] = 0;
		            		}
		        			
		            		mRenderer.saku_pos_right = mRenderer.saku_pos_right + (x[i]-tapx[i]);//引っ張れるようにする
		            		// The right panel is clamped to [490,790].
		            		if(mRenderer.saku_pos_right <= 490){
		            			mRenderer.saku_pos_right = 490;
		            		}else if(mRenderer.saku_pos_right >= 790){
		            			mRenderer.saku_pos_right =  790;
			            	}
		            	}
		        			// Re-grabbing here moves tapx to the current x, so the next move adds
		        			// only the new step: with tapx 100, x 130 adds 30, and then x 140 adds
		        			// 10. If the finger is outside both regions, taphold and tapx keep
		        			// their values, and later moves add the full distance from the old
		        			// tapx.
		        			if(tap_check_fn(x[i],y[i],mRenderer.saku_pos_left,380,340,680)){//左の扉つかみ
				        		taphold[i] = 1;
				        		tapx[i] = x[i];
				        	}
		        			
		        			if(tap_check_fn(x[i],y[i],mRenderer.saku_pos_right,380,340,680)){//右の扉つかみ
				        		taphold[i] = 2;
				        		tapx[i] = x[i];
				        	}
					
		            	break;
		            }
	        }


	        return true;
	    }
	    private final Runnable nextstage = new Runnable(){
			public void run(){
			// Posted by the clearing tap; onDestroy removes it if the activity is destroyed first.
			Intent intent = new Intent(getApplication(), Stage24.class);
			startActivity(intent);
			finish();
		}

	};
		
		  public void onSensorChanged(SensorEvent sensorEvent) {
				 
			    switch (sensorEvent.sensor.getType()) {
			    case Sensor.TYPE_ACCELEROMETER:
			      // Copies the values, since the system may reuse the event's array after this
			      // callback returns.
			      gravity = sensorEvent.values.clone();
			      break;
			    }
			    
			    // gravity starts as a zero array and is never null, so obj_move runs on every
			    // event, including magnetic field events, with the latest accelerometer reading.
			    // On tablets the axes are rotated to (g[1], -g[0]).
			    if (gravity != null) {
				      // 傾き計算
			    		if(Global.tablet == 1){
							mRenderer.obj_move(gravity[1],-gravity[0]);
						}else{
							mRenderer.obj_move(gravity[0],gravity[1]);
						}
				    	
			    }
			    
			  }

			  @Override
			  public void onAccuracyChanged(Sensor sensor, int accuracy) {
			  }
			

}
