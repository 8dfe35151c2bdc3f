/*
 * Runs the next puzzle stage as a full-screen OpenGL view driven by the renderer Stage34R, whose
 * door, counter, screw and door-position fields the touch handler changes. Tapping the two
 * counters cycles each through 0 to 9, and a door tap opens the door when they read 7 and 3. A
 * later door tap clears the stage, saves progress and posts a one-second delayed move to Stage35.
 * Two sliding doors follow horizontal drags within fixed bounds, and with item 4 selected the two
 * screws on the right door can be turned. Accelerometer and magnetic readings, registered in
 * onResume, are turned into an orientation stored in attitude.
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

import com.cyranor.Renderer.Stage34R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage34 extends StageBase implements SensorEventListener{
    GLSurfaceView mGLSurfaceView;
    private Stage34R mRenderer;

    private final Handler handler = new Handler();
    /**
     * Set to 1 on the clearing tap so that the door tap saves progress and posts the move only
     * once.
     */
    private int clearnow  = 0;
    private int stageNum = 34;
    private int clearstage;
    private float x[] = new float[10];
    private float y[] = new float[10];
    private int sw_1_index = 0;
    private int sw_2_index = 0;
    private int taphold[] = { 0,0,0,0,0,0,0 };// 0: nothing held, 1: left door, 2: right door
    private float tapx[] = {0,0,0,0,0,0,0};// last x while dragging a door
    /**
     * Per-pointer flag that lets the drag sound play once. It is set at the end of down handling
     * and cleared when the sound plays or on ACTION_UP.
     */
    private int soundallow[] = {0,0,0,0,0,0,0}; 
    float [] rotationMatrix = new float[9];
float [] gravity = new float[3];
float [] geomagnetic = new float[3];
float [] attitude = new float[3];

    static final int MULTI_TOUCH_MAX = 5;
 SensorManager sensorManager;   
protected static final double RAD2DEG = (180.0d/Math.PI); 

    private final Runnable nextstage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), Stage35.class);
            startActivity(intent);
            finish();
        }
    };

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
    clearstage = XMLManager.read_xml("conf","clearstage", this);

  mRenderer = new Stage34R(this);
  GLSurfaceView view = new GLSurfaceView(this);
  view.setRenderer(mRenderer);
  setContentView(view);
  Addisplay();
  Analytics(stageNum);
  Soundck.soundcheck(stageNum,this);


  XMLManager.write_xml("item", "item4", 1 , this);
  XMLManager.write_xml("item", "item6", 1 , this);
  XMLManager.write_xml("item", "item9", 1 , this);
  XMLManager.write_xml("item", "item11", 1 , this);
  XMLManager.write_xml("item", "item12", 1 , this);
  
  initSensor();
}

protected void initSensor(){
	sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
}

@Override
public void onResume(){
	super.onResume();
	
	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
}

@Override
public void onDestroy() {
	// The delayed move to Stage35 is removed only when the activity is destroyed; pausing leaves
	// it posted, unlike in Stage33, which cancels it on pause.
	handler.removeCallbacks(nextstage);
	super.onDestroy();
}

@Override
public void onPause(){
	super.onPause();
	
	sensorManager.unregisterListener(this);
}


@Override
public boolean onTouchEvent(final MotionEvent event) {
            int action = event.getAction();
            int count = event.getPointerCount();

            for (int p_cnt = 0; p_cnt < count; p_cnt++) {
                 // Leaves the loop at the eighth pointer, so the seven-entry per-pointer arrays
                 // are never indexed past their end.
                 if (p_cnt >= soundallow.length) break;
                 if (p_cnt < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
                      x[p_cnt] = (float) ((event.getX(p_cnt) - Global.mOffsetX)/Global.mWidth*640);
                      y[p_cnt] = (float) ((event.getY(p_cnt) - Global.mOffsetY)/Global.mHeight*960);
                 }
                 switch (action & MotionEvent.ACTION_MASK) {
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_POINTER_DOWN:
             // On a down event only the pointer named by the action index is handled; for a plain
             // ACTION_DOWN that index is 0.
             if (p_cnt != event.getActionIndex()) break;
             if(y[p_cnt] > 280 && y[p_cnt] <= 570  && x[p_cnt] > 240 && x[p_cnt] <= 400){
                 // The door opens only when the left counter shows 7 and the right one shows 3.
                 // The break below leaves the switch, so the opening tap skips the screw, counter
                 // and item steps.
                 if(mRenderer.opendoor == 0 && mRenderer.sw_cnt[0] == 7 && mRenderer.sw_cnt[1] == 3){
                mRenderer.opendoor = 1;
                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);             
                mRenderer.opendoor =1; 
                break;
             }
             else if (mRenderer.opendoor == 1 && clearnow == 0){
            	 clearnow = 1;
                 Assets.clear.start();
                 if(clearstage < stageNum)   XMLManager.write_xml("conf","clearstage", stageNum , this);
                 handler.postDelayed(nextstage, 1000);
             }
             else if(mRenderer.opendoor == 0) Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);          
             }
            	// sliding doors: screws on the right door, counters behind them
     if(!tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.left_door_pos , 360 , 320 , 720)){
    	 if(tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.right_door_pos , 360 , 320 , 720)){
           // A screw turns only with item 4 selected and only once. Turning the second screw also
           // plays a second sound, and the break skips the soundallow and selectitem steps for
           // this tap.
           if(tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.right_door_pos + 30, 237 , 100 , 100) && mRenderer.selectitem == 4 && mRenderer.neji_state[0] == 0){
                       Assets.sp.play(Assets.neji , 1, 1, 0, 0, 1);
                       mRenderer.neji_state[0] = 1;
                       if(mRenderer.neji_state[1] == 1)
           Assets.sp.play(Assets.gattann , 1, 1, 0, 0, 1);
                       break;
                      }
                     
                     else if(tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.right_door_pos + 30, 482 , 100 , 100) && mRenderer.selectitem == 4 && mRenderer.neji_state[1] == 0){
                       Assets.sp.play(Assets.neji , 1, 1, 0, 0, 1);
                       mRenderer.neji_state[1] = 1;
                       if(mRenderer.neji_state[0] == 1)
           Assets.sp.play(Assets.gattann , 1, 1, 0, 0, 1);
                       break;
                    }
             }
     else if(mRenderer.opendoor == 0){
             if(tap_check_fn(x[p_cnt] , y[p_cnt] , 120 , 368 , 140 , 140) && mRenderer.sw_state[0] == 0){
                 mRenderer.sw_alpha[0] = 1;
                 Assets.sp.play(Assets.puni , 1, 1, 0, 0, 1);
                 // Each tap advances a counter by one and wraps after 9, so 9 becomes 0; reaching
                 // 7 on the left counter takes seven taps from 0.
                 if(mRenderer.sw_cnt[0] < 9)mRenderer.sw_cnt[0]++;
                 else mRenderer.sw_cnt[0] = 0;
}
             if(tap_check_fn(x[p_cnt] , y[p_cnt] , 520 , 368 , 140 , 140) && mRenderer.sw_state[1] == 0){
                 mRenderer.sw_alpha[1] = 1;
                 Assets.sp.play(Assets.puni , 1, 1, 0, 0, 1);
                 if(mRenderer.sw_cnt[1] < 9)mRenderer.sw_cnt[1]++;
                 else mRenderer.sw_cnt[1] = 0;

     }
     }
   }
     // Arms the one-time drag sound for this pointer.
     soundallow[p_cnt] = 1;
     
     selectitem(x[p_cnt] , y[p_cnt] , 4 , mRenderer.item4 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 6 , mRenderer.item6 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 9 , mRenderer.item9 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 11 , mRenderer.item11 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 12 , mRenderer.item12 , mRenderer.selectitem);
              	 
                     break;
                 case MotionEvent.ACTION_UP:
                	 // ACTION_UP and ACTION_POINTER_UP clear the hold state for every pointer in
                	 // the event, not only the lifted one; only ACTION_UP also disarms the drag
                	 // sound.
                	 soundallow[p_cnt] = 0;
                	taphold[p_cnt] = 0;
                	tapx[p_cnt] = 0;
     	 break;
                 case MotionEvent.ACTION_POINTER_UP:
                	taphold[p_cnt] = 0;
                	tapx[p_cnt] = 0;

                	 
                     break;
                 case MotionEvent.ACTION_MOVE:
                	 // A drag moves the held door by the change in x since the last recorded x.
                	 // The sound plays once when the squared change exceeds 10, that is, a step of
                	 // more than about 3.2 units.
                	 if(taphold[p_cnt] == 1){// dragging the left door
                		 if(soundallow[p_cnt] == 1 && ((x[p_cnt] - tapx[p_cnt])*(x[p_cnt] - tapx[p_cnt]) > 10) ){
                			 Assets.gaa.start();
                			 soundallow[p_cnt] = 0;
                		 }
                		 mRenderer.left_door_pos += x[p_cnt] - tapx[p_cnt];
                 		 // The left door's position is clamped to [-100, 150].
                 		 if(mRenderer.left_door_pos <= -100) mRenderer.left_door_pos = -100;
                		 else if(mRenderer.left_door_pos >= 150) mRenderer.left_door_pos = 150;
                	 }
                	 if(taphold[p_cnt] == 2){
                          if(soundallow[p_cnt] == 1 && ((x[p_cnt] - tapx[p_cnt])*(x[p_cnt] - tapx[p_cnt]) > 10) ){
                       			 Assets.gaa.start();
                       			 soundallow[p_cnt] = 0;
                      		 }
                		 mRenderer.right_door_pos += x[p_cnt] - tapx[p_cnt];
                			 // The right door is clamped to [490, 740]; for example, a position of
                			 // 480 after a leftward drag becomes 490.
                			 if(mRenderer.right_door_pos <= 490) mRenderer.right_door_pos = 490;
                			 else if(mRenderer.right_door_pos >= 740) mRenderer.right_door_pos = 740;
             		}
                	 
             		// The hold is chosen after any move, from where the finger is now. The first
             		// move over a door therefore only records tapx, and the door starts following
             		// on the next move. When both door areas contain the point, the right door
             		// wins because it is checked last.
             		if(tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.left_door_pos , 360 , 320 , 720))
             			{
             			taphold[p_cnt] = 1;
             			tapx[p_cnt] = x[p_cnt];
             			}

             		if(tap_check_fn(x[p_cnt] , y[p_cnt] , mRenderer.right_door_pos , 360 , 320 , 720))
         			{
         			taphold[p_cnt] = 2;
         			tapx[p_cnt] = x[p_cnt];

         			}
 
                	 break;
                 }
            }

     return true;
}
@Override
public void onSensorChanged(SensorEvent event) {
	// Each event replaces only the vector of its own sensor type with a copy of the values, so the
	// other vector keeps its last reading.
	switch(event.sensor.getType()){
	case Sensor.TYPE_MAGNETIC_FIELD:
		geomagnetic = event.values.clone();
		break;
	case Sensor.TYPE_ACCELEROMETER:
	     gravity = event.values.clone();
	     break;
	}
	// Tablets swap the x and y axes of each vector as it arrives, before computing orientation.
	if(Global.tablet == 1){
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
		float tmp0 = gravity[0];
		gravity[0] = gravity[1];
		gravity[1] = tmp0;
		}
		else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
		float tmp1 = geomagnetic[0];
		geomagnetic[0] = geomagnetic[1];
		geomagnetic[1] = tmp1;
		}
	}
	// On every reading from either sensor, builds the rotation matrix from the latest gravity and
	// geomagnetic vectors and converts it into azimuth, pitch and roll, in radians, stored in
	// attitude.
	if(geomagnetic != null && gravity != null){
		SensorManager.getRotationMatrix(rotationMatrix, null, gravity , geomagnetic);
		SensorManager.getOrientation(rotationMatrix, attitude);
	}
}
@Override
public void onAccuracyChanged(Sensor s, int a){
}
}
