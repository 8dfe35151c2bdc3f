/*
 * Runs a switch stage. onCreate loads saved progress, fixes the starting counts in the item store
 * and shows a Stage48R renderer in a GLSurfaceView. In the main view (renderer stage_state 0), six
 * tap areas flip the renderer's sw_state entries while the door is shut. The door opens only when
 * the entries read 0,1,0,0,1,1 in index order, and a further door tap clears the stage; one second
 * later nextstage opens Stage49. A separate tap area switches to stage_state 1, which only offers
 * a way back. The accelerometer's x or y reading goes to the renderer's obj_move on every sensor
 * event.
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

import com.cyranor.Renderer.Stage48R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage48 extends StageBase implements SensorEventListener {

    GLSurfaceView mGLSurfaceView;
    private Stage48R mRenderer;
    /**
     * Holds the delayed nextstage; it is cancelled only in onDestroy.
     */
    private final Handler handler = new Handler();
    /**
     * Set to 1 on the first clear so later door taps neither restart Assets.clear nor schedule a
     * second jump.
     */
    private int clearnow = 0;
    private int clearstage;
    private int stageNum = 48;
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
        mRenderer = new Stage48R(this);
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);

        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);

        // Overwrites saved counts with this stage's starting inventory: item6 and item14 at 2, the
        // others written here at 1. item11 is not written and keeps its stored value.
        XMLManager.write_xml("item","item4",1, this);
        XMLManager.write_xml("item","item6",2, this);
        XMLManager.write_xml("item","item12",1, this);
        XMLManager.write_xml("item","item13",1, this);
        XMLManager.write_xml("item","item14",2, this);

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
                    // Only the pointer at the action index acts. This break leaves the action
                    // switch, not the loop.
                    if (i != event.getActionIndex()) break;

                    if(mRenderer.stage_state ==0) {

                        if (y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400) {
                            // The door opens only for the exact pattern sw_state = {0,1,0,0,1,1}.
                            // With no inner switch here, this break leaves the action switch, so
                            // the opening tap skips the switch toggles, the stage_state 1 check
                            // and the item bar for this pointer.
                            if (mRenderer.opendoor == 0 && mRenderer.sw_state[0] == 0 && mRenderer.sw_state[1] == 1 && mRenderer.sw_state[2] == 0 && mRenderer.sw_state[3] == 0 && mRenderer.sw_state[4] == 1 && mRenderer.sw_state[5] == 1) {
                                mRenderer.opendoor = 1;
                                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
                                break;
                            } else if (mRenderer.opendoor == 1 && clearnow == 0) {
                                clearnow = 1;
                                Assets.clear.start();
                                if (clearstage < stageNum) {
                                    XMLManager.write_xml("conf",
                                            "clearstage", stageNum, this);
                                }
                                handler.postDelayed(nextstage, 1000);
                            } else if (mRenderer.opendoor == 0) {
                                Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
                            }
                        }

                        // Switches flip only while the door is shut, so the pattern is frozen once
                        // the door opens.
                        if (mRenderer.opendoor == 0) {

                            // Switch 0 of six. The others use the same call with x set to 119,
                            // 191, 447, 519 and 591, and each tap flips its entry between 0 and 1.
                            // Example: from all zeros, tapping switches 1, 4 and 5 yields the
                            // opening pattern 0,1,0,0,1,1.
                            if (tap_check_fn(x[i], y[i], 47, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[0] == 0) {
                                    mRenderer.sw_state[0] = 1;
                                } else {
                                    mRenderer.sw_state[0] = 0;
                                }
                            }

                            if (tap_check_fn(x[i], y[i], 119, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[1] == 0) {
                                    mRenderer.sw_state[1] = 1;
                                } else {
                                    mRenderer.sw_state[1] = 0;
                                }
                            }

                            if (tap_check_fn(x[i], y[i], 191, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[2] == 0) {
                                    mRenderer.sw_state[2] = 1;
                                } else {
                                    mRenderer.sw_state[2] = 0;
                                }
                            }

                            if (tap_check_fn(x[i], y[i], 447, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[3] == 0) {
                                    mRenderer.sw_state[3] = 1;
                                } else {
                                    mRenderer.sw_state[3] = 0;
                                }
                            }

                            if (tap_check_fn(x[i], y[i], 519, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[4] == 0) {
                                    mRenderer.sw_state[4] = 1;
                                } else {
                                    mRenderer.sw_state[4] = 0;
                                }
                            }

                            if (tap_check_fn(x[i], y[i], 591, 412, 72, 140)) {
                                Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
                                if (mRenderer.sw_state[5] == 0) {
                                    mRenderer.sw_state[5] = 1;
                                } else {
                                    mRenderer.sw_state[5] = 0;
                                }
                            }

                        }

                        // パソコンにタッチ
                        if (tap_check_fn(x[i], y[i], 320, 630, 440, 180) ) {
                            Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                            mRenderer.stage_state = 1;
                        }

                    } else {
                        // In stage_state 1, only this back area responds: x in (220, 420], y in
                        // (620, 720]. The door and the switches are ignored.
                        if (y[i]>620 && y[i]<=720 && x[i]> 220 && x[i] <= 420) {
                            Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                            mRenderer.stage_state = 0;
                        }
                    }

                    // The item bar runs in both views; only items 4, 6, 12 and 13 have a slot
                    // here.
                    selectitem(x[i],y[i],4, mRenderer.item4,mRenderer.selectitem);
                    selectitem(x[i],y[i],6, mRenderer.item6,mRenderer.selectitem);
                    selectitem(x[i],y[i],12, mRenderer.item12,mRenderer.selectitem);
                    selectitem(x[i],y[i],13, mRenderer.item13,mRenderer.selectitem);

                    break;

            }
        }

        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
            // Keeps a copy of the accelerometer values. Magnetic field events leave it unchanged.
            gravity = event.values.clone();
        }
        // gravity starts as a zero array and is only replaced by clones, so obj_move runs on every
        // event. Magnetic events reuse the last accelerometer reading.
        if(gravity != null) {
            // When Global.tablet is 1 the y axis value drives obj_move; otherwise the x axis value
            // does.
            if (Global.tablet == 1) {
                mRenderer.obj_move(gravity[1]);
            } else {
                mRenderer.obj_move(gravity[0]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Opens Stage49 and finishes this activity so Back does not return to it.
     */
    private final Runnable nextstage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), Stage49.class);
            startActivity(intent);
            finish();
        }
    };

}
