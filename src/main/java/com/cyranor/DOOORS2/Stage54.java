/*
 * Runs one puzzle stage as a full-screen OpenGL view. The Stage54R renderer holds the puzzle
 * state, and this activity changes that state from touch and accelerometer input. Touches are
 * scaled to a 640x960 virtual screen. In stage_state 0 the player sees the door and a draggable
 * object; in stage_state 1 a four-button panel walks green_pos along a track of numbered cells,
 * and cell 17 unlocks the door. A second door tap saves progress and, one second later through the
 * Handler, opens Stage55. Sensors are registered in onResume and released in onPause.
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

import com.cyranor.Renderer.Stage54R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage54 extends StageBase implements SensorEventListener{
	//スマホ用（タッチパネル対応台数）
	static final int MULTI_TOUCH_MAX = 5;
	
    private final Handler handler = new Handler();
    /**
     * clearstage is the highest stage already cleared, read once in onCreate; clearnow stops a
     * second clear from being scheduled; hold is 1 while a press that began on the mokumoku_pos
     * area is being dragged.
     */
    private int clearstage,clearnow=0,hold=0;
    /**
     * Set to 1 once the drag sound has started, so each drag plays it only once; reset on finger
     * lift.
     */
    private float move_sound=0;
    private int stageNum = 54;
    
    //MULTI_TOUCH_MAXを10より大きくすると落ちます。
	private float[] x = new float[10];
	private float[] y = new float[10];
	
    GLSurfaceView mGLSurfaceView; 
    private Stage54R mRenderer;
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
        // Read before any tap so the clear step below can compare it with stageNum and only ever
        // raise the saved value.
        clearstage = XMLManager.read_xml("conf","clearstage", this);
    	mRenderer = new Stage54R(this);
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);
        Addisplay();
        Analytics(stageNum);
        
        Soundck.soundcheck(stageNum,this);

//アイテムテーブルの書き換え
        XMLManager.write_xml("item", "item4",1,this);
        XMLManager.write_xml("item", "item15",1,this);
        XMLManager.write_xml("item", "item13",1,this);
        XMLManager.write_xml("item", "item12",1,this);
        XMLManager.write_xml("item", "item14",2,this);

        // Must run before onResume, which uses sensorManager straight away.
        initSensor();

    }
    protected void initSensor() {
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are added on each resume and removed together in onPause, so no sensor
        // callbacks arrive while paused.
        sensorManager.registerListener(this, 
        		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, 
        		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }
    @Override
    public void onDestroy() {
        // Drops a pending stage change so that Stage55 is not started after this activity is gone.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }
    
	/**
	 * The event's single action is applied to every pointer in the loop, but one
	 * ACTION_POINTER_DOWN handles only the new finger.
	 */
	public boolean onTouchEvent(MotionEvent event){
  //タッチの位置取得
        int action = event.getAction();
    	final int pointerCount = event.getPointerCount();
    	int i = 0;
        for (i = 0; i < pointerCount; i++) {
        	if(i<MULTI_TOUCH_MAX){
		        if(mRenderer.loaded==1){
					// Maps the raw pixel into the 640x960 virtual space, e.g. a screen 1080 px
					// wide with offset 0: raw x 540 gives (540/1080)*640 = 320. Before the
					// renderer is loaded, x and y keep their previous values.
					x[i] = (((event.getX(i)-Global.mOffsetX)/Global.mWidth)*640);
					y[i] = (((event.getY(i)-Global.mOffsetY)/Global.mHeight)*960);
		        }
        	}
        	switch (action&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
        		// Here break leaves the action switch, so a down event only tests the pointer that
        		// went down.
        		if(i != event.getActionIndex()) break;
        		switch (mRenderer.stage_state){
        		case 0:
            		// Door area: x in (240,400], y in (280,570].
            		if(y[i]>280 && y[i]<=570 && x[i]>240 && x[i]<=400){
            			// The door opens only when the panel track has reached cell 17; this break
            			// leaves the stage_state switch, so the same tap cannot also start a drag
            			// or open the panel, though item selection below still runs.
            			if(mRenderer.opendoor==0&&mRenderer.green_pos==17){
            				mRenderer.opendoor=1;
                            Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
                            break;
            			}else if(mRenderer.opendoor==1&&clearnow==0){
    	        			clearnow = 1;
    	        			Assets.clear.start();
    	        			if(clearstage<stageNum){
    	        				XMLManager.write_xml("conf", "clearstage", stageNum, this);
    	        			}
    	        			// The one-second delay lets the clear sound play before the next stage
    	        			// opens.
    	        			handler.postDelayed(nextstage, 1000);
            			}else if(mRenderer.opendoor==0){
		                    Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
	                    }
            		}
            		// Starting a press on this area arms the drag that ACTION_MOVE carries out.
            		if(tap_check_fn(x[i],y[i],mRenderer.mokumoku_pos, 660, 200, 120)){
            			hold = 1;
            		}
            		// Opens the button panel (stage_state 1); the area at y 620 to 720 in state 1
            		// closes it again.
            		if(tap_check_fn(x[i],y[i],124, 400, 192, 192)){
            			Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
            			mRenderer.stage_state = 1;
            		}
        			break;
        		case 1:
            		if(y[i]>620 && y[i]<=720 && x[i]>220 && x[i]<=420){
            			Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
            			mRenderer.stage_state = 0;
            		}
            		// The four buttons sit in a cross around (320,360): top sw=1, right sw=2,
            		// bottom sw=3, left sw=4. Each moves green_pos one cell, and only while the
            		// door is shut.
            		if(tap_check_fn(x[i],y[i],320,202,140,140) && mRenderer.opendoor==0){
            			mRenderer.sw = 1;
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	                    // Top button: 3→6→9 and 7→12→13; any other cell stays put. The bottom
	                    // button reverses these steps.
	                    switch(mRenderer.green_pos){
	                    case 7:
	                    	mRenderer.green_pos = 12;
	                    	break;
	                    case 12:
	                    	mRenderer.green_pos = 13;
	                    	break;
	                    case 6:
	                    	mRenderer.green_pos = 9;
	                    	break;
	                    case 3:
	                    	mRenderer.green_pos = 6;
	                    	break;
	                    }
	                    // Leaving the stage_state switch here means one tap moves green_pos at
	                    // most one cell even if button areas overlap.
	                    break;
            		}
            		// Right button steps along three rows: 1→5, 7→11, 13→17. Worked path from 1 to
            		// 17: right 1→2→3, top 3→6→9, left 9→8→7, top 7→12→13, right 13→…→17.
            		if(tap_check_fn(x[i],y[i],478,360,140,140) && mRenderer.opendoor==0){
            			mRenderer.sw = 2;
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	                    switch(mRenderer.green_pos){
	                    case 1:
	                    	mRenderer.green_pos = 2;
	                    	break;
	                    case 2:
	                    	mRenderer.green_pos = 3;
	                    	break;
	                    case 3:
	                    	mRenderer.green_pos = 4;
	                    	break;
	                    case 4:
	                    	mRenderer.green_pos = 5;
	                    	break;
	                    case 16:
	                    	Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
	                    	mRenderer.green_pos = 17;
	                    	break;
	                    case 15:
	                    	mRenderer.green_pos = 16;
	                    	break;
	                    case 14:
	                    	mRenderer.green_pos = 15;
	                    	break;
	                    case 13:
	                    	mRenderer.green_pos = 14;
	                    	break;
	                    case 10:
	                    	mRenderer.green_pos = 11;
	                    	break;
	                    case 9:
	                    	mRenderer.green_pos = 10;
	                    	break;
	                    case 8:
	                    	mRenderer.green_pos = 9;
	                    	break;
	                    case 7:
	                    	mRenderer.green_pos = 8;
	                    	break;
	                    }
	                    break;
            		}
            		// Bottom button, inverse of the top one: 13→12→7 and 9→6→3.
            		if(tap_check_fn(x[i],y[i],320,518,140,140) && mRenderer.opendoor==0){
            			mRenderer.sw = 3;
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	                    switch(mRenderer.green_pos){
	                    case 6:
	                    	mRenderer.green_pos = 3;
	                    	break;
	                    case 9:
	                    	mRenderer.green_pos = 6;
	                    	break;
	                    case 12:
	                    	mRenderer.green_pos = 7;
	                    	break;
	                    case 13:
	                    	mRenderer.green_pos = 12;
	                    	break;
	                    }
	                    break;
            		}
            		// Left button, inverse of the right one; no break is needed as this is the
            		// last test in the case.
            		if(tap_check_fn(x[i],y[i],162,360,140,140) && mRenderer.opendoor==0){
            			mRenderer.sw = 4;
	                    Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	                    switch(mRenderer.green_pos){
	                    case 2:
	                    	mRenderer.green_pos = 1;
	                    	break;
	                    case 3:
	                    	mRenderer.green_pos = 2;
	                    	break;
	                    case 4:
	                    	mRenderer.green_pos = 3;
	                    	break;
	                    case 5:
	                    	mRenderer.green_pos = 4;
	                    	break;
	                    case 17:
	                    	mRenderer.green_pos = 16;
	                    	break;
	                    case 16:
	                    	mRenderer.green_pos = 15;
	                    	break;
	                    case 15:
	                    	mRenderer.green_pos = 14;
	                    	break;
	                    case 14:
	                    	mRenderer.green_pos = 13;
	                    	break;
	                    case 11:
	                    	mRenderer.green_pos = 10;
	                    	break;
	                    case 10:
	                    	mRenderer.green_pos = 9;
	                    	break;
	                    case 9:
	                    	mRenderer.green_pos = 8;
	                    	break;
	                    case 8:
	                    	mRenderer.green_pos = 7;
	                    	break;
	                    }
            		}
            		
        			break;
        		}
            	// Item selection is tested on every down event, whatever the stage_state or door
            	// state.
            	selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
            	selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);
            	selectitem(x[i],y[i],13,mRenderer.item13,mRenderer.selectitem);
            	selectitem(x[i],y[i],14,mRenderer.item14,mRenderer.selectitem);
            	selectitem(x[i],y[i],15,mRenderer.item15,mRenderer.selectitem);
                break;
            case MotionEvent.ACTION_MOVE:
            	// The drag follows the pointer's x only; as every pointer passes through here, the
            	// last pointer index processed sets the final position.
            	if(hold==1){
            		if(move_sound==0){
            			Assets.gaa.start();
            			move_sound=1;
            		}
            		// Clamped to [30,610], e.g. x 5 becomes 30 and x 700 becomes 610.
            		mRenderer.mokumoku_pos = x[i];
            		if(mRenderer.mokumoku_pos<=30){
            			mRenderer.mokumoku_pos = 30;
            		}else if(mRenderer.mokumoku_pos>=610){
            			mRenderer.mokumoku_pos = 610;
            		}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            	// Lifting any finger ends the drag, even a finger that did not start it.
            	hold=0;
            	move_sound=0;
                break;

            }
        }
		return true;
	}
	/**
	 * Replaces this stage with Stage55; finish() takes it off the back stack.
	 */
	private final Runnable nextstage = new Runnable(){
		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), Stage55.class);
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
            // Magnetic field events also reach this method and call obj_move again with the last
            // accelerometer sample, which is all zeros until one arrives.
            gravity = event.values.clone();
        }
        if (gravity != null) {
            // Tablets use the second axis (index 1), other devices the first (index 0), as the
            // value passed to obj_move.
            if(Global.tablet==1){
            	mRenderer.obj_move(gravity[1]);
            }else{
            	mRenderer.obj_move(gravity[0]);
            }
        }
	}
}
