/*
 * Runs one stage as an activity. onCreate loads saved progress, fixes the starting counts in the
 * item store and hands drawing to a Stage46R renderer inside a GLSurfaceView. Touches are scaled
 * into a 640 by 960 layout and routed by the renderer's stage_state, which selects the main view
 * (0) or one of two close-ups (1 and 2). This class and the renderer share door, slot, item and
 * view state through the renderer's public fields. The latest accelerometer reading is passed to
 * the renderer's obj_move on every sensor event. Opening the door once lock_state is 1 and then
 * tapping it again marks the stage cleared, and one second later nextstage replaces this activity
 * with Stage47.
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

import com.cyranor.Renderer.Stage46R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage46 extends StageBase implements SensorEventListener {

    GLSurfaceView mGLSurfaceView;
    private Stage46R mRenderer;
    /**
     * Posts nextstage on the main thread. onPause removes the pending post, and onResume posts it
     * again when clearnow is already 1, so a clear survives a pause.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 0 until the stage is cleared, then stays 1. It stops a later door tap from restarting
     * Assets.clear or scheduling a second jump.
     */
    private int clearnow = 0;
    /**
     * Highest cleared stage, read once in onCreate. conf is rewritten only when this stage number
     * is higher, so replaying an earlier stage never lowers it.
     */
    private int clearstage;
    private int stageNum = 46;
    /**
     * Touch positions by pointer index in the 640 by 960 layout. Only indices below
     * MULTI_TOUCH_MAX are refreshed, and only after the renderer has loaded; other entries keep
     * their last values.
     */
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
        mRenderer = new Stage46R(this);
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);

        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);

        // Overwrites whatever the item store held with this stage's starting inventory: item11 at
        // 2, item14 at 0 and the rest at 1. item14 is obtained later through item_get_fn.
        XMLManager.write_xml("item","item4",1, this);
        XMLManager.write_xml("item","item6",1, this);
        XMLManager.write_xml("item","item11",2, this);
        XMLManager.write_xml("item","item12",1, this);
        XMLManager.write_xml("item","item13",1, this);
        XMLManager.write_xml("item","item14",0, this);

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

        // onPause cancelled any pending nextstage, so a clear made before the pause is rescheduled
        // here with a fresh one second delay.
        if (clearnow == 1) {
            handler.postDelayed(nextstage, 1000);
        }

        // Both sensors report to this same listener; onSensorChanged tells them apart by sensor
        // type.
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
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(nextstage);
        // One call removes this listener from both sensors.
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
                // Example: with an offset of 0 and mHeight 1920, a raw y of 960 maps to 960 / 1920
                // * 960 = 480, the middle of the layout.
                y[i] = ( event.getY(i) - Global.mOffsetY ) / Global.mHeight * 960 ;
            }

            // Only down events act, and only for the finger that just went down.
            switch (action & MotionEvent.ACTION_MASK) {


                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Every pointer is scanned, but only the one at the action index reacts. This
                    // break leaves the action switch, not the loop.
                    if (i != event.getActionIndex()) break;

                    switch (mRenderer.stage_state) {
                        case 0:
                            // Door area: x in (240, 400], y in (280, 570].
                            if (y[i]>280 && y[i]<=570 && x[i]> 240 && x[i] <= 400) {
                                // The first tap after the renderer reports lock_state 1 opens the
                                // door. The break leaves the stage_state switch, so this tap skips
                                // the checks below but still reaches the item bar.
                                if (mRenderer.opendoor == 0 && mRenderer.lock_state == 1) {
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
                                } else if(mRenderer.opendoor ==0) {
                                    Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
                                }
                            }

                            // 鏡にタッチ
                            if(tap_check_fn(x[i],y[i],410,660,140,120) && mRenderer.item14 ==0) {
                                // item_get_fn's result becomes the renderer's count for item 14.
                                // The item14 == 0 test keeps this area from granting the item
                                // again while the count is nonzero.
                                mRenderer.item14 = item_get_fn(14);
                            }

                            // 左モニタにタッチ
                            if (tap_check_fn(x[i], y[i], 70, 440, 120, 220)) {
                                Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                                // The new state applies from the next touch; this pass stays in
                                // case 0.
                                mRenderer.stage_state = 1;
                            }

                            // 右モニタにタッチ
                            if (tap_check_fn(x[i], y[i], 570, 440, 120, 220)) {
                                Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                                mRenderer.stage_state = 2;
                            }
                            break;

                        case 1:
                            // Back area: x in (220, 400], y in (620, 720]. The switch value was
                            // read before this line runs, so the slot check below still runs in
                            // this same pass.
                            if (y[i]>620 && y[i]<=720 && x[i]> 220 && x[i] <= 420) {
                                Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                                mRenderer.stage_state = 0;
                            }

                            // hidari records what this slot holds: 0 for empty, 1 for item 14, 2
                            // for item 6. A tap places the selected item or takes the placed one
                            // back.
                            if (tap_check_fn(x[i], y[i], 320, 490, 160, 220)) {
                                switch (mRenderer.hidari) {
                                    case 0:
                                        // Placing item 6 writes it as 2 and resets selectitem to 0
                                        // in the item store. The renderer's own selectitem field
                                        // is not changed here.
                                        if (mRenderer.selectitem == 6) {
                                            mRenderer.hidari = 2;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                            XMLManager.write_xml("item", "item6",2, this);
                                            XMLManager.write_xml("item", "selectitem",0, this);
                                        } else if (mRenderer.selectitem == 14) {
                                            mRenderer.hidari = 1;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                            XMLManager.write_xml("item", "item14",2, this);
                                            XMLManager.write_xml("item", "selectitem",0, this);
                                        } else {
                                            // With neither item 6 nor item 14 selected, the tap
                                            // only sets sw_on.
                                            mRenderer.sw_on = 1;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                        }
                                        break;
                                    case 1:{
                                        // A placed item can be taken back only while the door is
                                        // still shut. item_get_fn supplies the new count, and the
                                        // slot returns to 0.
                                        if (mRenderer.opendoor == 0) {
                                            mRenderer.item14 = item_get_fn(14);
                                            mRenderer.hidari = 0;
                                        }
                                    }
                                        break;
                                    case 2:
                                        if (mRenderer.opendoor == 0) {
                                            mRenderer.item6 = item_get_fn(6);
                                            mRenderer.hidari = 0;
                                        }
                                        break;

                                }
                            }
                            break;

                        case 2:
                            // Same handling as view 1, except this close-up keeps its contents in
                            // migi. Because hidari and migi are separate, each close-up can hold a
                            // different item at the same time.
                            if (y[i]>620 && y[i]<=720 && x[i]> 220 && x[i] <= 420) {
                                Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
                                mRenderer.stage_state = 0;
                            }

                            if (tap_check_fn(x[i], y[i], 320, 490, 160, 220)) {
                                switch (mRenderer.migi) {
                                    case 0:
                                        if (mRenderer.selectitem == 6) {
                                            mRenderer.migi = 2;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                            XMLManager.write_xml("item", "item6",2, this);
                                            XMLManager.write_xml("item", "selectitem",0, this);
                                        } else if (mRenderer.selectitem == 14) {
                                            mRenderer.migi = 1;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                            XMLManager.write_xml("item", "item14",2, this);
                                            XMLManager.write_xml("item", "selectitem",0, this);
                                        } else {
                                            mRenderer.sw_on = 1;
                                            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
                                        }
                                        break;
                                    case 1:
                                        if (mRenderer.opendoor == 0) {
                                            mRenderer.item14 = item_get_fn(14);
                                            mRenderer.migi = 0;
                                        }
                                        break;
                                    case 2:
                                        if (mRenderer.opendoor == 0) {
                                            mRenderer.item6 = item_get_fn(6);
                                            mRenderer.migi = 0;
                                        }
                                        break;

                                }
                            }
                            break;



                    }

                    // アイテム
                    selectitem(x[i],y[i],4, mRenderer.item4,mRenderer.selectitem);
                    selectitem(x[i],y[i],6, mRenderer.item6,mRenderer.selectitem);
                    selectitem(x[i],y[i],11, mRenderer.item11,mRenderer.selectitem);
                    selectitem(x[i],y[i],12, mRenderer.item12,mRenderer.selectitem);
                    selectitem(x[i],y[i],13, mRenderer.item13,mRenderer.selectitem);
                    selectitem(x[i],y[i],14, mRenderer.item14,mRenderer.selectitem);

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
        // gravity starts as a zero array and is only ever replaced by clones, so this test always
        // passes. As a result, obj_move also runs on magnetic events, using the last accelerometer
        // reading, or zeros before the first one arrives.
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
     * Starts Stage47, then finishes this activity so Back does not return to it.
     */
    private final Runnable nextstage = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getApplication(), Stage47.class);
            startActivity(intent);
            finish();
        }
    };

}
