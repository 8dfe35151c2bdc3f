/*
 * Runs one puzzle stage as a full-screen OpenGL view. Touches are mapped onto a 640x960 virtual
 * screen and change state fields on the Stage56R renderer, while accelerometer readings go to the
 * renderer's obj_move. Taps switch between a main view (stage_state 0) and two close-up views (1
 * and 2). They also turn six dials in view 1, drag a movable piece sideways in view 0, and open
 * the door once the renderer reports lock_state 1. Tapping the open door records progress in the
 * conf XML and schedules the Runnable that starts Stage57 one second later.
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
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage56R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage56 extends StageBase implements SensorEventListener {

	
	private Stage56R mRenderer;
	GLSurfaceView mGLSurfaceView ;
	SensorManager sensorManager ;
	private final Handler handler=new Handler();
	/**
	 * Set to 1 on the first tap on the open door, so the clear sound, the progress write and the
	 * stage change happen only once.
	 */
	private int clearnow=0;
	/**
	 * Highest stage cleared so far, read from conf at creation; progress is written only when this
	 * stage number is higher.
	 */
	private int clearstage;
	private int stageNum=56;
	protected static final double RAD2DEG = 180.0d / Math.PI;
	/**
	 * Last mapped virtual coordinates per pointer index. Only indices 0-4 are updated, and only
	 * after the renderer sets loaded to 1; otherwise the earlier values stay.
	 */
	private float[] x = new float[10];
	private float[] y = new float[10];
	/**
	 * Per pointer: 0 means no drag, 1 a drag started while item 4 or 15 is selected, and 2 a drag
	 * with any other selection; this picks the drag sound.
	 */
	private int[] taphold = {0,0,0,0,0,0,0,0,0,0};
	/**
	 * Pointer x at the last drag step, used as the base for the next move delta.
	 */
	private float[] tapx = { 0,0,0,0,0,0,0,0,0,0};
	/**
	 * Set to 1 once the drag sound has played for a pointer, so it plays only once per hold.
	 */
	private int[] soundallow={0,0,0,0,0,0,0,0,0,0};
	static final int MULTI_TOUCH_MAX = 5;
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage=XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage56R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		// Stores fixed values under five item keys each time the stage is created.
		XMLManager.write_xml("item","item4", 1, this);
		XMLManager.write_xml("item","item15", 1, this);
		XMLManager.write_xml("item","item13", 1, this);
		XMLManager.write_xml("item","item14", 2, this);
		XMLManager.write_xml("item","item12", 2, this);
		// Must run here, because onResume uses sensorManager right after creation.
		initSensor();
	}

	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	public void onResume(){
		super.onResume();
		// Delay value 1 is SensorManager.SENSOR_DELAY_GAME; both sensors are registered on every
		// resume and dropped in onPause.
		sensorManager.registerListener(Stage56.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),1);
		sensorManager.registerListener(Stage56.this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),1);  
	}
	@Override
	public void onDestroy() {
		// Drops a pending stage change, so Stage57 is not started after this activity is
		// destroyed.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	public void onPause(){
		super.onPause();
		sensorManager.unregisterListener(Stage56.this);
	}

	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {

			// map the touch point onto the 640x960 virtual screen
			if(i<5){
				if(mRenderer.loaded==1){
					// For example, with offset 0 and mWidth 1080, a raw x of 540 maps to
					// 540/1080*640 = 320.
					x[i] = (((event.getX(i) - Global.mOffsetX)/Global.mWidth)*640);
					y[i] = (((event.getY(i) - Global.mOffsetY)/Global.mHeight)*960);
				}
			}

			// Every pointer in the event gets the same masked action; a down action handles only
			// the finger that just went down.
			int maskAction = action & MotionEvent.ACTION_MASK;
			switch (maskAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// For down events only the pointer given by getActionIndex is handled; the others
				// in the same event are skipped.
				if (i != event.getActionIndex()) break;
				switch (mRenderer.stage_state) {
				case 0:
					// The door occupies x 240-400, y 280-570 in the main view.
					if (y[i] > 280 && y[i] <= 570) {
						if (x[i] > 240 && x[i] <= 400) {
							if (mRenderer.opendoor == 0 && mRenderer.lock_state == 1) {
								mRenderer.opendoor = 1;
								Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
								// This break leaves the stage_state switch, so the item hit tests
								// below still run for this tap.
								break;
							} else if (mRenderer.opendoor == 1 && clearnow==0) {
								clearnow = 1;
								Assets.clear.start();
								if(clearstage<stageNum)
									XMLManager.write_xml("conf", "clearstage", stageNum, this);
								// The stage change waits 1000 ms, letting the clear sound start
								// first.
								handler.postDelayed(nextstage, 1000); 
							} else if (mRenderer.opendoor == 0) {
								Assets.sp
								.play(Assets.dondon, 1, 1, 0, 0, 1);
							}
						}
					}

					// A tap on the small region beside the piece opens view 2; the x<=512 bound
					// limits both piece hit tests to the left part of the screen.
					if (tap_check_fn(x[i],y[i],mRenderer.oyaji_pos+185,620,60,60)&&x[i]<=512) {
							Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
							mRenderer.stage_state = 2;
					} else if (tap_check_fn(x[i], y[i], mRenderer.oyaji_pos, 642,
							440, 128)&&x[i]<=512) {
						// Starts a drag, and the down x becomes the base for the first move delta.
						tapx[i] = x[i];
						if(mRenderer.selectitem == 4 || mRenderer.selectitem == 15) {
							taphold[i] = 1;
						} else {
							taphold[i] = 2;
						}
					}

					// Checked after the piece tests, so the same tap can still switch to view 1.
					if (tap_check_fn(x[i], y[i], 125, 425,200,200)) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 1;
					}

					break;
				case 1:
					// The box x 220-420, y 620-720 returns to the main view from either close-up
					// view.
					if (y[i] > 620 && y[i] <= 720) {
						if (x[i] > 220 && x[i] <= 420) {
							Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
							mRenderer.stage_state = 0;
						}
					}

					// Dials turn only while the door is closed. Each of the six regions moves its
					// counter through 0-11, so a tap at 11 wraps back to 0.
					if (mRenderer.opendoor == 0) {
						if (tap_check_fn(x[i], y[i], 320, 200, 120, 120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[0] < 11) {
								mRenderer.sw_cnt[0]++;
							} else {
								mRenderer.sw_cnt[0] = 0;
							}
						} else if (tap_check_fn(x[i], y[i], 460, 280, 120,
								120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[1] < 11) {
								mRenderer.sw_cnt[1]++;
							} else {
								mRenderer.sw_cnt[1] = 0;
							}
						} else if (tap_check_fn(x[i], y[i], 460, 440, 120,
								120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[2] < 11) {
								mRenderer.sw_cnt[2]++;
							} else {
								mRenderer.sw_cnt[2] = 0;
							}
						} else if (tap_check_fn(x[i], y[i], 320, 520, 120,
								120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[3] < 11) {
								mRenderer.sw_cnt[3]++;
							} else {
								mRenderer.sw_cnt[3] = 0;
							}
						} else if (tap_check_fn(x[i], y[i], 180, 440, 120,
								120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[4] < 11) {
								mRenderer.sw_cnt[4]++;
							} else {
								mRenderer.sw_cnt[4] = 0;
							}
						} else if (tap_check_fn(x[i], y[i], 180, 280, 120,
								120)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[5] < 11) {
								mRenderer.sw_cnt[5]++;
							} else {
								mRenderer.sw_cnt[5] = 0;
							}
						}
					}
					break;
				case 2:
					if (y[i] > 620 && y[i] <= 720) {
						if (x[i] > 220 && x[i] <= 420) {
							Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
							mRenderer.stage_state = 0;
						}
					}
					break;
				}
				// The item hit tests run for every handled down tap, in any view.
				selectitem(x[i], y[i], 4, mRenderer.item4,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 12, mRenderer.item12,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 13, mRenderer.item13,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 14, mRenderer.item14,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 15, mRenderer.item15,
						mRenderer.selectitem);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting a finger clears drag state and tells the renderer that movement has
				// stopped.
				soundallow[i]=0;
				taphold[i] = 0;
				tapx[i] = 0;
				mRenderer.move=0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (taphold[i] == 1||taphold[i] == 2) {
					if(soundallow[i]==0){
						// A squared horizontal distance above 10, roughly 3.2 virtual units,
						// counts as a real drag and plays the sound once per hold.
						if((x[i] - tapx[i])*(x[i] - tapx[i])>10){
							mRenderer.move = 1;
							if(taphold[i] == 1){
								Assets.sp.play(Assets.sakebi, 1, 1, 0, 0,
										1);
								soundallow[i]=1;
							}
							else if(taphold[i] == 2){
								Assets.sp.play(Assets.nnnun, 1, 1, 0, 0,
										1);
								soundallow[i]=1;
							}
						}
					}
					// Adds the distance since tapx; for example, pos 300 with tapx 200 and x 230
					// gives 330, which is then clamped to 60-580.
					mRenderer.oyaji_pos += x[i] - tapx[i];
					if (mRenderer.oyaji_pos <= 60)
						mRenderer.oyaji_pos = 60;
					else if (mRenderer.oyaji_pos >= 580)
						mRenderer.oyaji_pos = 580;
					// Rebasing tapx only while the finger stays on the piece means later moves add
					// just the new distance; off the piece, the old base stays.
					if (tap_check_fn(x[i], y[i], mRenderer.oyaji_pos, 642, 440,128))
						tapx[i] = x[i];
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// gravity keeps the last accelerometer reading, and magnetic-field events still reach the
		// block below and send it again.
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			gravity = event.values.clone();
		}
		if(gravity!=null){
			// Tablets pass the y axis; other devices pass the x axis.
			if (Global.tablet == 1)
				mRenderer.obj_move(gravity[1]);
			else
				mRenderer.obj_move(gravity[0]);
		}
	}

	/**
	 * Opens Stage57 and finishes this activity, so it leaves the back stack.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(), Stage57.class);
			startActivity(intent);
			finish();
		}
	};

}
