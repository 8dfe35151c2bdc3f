/*
 * Runs one puzzle stage as a full-screen OpenGL view driven by the renderer Stage33R, which holds
 * the door and switch state that the touch handler reads and writes. onTouchEvent maps each
 * pointer into a 640x960 layout. The player holds two switches on, opens the door while both are
 * on, then taps the open door to clear the stage. Clearing saves progress through XMLManager and
 * posts a one-second delayed move to Stage34; onPause cancels that move and onResume posts it
 * again while clearnow is 1. Sensor listeners are registered between onResume and onPause, but
 * incoming readings are ignored.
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

import com.cyranor.Renderer.Stage33R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage33 extends StageBase implements SensorEventListener{
    GLSurfaceView mGLSurfaceView;
    private Stage33R mRenderer;
  
    private final Handler handler = new Handler();
    /**
     * Set to 1 once the open door is tapped. It blocks a second clear and tells onResume to post
     * the move to the next stage again.
     */
    private int clearnow = 0;
    private int stageNum = 33;
    /**
     * Highest cleared stage as stored when the activity was created. Progress is written only when
     * this stage is higher, so replaying an earlier stage never lowers it.
     */
    private int clearstage;
    /**
     * Last mapped position of each pointer index in the 640x960 layout. An entry keeps its old
     * value on any event where that pointer is not mapped.
     */
    private float x[] = new float[10];
    private float y[] = new float[10];
    /**
     * Pointer index that turned on each switch, so a lifted secondary finger releases only the
     * switch it pressed.
     */
    private int sw_1_index = 0;
    private int sw_2_index = 0;
    float [] rotationMatrix = new float[9];
    float [] gravity = new float[3];
    float [] geomagnetic = new float[3];
    float [] attitude = new float[3];
    static final int MULTI_TOUCH_MAX = 5;
    
    SensorManager sensorManager;
    
    protected static final double RAD2DEG = (180.0d/Math.PI); 

    /**
     * Opens Stage34 and finishes this activity, so the cleared stage is not left on the back
     * stack.
     */
    private final Runnable nextstage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), Stage34.class);
            startActivity(intent);
            finish();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearstage = XMLManager.read_xml("conf","clearstage", this);

        mRenderer = new Stage33R(this);
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);
        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum,this);

        // Marks items 4, 6, 9, 11 and 12 as owned on every entry; these are the same five items
        // offered to selectitem in onTouchEvent.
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
	// A clear made before a pause had its delayed move removed in onPause, so the move is posted
	// here again with the full one-second delay.
	if(clearnow == 1) handler.postDelayed(nextstage, 1000);
}

@Override
public void onPause(){
	super.onPause();
	
	// Removing the listener for all sensors undoes both registrations made in onResume.
	sensorManager.unregisterListener(this);
	handler.removeCallbacks(nextstage);
}
@Override
public void onSensorChanged(SensorEvent event) {
}

@Override
public void onAccuracyChanged(Sensor s, int a){
}

@Override
public boolean onTouchEvent(final MotionEvent event) {
            int action = event.getAction();
            int count = event.getPointerCount();
            // Index of the pointer that went down or up, taken from the action bits. For a plain
            // ACTION_DOWN those bits are zero, so the index is 0, the first finger.
            int changedPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT; 

            // Every pointer is visited on every event, but a down action handles only the finger
            // that went down, not the fingers already on screen.
            for (int p_cnt = 0; p_cnt < count; p_cnt++) {
                 // Mapping waits until the renderer reports loaded, and only the first five
                 // pointers are mapped. For example, a screen x of mOffsetX + mWidth/2 becomes
                 // 320, the middle of the 640-wide layout.
                 if (p_cnt < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
                      x[p_cnt] = (float) ((event.getX(p_cnt) - Global.mOffsetX)/Global.mWidth*640);
                      y[p_cnt] = (float) ((event.getY(p_cnt) - Global.mOffsetY)/Global.mHeight*960);
                 }

                 switch (action & MotionEvent.ACTION_MASK) {
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_POINTER_DOWN:
             if (p_cnt != changedPointerIndex) break;
             // The door area is x in (240, 400] and y in (280, 570]. A tap there opens the door
             // when both switches are on, clears the stage once when the door is already open, and
             // otherwise plays only the knock sound.
             if(y[p_cnt] > 280 && y[p_cnt] <= 570  && x[p_cnt] > 240 && x[p_cnt] <= 400){
             	                     if(mRenderer.opendoor == 0 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[1] == 1){
            		                     mRenderer.opendoor = 1;
            		                     Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);         
            		                     mRenderer.opendoor =1; 
            		                     // This break leaves the switch statement, so the tap that
            		                     // opens the door skips the switch and item checks below.
            		                     break;
             	                     }
             	                     else if(mRenderer.opendoor == 1 && clearnow == 0){
            		                     clearnow = 1;
            		                     Assets.clear.start();
            		                     if(clearstage < stageNum)   XMLManager.write_xml("conf","clearstage", stageNum , this);
            		                     handler.postDelayed(nextstage, 1000);
            	                     }
             	                     else if(mRenderer.opendoor == 0) Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);           
             }
                     // switches stay on only while held
            	 if(mRenderer.opendoor == 0){
                     // A switch turns on only while the door is closed and only from off. A second
                     // finger on a switch that is already on therefore changes neither the sound
                     // nor the stored index.
                     if(tap_check_fn(x[p_cnt] , y[p_cnt] , 121 , 415 , 120 , 120) && mRenderer.sw_state[0] == 0){
                       Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                      mRenderer.sw_state[0] = 1;
                      sw_1_index = p_cnt;
                     }
                     if(tap_check_fn(x[p_cnt] , y[p_cnt] , 517 , 415 , 120 , 120) && mRenderer.sw_state[1] == 0){
                       Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                      mRenderer.sw_state[1] = 1;
                      sw_2_index = p_cnt;
                     }
            	 }
             Log.d("tap", "tap" + p_cnt);
     // Each down point is offered to selectitem once per owned item, together with the renderer's
     // current selection.
     selectitem(x[p_cnt] , y[p_cnt] , 4 , mRenderer.item4 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 6 , mRenderer.item6 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 9 , mRenderer.item9 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 11 , mRenderer.item11 , mRenderer.selectitem);
     selectitem(x[p_cnt] , y[p_cnt] , 12 , mRenderer.item12 , mRenderer.selectitem);
            	 
                     break;
                 case MotionEvent.ACTION_CANCEL:
                       
                   Log.d("tap", "tap" + p_cnt);
                     break;
                 case MotionEvent.ACTION_UP:
        	 // When the last finger leaves, both switches are released no matter which finger held
        	 // them, so the door can open only while both are held at the same moment.
        	 if(mRenderer.opendoor == 0){
                 if(mRenderer.sw_state[0] == 1){
             	 mRenderer.sw_state[0] = 0;
                  Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                 }
        	     if(mRenderer.sw_state[1] == 1){
        	     mRenderer.sw_state[1] = 0;			
                 Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                 }
             }
                     break;
                 case MotionEvent.ACTION_POINTER_UP:
                	 // A lifted secondary finger releases only the switches whose stored index
                	 // matches it. For example, if pointer 1 pressed the right switch, lifting
                	 // pointer 1 turns sw_state[1] off while pointer 0 keeps the left switch on.
                	 if(mRenderer.opendoor == 0 && changedPointerIndex == p_cnt ){
                     if(sw_1_index == p_cnt){
                     mRenderer.sw_state[0] = 0;
                     Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                     }
                     if(sw_2_index == p_cnt){
                     mRenderer.sw_state[1] = 0;			
                     Assets.sp.play(Assets.onoff , 1, 1, 0, 0, 1);
                     }
                	 }
                     break;
                 }
            }

       return true;
}
}
