/*
 * Runs stage 26 as an Android activity with a Stage26R renderer drawn in a GLSurfaceView.
 * onTouchEvent maps touches into a 640x960 space and drives renderer state. Two buttons cycle the
 * counters in sw_cnt, dragging while item 9 is selected raises the yogorestate counters, and the
 * door opens only for one counter combination. Clearing saves progress and posts a delayed start
 * of Stage27, which onDestroy cancels. onSensorChanged stores accelerometer readings in gravity,
 * swapping axes on tablets.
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

import com.cyranor.Renderer.Stage26R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage26 extends StageBase implements SensorEventListener {
	protected static final double RAD2DEG=180 / Math.PI;
	GLSurfaceView mGLSurfaceView;
	
    private final Handler handler = new Handler();
    private Stage26R mRenderer;
    /**
     * clearnow goes from 0 to 1 on the first tap on the open door, so saving and the stage change
     * happen once.
     */
    private int clearnow=0,clearstage;
    private int stageNum=26;

    
    static final int MULTI_TOUCH_MAX = 5;
    private float[] x = new float[10],
            		y = new float[10];
	
    SensorManager sensorManager;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		clearstage=XMLManager.read_xml("conf","clearstage",this);
		
		/*----各UIオブジェクトの作成----*/
		mRenderer = new Stage26R(this);
		GLSurfaceView surfaceView = new GLSurfaceView(this); 
		surfaceView.setRenderer(mRenderer); 
		setContentView(surfaceView);
		
	    Addisplay();
	    Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);
		
		// Writes 1 for items 4, 6, 9 and 10 at every start of the stage.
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
	
			// Started one second after the clear through the handler; finish closes this stage.
			Intent intent = new Intent(getApplication(), Stage27.class);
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
     // Listeners are registered here and removed in onPause. sensorManager must already be set by
     // initSensor in onCreate.
     sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
 }

 @Override
 public void onDestroy() {
     // Cancels a pending start of Stage27 when the activity is destroyed before the delay ends.
     handler.removeCallbacks(nextstage);
     super.onDestroy();
 }

 public void onPause(){
     super.onPause();
     //センサーのリスナー解除
     sensorManager.unregisterListener(this);
 }

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
 //こいつを使う場面ではない
}

@Override
public void onSensorChanged(SensorEvent event) {

   switch(event.sensor.getType()){
   case Sensor.TYPE_ACCELEROMETER: //加速度センサーの値
       // A copy is kept because the event's values array can be reused by the system.
       gravity=event.values.clone();

       break;

   case Sensor.TYPE_MAGNETIC_FIELD: //磁気センサーの値

       break;
   }

   //タブレットではX軸とY軸を入れ替える
   if(Global.tablet==1 && event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
	   float tmp=gravity[0];
	   gravity[0]=gravity[1];
	   gravity[1]=tmp;
   }
}
 
 /*===========加速度センサーここまで===========*/
	
	
	public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointCount = event.getPointerCount();
        int pointerIndex = ((MotionEvent.ACTION_POINTER_INDEX_MASK & action) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int i = 0; i < pointCount; i++) {
            if (i < MULTI_TOUCH_MAX && mRenderer.loaded==1) {
                // Maps raw pixels to 640x960. For example, with offset 0 and height 1920, a touch
                // at y=960 gives 480.
                x[i] = (event.getX(i)-Global.mOffsetX)/Global.mWidth * 640 ;
                y[i] = (event.getY(i)-Global.mOffsetY)/Global.mHeight * 960 ;
            }
       
        switch (action & MotionEvent.ACTION_MASK) {   
        case MotionEvent.ACTION_DOWN:  
            Log.i("tag", "Touch Down count=" + pointCount
                    + ", id=" + pointerIndex);
            
        	if(y[i]>280 && y[i]<=570 && x[i]>240 && x[i]<=400){
            	// The door opens only when the left counter is 5 and the right counter is 1. For
            	// example, five left presses and one right press from 0.
            	if(mRenderer.opendoor==0 && mRenderer.sw_cnt[0]==5 && mRenderer.sw_cnt[1]==1){
               	 Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1); 
                 mRenderer.opendoor=1;
                 // Leaves the switch, so the opening tap skips the buttons and item selection for
                 // this pointer.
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
        	
        	if(mRenderer.opendoor==0){
        		// A button counts only while its sw_state is 0. This method sets it to 1 and never
        		// clears it, so further presses depend on a reset elsewhere.
        		if(tap_check_fn(x[i],y[i],180,650,180,140) && mRenderer.sw_state[0]==0){
					mRenderer.sw_state[0]=1;
					Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1); 
					// The counter runs from 0 to 5 and wraps from 5 to 0, so six presses return it
					// to where it started.
					if(mRenderer.sw_cnt[0]<5){
					mRenderer.sw_cnt[0]++;
					}else mRenderer.sw_cnt[0]=0;
	        	}
        		if(tap_check_fn(x[i],y[i],480,650,180,140) && mRenderer.sw_state[1]==0){
					mRenderer.sw_state[1]=1;
					Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1); 
					if(mRenderer.sw_cnt[1]<5){
					mRenderer.sw_cnt[1]++;
					}else mRenderer.sw_cnt[1]=0;
	        	}
        	}
        	
			selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
			selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
			selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);

            break;   
        case MotionEvent.ACTION_MOVE:  
            // Brushing counts only while item 9 is selected; the two regions are passed at x 90
            // and 550.
            if(mRenderer.selectitem==9){
            if(tap_check_fn(x[i],y[i],90,420,180,200) && mRenderer.yogorehover[0]==0 && mRenderer.yogorestate[0]<8){
          	  	Assets.sp.play(Assets.burash, 1, 1, 0, 0, 1); 
          	  // yogorehover latches, so each stroke raises the counter at most once. yogorestate
          	  // stops at 8, so eight separate strokes reach the cap.
          	  mRenderer.yogorehover[0]=1;
          	  mRenderer.yogorestate[0]++;
            }
            if(tap_check_fn(x[i],y[i],550,420,180,200) && mRenderer.yogorehover[1]==0 && mRenderer.yogorestate[1]<8){
          	  Assets.sp.play(Assets.burash, 1, 1, 0, 0, 1); 
          	  mRenderer.yogorehover[1]=1;
          	  mRenderer.yogorestate[1]++;
            }
            }
            break;   
        case MotionEvent.ACTION_UP: 

        	// Lifting the finger clears both latches so the next stroke can count again.
        	mRenderer.yogorehover[0]=0;
        	mRenderer.yogorehover[1]=0;

            break;   
        }   
        }
        return true;
    }


}
