/*
 * Runs stage 55 as a full-screen OpenGL view, with the Stage55R renderer holding the puzzle state
 * that touches and the accelerometer change. Touches are scaled to 640x960. Four dials each cycle
 * through 0 to 4; the code 4,3,1,2 unlocks the door. Tapping the door while item 12 is selected
 * then cuts the rope and uses up that item, and one more door tap saves progress and, one second
 * later, opens Stage56. The accelerometer drives the renderer's obj_move with two axes.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage55R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage55 extends StageBase implements SensorEventListener{
	//スマホ用（タッチパネル対応台数）
	static final int MULTI_TOUCH_MAX = 5;
	
    private final Handler handler = new Handler();
    /**
     * clearnow stops a second clear from posting nextstage; clearstage is the saved highest
     * cleared stage.
     */
    private int clearstage,clearnow=0;
    private int stageNum = 55;
    
    //MULTI_TOUCH_MAXを10より大きくすると落ちます。
	private float[] x = new float[10];
	private float[] y = new float[10];
	
    GLSurfaceView mGLSurfaceView;
    private Stage55R mRenderer;
	//地磁気センサ
    
    protected static final double RAD2DEG = 180/Math.PI;
    
    // センサーマネージャ
    SensorManager sensorManager;
    
    float[] rotationMatrix = new float[9];
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] attitude = new float[3];

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so that the clear step only raises the saved value and never lowers it.
        clearstage = XMLManager.read_xml("conf","clearstage", this);
    	mRenderer = new Stage55R(this);
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);
        Addisplay();
        Analytics(stageNum);
        
        Soundck.soundcheck(stageNum,this);

        // Sets the starting item table: item14 gets 2, the others 1.
        XMLManager.write_xml("item", "item4",1,this);
        XMLManager.write_xml("item", "item15",1,this);
        XMLManager.write_xml("item", "item13",1,this);
        XMLManager.write_xml("item", "item12",1,this);
        XMLManager.write_xml("item", "item14",2,this);

        // Must come before onResume, which registers listeners on sensorManager.
        initSensor();

    }
    protected void initSensor() {
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        sensorManager.registerListener(this, 
        		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, 
        		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }
    @Override
    public void onDestroy() {
        // Removes a pending switch to Stage56 if the activity is destroyed within the one-second
        // delay.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }
    
	public boolean onTouchEvent(MotionEvent event){
  //タッチの位置取得
    	final int action = event.getAction();
    	final int pointerCount = event.getPointerCount();
    	int i = 0;
        for (i = 0; i < pointerCount; i++) {
        	if(i<MULTI_TOUCH_MAX){
		        if(mRenderer.loaded==1){
					// Scales to 640x960; e.g. with height 1920 and offset 0, raw y 960 gives 480.
					x[i] = (((event.getX(i)-Global.mOffsetX)/Global.mWidth)*640);
					y[i] = (((event.getY(i)-Global.mOffsetY)/Global.mHeight)*960);
		        }
        	}
        	switch (action&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
        		// Only the pointer that just went down is tested; other pointers fall out of the
        		// switch.
        		if(i != event.getActionIndex()) break;
        		if(y[i]>280 && y[i]<=570 && x[i]>240 && x[i]<=400){
        			// The door unlocks only with the dials at 4,3,1,2. This break leaves the
        			// action switch, so that tap also skips the dial, ball and item tests.
        			if(mRenderer.opendoor==0&&mRenderer.sw_cnt[0]==4&&mRenderer.sw_cnt[1]==3&&mRenderer.sw_cnt[2]==1&&mRenderer.sw_cnt[3]==2){
        				mRenderer.opendoor=1;
                        Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
                        break;
        			}else if(mRenderer.opendoor==1){
        				if(mRenderer.selectitem==12){
        					mRenderer.opendoor = 2;
        					mRenderer.rope_cut_alpha = 1;
	                        Assets.sp.play(Assets.ropecut, 1, 1, 0, 0, 1);
	                        item_end(12);
        				}
        			}else if(mRenderer.opendoor==2&&clearnow==0){
	        			clearnow = 1;
	        			Assets.clear.start();
	        			if(clearstage<stageNum){
	        				XMLManager.write_xml("conf", "clearstage", stageNum, this);
	        			}
	        			handler.postDelayed(nextstage, 1000);
        			}else if(mRenderer.opendoor==0){
	                    Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
                    }
        		}
        		// Dials can be turned only while the door is still locked, so the code cannot
        		// change after it opens.
        		if(mRenderer.opendoor==0){
            		if(tap_check_fn(x[i],y[i],70, 428, 100, 120)){
            			// Each dial counts 0→1→2→3→4→0; from 0, dial 0 needs 4 taps to reach 4 and
            			// dial 2 needs 1.
            			if(mRenderer.sw_cnt[0]<4){
            				mRenderer.sw_cnt[0]++;
            			}else{
            				mRenderer.sw_cnt[0]=0;
            			}
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
            		}
            		if(tap_check_fn(x[i],y[i],174, 428, 100, 120)){
            			if(mRenderer.sw_cnt[1]<4){
            				mRenderer.sw_cnt[1]++;
            			}else{
            				mRenderer.sw_cnt[1]=0;
            			}
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
            		}
            		if(tap_check_fn(x[i],y[i],466, 428, 100, 120)){
            			if(mRenderer.sw_cnt[2]<4){
            				mRenderer.sw_cnt[2]++;
            			}else{
            				mRenderer.sw_cnt[2]=0;
            			}
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
            		}
            		if(tap_check_fn(x[i],y[i],570, 428, 100, 120)){
            			if(mRenderer.sw_cnt[3]<4){
            				mRenderer.sw_cnt[3]++;
            			}else{
            				mRenderer.sw_cnt[3]=0;
            			}
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
            		}
        		}
        		// The ball areas follow the renderer's ball_pos_x; the else-if chain plays at most
        		// one ball sound per tap, favouring the first match.
        		if(tap_check_fn(x[i],y[i],mRenderer.ball_pos_x[0], 570, 80, 80)){
        			Assets.sp.play(Assets.ball_tap, 1, 1, 0, 0, 1);
        		}else if(tap_check_fn(x[i],y[i],mRenderer.ball_pos_x[1], 600, 100, 100)){
        			Assets.sp.play(Assets.ball_tap, 1, 1, 0, 0, 1);
        		}else if(tap_check_fn(x[i],y[i],mRenderer.ball_pos_x[2], 640, 100, 120)){
        			Assets.sp.play(Assets.ball_tap, 1, 1, 0, 0, 1);
        		}else if(tap_check_fn(x[i],y[i],mRenderer.ball_pos_x[3], 670, 120, 100)){
        			Assets.sp.play(Assets.ball_tap, 1, 1, 0, 0, 1);
        		}
            	// Item selection runs on every down event that did not open the door.
            	selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
            	selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);
            	selectitem(x[i],y[i],13,mRenderer.item13,mRenderer.selectitem);
            	selectitem(x[i],y[i],14,mRenderer.item14,mRenderer.selectitem);
            	selectitem(x[i],y[i],15,mRenderer.item15,mRenderer.selectitem);
                break;
            }
        }
		return true;
	}
	/**
	 * Replaces this stage with Stage56 and finishes it.
	 */
	private final Runnable nextstage = new Runnable(){
		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), Stage56.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}





	@Override
	public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Magnetic field events skip this copy but still call obj_move with the last
            // accelerometer sample.
            gravity = event.values.clone();
        }
        if (gravity != null) {
            // On tablets the two axes are swapped before they reach obj_move.
            if(Global.tablet==1){
            	mRenderer.obj_move(gravity[1],gravity[0]);
            }else{
            	mRenderer.obj_move(gravity[0],gravity[1]);
            }
        }
	}
}
