/*
 * Runs a stage that becomes clearable after a strong shake. onCreate loads saved progress, fixes
 * the starting counts in the item store and shows a Stage47R renderer in a GLSurfaceView. When any
 * accelerometer axis reads beyond ±15, the renderer's door_pos_ue is set to 172 along with its
 * other wake fields. A door tap then passes the door_pos_ue >= 100 test, saves progress, and one
 * second later nextstage opens Stage48. Touches are scaled into a 640 by 960 layout, and only the
 * pointer that just went down reacts.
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

import com.cyranor.Renderer.Stage47R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage47 extends StageBase implements SensorEventListener {
	
	GLSurfaceView mGLSurfaceView;
    private Stage47R mRenderer;
    /**
     * Holds the delayed nextstage. It is cancelled only in onDestroy, so a jump scheduled before a
     * pause still fires while the activity is paused.
     */
    private final Handler handler = new Handler();
    private int clearnow = 0;
    private int clearstage;
    private int stageNum = 47;
    private float x[] = new float[10];
    private float y[] = new float[10];
    
    static final int MULTI_TOUCH_MAX = 5;

    SensorManager sensorManager;

    float rotationMatrix[] = new float[9];
    float gravity[] = new float[3];
    float geomagnetic[] = new float[3];
    float attitude[] = new float[3];
    protected static final double RAD2DEG = 180/ Math.PI;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	

        clearstage = XMLManager.read_xml("conf", "clearstage", this);

        mRenderer = new Stage47R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
	    setContentView(view);

        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);

        // Overwrites saved counts with this stage's starting inventory: item6, item11 and item14
        // at 2, the others at 1.
        XMLManager.write_xml("item", "item4",1, this);
        XMLManager.write_xml("item", "item6",2, this);
        XMLManager.write_xml("item", "item11",2, this);
        XMLManager.write_xml("item", "item12",1, this);
        XMLManager.write_xml("item", "item13",1, this);
        XMLManager.write_xml("item", "item14",2, this);

         initSensor();
     	
     }

    // センサー初期化
    protected void initSensor() {
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }

    // 必要な時だけセンサーを有効にする
    @Override
    public void onResume() {
        super.onResume();

        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME
        );

        sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME
        );
    }

    @Override
    public void onDestroy() {
        // Cancels the jump if the activity is destroyed within the one second delay.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both sensor listeners while the stage is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
     public boolean onTouchEvent(MotionEvent event) {
        
    	final int action = event.getAction();
    	int pcount = event.getPointerCount();

    	for (int i = 0; i < pcount; ++i) {
    		if(i <MULTI_TOUCH_MAX && mRenderer.loaded ==1) {
    			// UIの座標サイズを解像度で補正
    			x[i] = ( event.getX(i) - Global.mOffsetX ) / Global.mWidth  * 640 ;
    			y[i] = ( event.getY(i) - Global.mOffsetY ) / Global.mHeight * 960 ;
    		}
         
    	
    		// Only down events act, and only for the finger that just went down.
    		switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            	// Only the pointer at the action index acts. This break leaves the action switch,
            	// not the loop.
            	if (i != event.getActionIndex()) break;
            	
            	if(y[i]>280 && y[i]<=570 && x[i]> 240 && x[i] <= 400) {
            		// Example: once a shake has set door_pos_ue to 172, the check 172 >= 100
            		// holds, so the first door tap clears the stage. clearnow then blocks repeats.
            		if (mRenderer.door_pos_ue>=100 && clearnow ==0) {
            			clearnow = 1;
                        Assets.clear.start();
                        if(clearstage < stageNum) {
                            XMLManager.write_xml("conf",
                                    "clearstage", stageNum, this);
                        }
            			handler.postDelayed(nextstage, 1000);
            		}
                    else if(mRenderer.opendoor ==0) {
                        Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
                    }
            	}
          	
            	// アイテム
                selectitem(x[i],  y[i],  4, mRenderer.item4, mRenderer.selectitem);
                selectitem(x[i],  y[i],  6, mRenderer.item6, mRenderer.selectitem);
                selectitem(x[i],  y[i], 11, mRenderer.item11, mRenderer.selectitem);
                selectitem(x[i],  y[i], 12, mRenderer.item12, mRenderer.selectitem);
                selectitem(x[i],  y[i], 13, mRenderer.item13, mRenderer.selectitem);
                selectitem(x[i],  y[i], 14, mRenderer.item14, mRenderer.selectitem);
      		           	           	
            	break;
            }
        }

         return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
            if (Global.tablet == 1) {
                // Any axis strictly beyond ±15 counts. A device at rest reads about 9.8 on its
                // vertical axis, so holding it still never triggers this. Example: readings (2,
                // 16.3, 1) pass on y.
                if (event.values[0] > 15 || event.values[0] < -15 || event.values[1] > 15 || event.values[1] < -15 || event.values[2] > 15 || event.values[2] < -15) {
                    mRenderer.sleepingstate = 1;
                    mRenderer.eye_pos = 50;
                    mRenderer.door_pos_ue = 172;
                    mRenderer.door_pos_sfita = 108;
                    // This class sets soundallow to 1 and never back, so wahhh plays only on the
                    // first shake. Later shakes just rewrite the same fields.
                    if(mRenderer.soundallow ==0) {
                        Assets.sp.play(Assets.wahhh, 1, 1, 0, 0, 1);
                        mRenderer.soundallow = 1;
                    }
                }
            } else {
                // Same test and effects as the tablet branch, so the outcome does not depend on
                // Global.tablet.
                if (event.values[0] > 15 || event.values[0] < -15 || event.values[1] > 15 || event.values[1] < -15 || event.values[2] > 15 || event.values[2] < -15) {
                    mRenderer.sleepingstate = 1;
                    mRenderer.eye_pos = 50;
                    mRenderer.door_pos_ue = 172;
                    mRenderer.door_pos_sfita = 108;
                    if(mRenderer.soundallow ==0) {
                        Assets.sp.play(Assets.wahhh, 1, 1, 0, 0, 1);
                        mRenderer.soundallow = 1;
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

     /**
      * Opens Stage48 and finishes this activity so Back does not return to it.
      */
     private final Runnable nextstage = new Runnable() {
     	@Override
        public void run() {
     		Intent intent = new Intent(getApplication(),Stage48.class);
     		startActivity(intent);
            finish();
        }
	};

}
