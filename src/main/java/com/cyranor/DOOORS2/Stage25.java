/*
 * Runs stage 25 as an Android activity. onCreate reads saved progress, builds a GLSurfaceView
 * around a Stage25R renderer, marks items 4, 6, 9 and 10 as held and obtains the sensor manager.
 * Accelerometer readings go from onSensorChanged into the renderer's two ball-move methods.
 * onTouchEvent maps touches into a 640x960 space and changes renderer fields such as opendoor and
 * sw_state. A door tap after the door is open saves progress and posts a delayed switch to
 * Stage26, which onDestroy cancels.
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
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage25R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage25 extends StageBase implements SensorEventListener {
	protected static final double RAD2DEG=180 / Math.PI;
	GLSurfaceView mGLSurfaceView;
	
    private final Handler handler = new Handler();
    private Stage25R mRenderer;
    /**
     * clearnow latches to 1 on the first door tap after opening, so the clear sound and the
     * delayed stage change happen once. clearstage is the highest cleared stage as read at
     * creation.
     */
    private int clearnow=0,clearstage;
    private int stageNum=25;

    
    /**
     * Only the first five pointers get fresh coordinates. The arrays hold ten, and any other slot
     * keeps whatever it held before.
     */
    static final int MULTI_TOUCH_MAX = 5;
    private float[] x = new float[10],
            		y = new float[10];
	
    SensorManager sensorManager;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		clearstage=XMLManager.read_xml("conf","clearstage",this);
		
		/*----各UIオブジェクトの作成----*/
		mRenderer = new Stage25R(this);
		GLSurfaceView surfaceView = new GLSurfaceView(this); 
		surfaceView.setRenderer(mRenderer); 
		setContentView(surfaceView);
		
	    Addisplay();
	    Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);
		
		// Every stage start writes 1 for these four item keys, whatever was stored before.
		XMLManager.write_xml("item", "item4", 1,this);
		XMLManager.write_xml("item", "item6", 1,this);
		XMLManager.write_xml("item", "item9", 1,this);
		XMLManager.write_xml("item", "item10", 1,this);
		
		/*加速度センサーの取得*/
		initSensor();
	}
	
	
	/*===========加速度センサー(ここから2)===========*/

	private final Runnable nextstage = new Runnable() {
	public void run() {

		// Runs on the main thread one second after the clear; finish closes this stage once the
		// next one is started.
		Intent intent = new Intent(getApplication(), Stage26.class);
		startActivity(intent);
		finish();
	}
};
	
	float[] rotationMatrix =new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic =new float[3];
	float[] attitude = new float[3];
	
 //センサーマネージャの取得
 protected void initSensor() {
     sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
 }

 public void onResume(){
     super.onResume();
     //センサーのリスナー登録
     sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
     sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
 }

 @Override
 public void onDestroy() {
     // Drops a pending stage change, so a destroyed stage does not start Stage26 a second later.
     handler.removeCallbacks(nextstage);
     super.onDestroy();
 }

 public void onPause(){
     super.onPause();
     //センサーのリスナー解除
     sensorManager.unregisterListener(this);
 }

 @Override
 public void onAccuracyChanged(Sensor sensor, int accuracy) { //精度の変更
     //　今回は特に使用しない
 }
 
 @Override
 public void onSensorChanged(SensorEvent event) { //センサーの値の変更
     switch(event.sensor.getType()){
     case Sensor.TYPE_ACCELEROMETER:
     	// The event's values array can be reused by the system, so a copy is kept.
     	gravity=event.values.clone();
     	break;
     case Sensor.TYPE_MAGNETIC_FIELD: //磁気センサーの値
         break;
     }

     // gravity starts as a three-element array, so magnetic-field events also reach this block and
     // resend the last accelerometer reading.
     if(gravity!=null){
     	// Tablets feed the Y axis instead of X, and both renderer methods get the same value.
     	if(Global.tablet==1){
     		mRenderer.ballmove(gravity[1]);
    		mRenderer.ballmove2(gravity[1]);
     	}else{
     		mRenderer.ballmove(gravity[0]);
     		mRenderer.ballmove2(gravity[0]);
     	}
     	
    	

     }
 }
 
 /*===========加速度センサーここまで===========*/
	
	
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        int pointerIndex = ((MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int i = 0; i < pointCount; i++) {
            if (i < MULTI_TOUCH_MAX && mRenderer.loaded==1) {
                // Maps raw pixels to the 640x960 layout. For example, with offset 0 and width
                // 1280, a touch at x=640 gives 320. This is skipped until the renderer reports
                // loaded==1.
                x[i] = (event.getX(i)-Global.mOffsetX)/Global.mWidth * 640 ;
                y[i] = (event.getY(i)-Global.mOffsetY)/Global.mHeight * 960 ;
            }
       
        // Runs once per pointer inside the loop, but ACTION_DOWN is only reported for the first
        // finger.
        switch (action & MotionEvent.ACTION_MASK) {   
        case MotionEvent.ACTION_DOWN:  
            Log.i("tag", "Touch Down count=" + pointCount
                    + ", id=" + pointerIndex);
        if(mRenderer.opendoor==0){
        	// Only plays a sound, when green_ball_state is 2 and red_ball_state is 1; no state
        	// changes here.
        	if(mRenderer.green_ball_state==2 && mRenderer.red_ball_state==1){
            	if(tap_check_fn(x[i],y[i],320,650,180,140)){
					Assets.sp
					.play(Assets.uuiinn, 1, 1, 0, 0, 1); 
        		}
        	}	
        }
        	// The door region is x in (240,400] and y in (280,570] of the 640x960 space.
        	if(y[i]>280 && y[i]<=570 && x[i]>240 && x[i]<=400){
        	if(mRenderer.opendoor==0 && mRenderer.lock_state==1 ){
       	 Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1); 
         mRenderer.opendoor=1;
         // Leaves the switch, so the opening tap does not also reach the switch check or item
         // selection below.
         break;
        	}else if(mRenderer.opendoor==1 && clearnow==0){
			clearnow=1;
			Assets.clear.start();
			if(clearstage<stageNum){
			XMLManager.write_xml("conf", "clearstage", stageNum,this);
			}
			handler.postDelayed(nextstage,1000);
        	}else if(mRenderer.opendoor==0){
        		Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1); 
        	}
        	}	
        	if(tap_check_fn(x[i],y[i],320,650,180,140)){
        		// This tap on the same region sets sw_state to 1. It needs green_ball_state 4,
        		// red_ball_state 2 and a closed door.
        		if(mRenderer.sw_state==0 && mRenderer.green_ball_state==4 && mRenderer.red_ball_state==2 && mRenderer.opendoor==0){
        			Assets.sp.play(Assets.uuiinn, 1, 1, 0, 0, 1); 
        			mRenderer.sw_state=1;
        		}
        	}
        
        // Each call gets one item's number, its held flag and the current selection.
        selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
		selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
		selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
		selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);
        
            break;   
        }   
        }
        return true;
    }
}
