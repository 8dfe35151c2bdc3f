/*
 * Runs one puzzle stage as an activity: a GL view drawn by Stage58R, touches mapped into a 640x960
 * layout, and accelerometer readings passed to the renderer's obj_move. Touch handling reads and
 * changes the renderer's public fields (stage_state, left_state, opendoor, hit_cnt and others), so
 * the renderer holds the shared puzzle state. Once the door is unlocked, a tap opens it. The next
 * door tap plays the clear sound, records progress in the conf store and posts nextstage, which
 * starts Stage59 one second later.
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

import com.cyranor.Renderer.Stage58R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage58 extends StageBase implements SensorEventListener {
	/**
	 * Set to 1 on the first clearing tap, so later taps on the open door cannot replay the clear
	 * sound or post nextstage again.
	 */
	private int clearnow = 0;
	private int stageNum = 58;

	/**
	 * Touch positions per pointer index in the 640x960 layout; only the first MULTI_TOUCH_MAX
	 * slots are ever written, so higher pointers keep whatever was stored before (0 at start).
	 */
	private float[] x = new float[10],
			y = new float[10];
	/**
	 * Records which pairing armed the two-finger drag: 1 when pointer 0 is on the region at
	 * 360-doorposition and pointer 1 on 360+doorposition, 2 for the swapped pairing, 0 when no
	 * drag is armed.
	 */
	private int hold = 0;
	/**
	 * Start y of the drag; 0 means not yet recorded, so a start at exactly y 0 would be captured
	 * again on the next move.
	 */
	private float tapy = 0;

	private Stage58R mRenderer;
	GLSurfaceView mGLSurfaceView;
	static final int MULTI_TOUCH_MAX = 5;
	/**
	 * Becomes 1 when the drag opens the door and is never reset, so the open sound and open = 1
	 * happen once per activity.
	 */
	private int soundallow = 0;
	private int clearstage;
	SensorManager sensorManager;
	float[] rotationMatrix = new float[9];
	float gravity[] = new float[3];
	float geomagnetic[] = new float[3];
	float attitude[] = new float[3];
	protected static final double RAD2DEG = 180 / Math.PI;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Highest stage cleared so far; it is compared with stageNum on clearing, so the stored
		// progress is only ever raised.
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage58R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);

		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);

 		// Writes fixed values for these item keys on every creation, so the stored inventory
 		// starts from the same state each time the stage is entered.
 		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item15",1, this);
		XMLManager.write_xml("item", "item13", 1, this);
		XMLManager.write_xml("item", "item14", 2, this);
		XMLManager.write_xml("item", "item12", 2, this);
		XMLManager.write_xml("item", "item16", 0, this);

		initSensor();
	}

	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for both accelerometer and magnetic field; onPause removes every registration
		// for this listener, so readings stop while the activity is paused.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		// Drops a pending nextstage post, so a stage cleared less than a second before leaving
		// does not start Stage59 after this activity is gone.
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
		final int pCount = event.getPointerCount();  // マルチタッチ

		for (int p=0; p<pCount; p++) {
			// 座標
			if (p < MULTI_TOUCH_MAX) {
				if (mRenderer.loaded == 1) {
					// Maps raw pixels into the 640x960 layout: with mOffsetX 0 and mWidth 1080, a
					// touch at x 540 becomes 540 / 1080 * 640 = 320. Nothing is updated until the
					// renderer reports loaded == 1.
					x[p] = (float)((event.getX(p) - Global.mOffsetX) / Global.mWidth * 640);
					y[p] = (float)((event.getY(p) - Global.mOffsetY) / Global.mHeight * 960);
				}
			}
			// The masked action is checked inside the pointer loop; a DOWN event runs the tap
			// logic only for the pointer that went down.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:  // 2点目以降のタッチ
			case MotionEvent.ACTION_DOWN:
				if (p != event.getActionIndex()) break;
				switch (mRenderer.stage_state) {
				case 0:
					if ( y[p] > 280 && y[p] <= 570 && x[p] > 240 && x[p] <= 400 ) {
						// Unlocks only when all three hit_cnt entries are 1; the break leaves the
						// stage_state switch, so the same tap cannot also count as the clearing
						// tap or press the view buttons below.
						if (mRenderer.opendoor == 0 && mRenderer.hit_cnt[0] == 1 && mRenderer.hit_cnt[1] == 1 && mRenderer.hit_cnt[2] == 1) {
							mRenderer.opendoor = 1;
							item_end(16);
							Assets.sp.play(Assets.kacya,1f ,1 ,0, 0, 1.0f);
							break;
						}
						else if (mRenderer.opendoor == 1 && clearnow == 0) {
							clearnow = 1;
							Assets.clear.start();
							if ( clearstage < stageNum ) {
								XMLManager.write_xml("conf", "clearstage", stageNum, this);
							}
							handler.postDelayed(nextstage, 1000);
						}
						else if (mRenderer.opendoor == 0) {
							Assets.sp.play(Assets.dondon,1f ,1 ,0, 0, 1.0f);
						}
					}

					// With item 16 selected, the left area becomes three buttons: raise houdai_cnt
					// up to 18, lower it down to 0, and fire. They are ignored while fire or
					// btn_now is non-zero.
					if (mRenderer.selectitem == 16) {
						if (mRenderer.fire == 0 && mRenderer.btn_now == 0) {
							if ( tap_check_fn(x[p],y[p], 120 , 390 ,100,100) ) {
								Assets.sp.play(Assets.puni ,1f ,1 ,0, 0, 1.0f);
								if (mRenderer.houdai_cnt < 18)
									mRenderer.houdai_cnt++;
								mRenderer.btn_now = 1;
							}
							else if ( tap_check_fn(x[p],y[p], 120 , 490 ,100,100) ) {
								Assets.sp.play(Assets.puni ,1f ,1 ,0, 0, 1.0f);
								if (mRenderer.houdai_cnt > 0)
									mRenderer.houdai_cnt--;
								mRenderer.btn_now = 2;
							}
							else if ( tap_check_fn(x[p],y[p], 120 , 596 ,100,100) ) {
								Assets.sp.play(Assets.machinegun ,1f ,1 ,0, 0, 1.0f);
								mRenderer.btn_now = 3;
								mRenderer.fire = 1;
							}
						}
					} else {
						if ( tap_check_fn(x[p],y[p] , 120, 380 , 160 , 160 ) ) {
							Assets.sp.play(Assets.sentaku ,1f ,1 ,0, 0, 1.0f);
							mRenderer.stage_state = 1;
						}
					}

					if ( tap_check_fn(x[p],y[p] , 520, 380, 160, 160) ) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 2;
					}

					break;
				case 1:
					if (y[p] > 620 && y[p] <= 720 && x[p] > 220 && x[p] <= 420) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 0;
					}

					switch (mRenderer.left_state) {
					case 0:
						if (mRenderer.selectitem == 15 && tap_check_fn(x[p],y[p] , 500, 180 , 80 , 80 ) ) {
							Assets.sp.play(Assets.gakoon,1f ,1 ,0, 0, 1.0f);
							mRenderer.left_state = 1;
							item_end(15);
						}
						break;
					case 1:
						// Arms the drag only with two pointers down, each on one of the two
						// regions above and below 360 by doorposition; because this branch runs
						// only for the pointer that went down, the check happens when the second
						// finger lands.
						if ( pCount > 1 && tap_check_fn(x[0],y[0] , 320 ,360 -mRenderer.doorposition, 240, 140) &&
								tap_check_fn(x[1],y[1] , 320 ,360 +mRenderer.doorposition, 240, 140) )
							hold = 1;
						else if ( pCount > 1 && tap_check_fn(x[0],y[0],320, 360 +mRenderer.doorposition, 240, 140) &&
								tap_check_fn(x[1],y[1],320, 360 -mRenderer.doorposition,240,140) )
							hold = 2;
						break;
					case 2:
						if ( tap_check_fn(x[p],y[p],320,400,120, 200) ) {
							if (mRenderer.item16 == 0) {
								mRenderer.item16 = item_get_fn(16);
								mRenderer.left_state = 3;
							}
						}
						break;
					default:
					}
					break;
				case 2:
					if (y[p] > 620 && y[p] <= 720 && x[p] > 220 && x[p] <= 420 ) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 0;
					}

					break;
				default:
				}
				// Item selection is checked after the view logic, so the tap above was judged
				// against the item selected before this event.
				selectitem(x[p], y[p], 4, mRenderer.item4, mRenderer.selectitem);
				selectitem(x[p], y[p], 12, mRenderer.item12, mRenderer.selectitem);
				selectitem(x[p], y[p], 13, mRenderer.item13, mRenderer.selectitem);
				selectitem(x[p], y[p], 14, mRenderer.item14, mRenderer.selectitem);
				selectitem(x[p], y[p], 15, mRenderer.item15, mRenderer.selectitem);
				selectitem(x[p], y[p], 16, mRenderer.item16, mRenderer.selectitem);

				break;

			case MotionEvent.ACTION_MOVE:
				if (mRenderer.left_state == 1) {
					if (mRenderer.open == 0) {
						if (hold == 1) {
							if (tapy == 0) {
								tapy = y[0];
							}
							// Compares squared vertical travel with 3600, i.e. more than 60 units:
							// from tapy 400, y 461 gives 61 * 61 = 3721 and opens the door, while
							// y 459 does not.
							if (soundallow == 0 && ((y[0] - tapy) * (y[0] - tapy)) > 3600) {
								Assets.gaa.start();
								soundallow = 1;
								mRenderer.open = 1;
							}
						}
						else if (hold == 2) {
							if (tapy == 0) {
								tapy = y[1];
							}
							if (soundallow == 0 && ((y[1] - tapy) * (y[1] - tapy)) > 3600) {
								Assets.gaa.start();
								soundallow = 1;
								mRenderer.open = 1;
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting any finger disarms the drag and clears the start point, so both fingers
				// must land again to re-arm it.
				hold = 0;
				tapy = 0;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				hold = 0;
				tapy = 0;
				break;
			}
		}
		return true;
	}

	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable () {
		@Override
		public void run() {
			Intent intent = new Intent(getApplication(), Stage59.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Only accelerometer events refresh gravity; magnetic-field events still reach the
			// code below and pass the last accelerometer vector to obj_move again.
			gravity = event.values.clone();
		}
		if (gravity != null){
			// Tablets feed values[1] and other devices values[0] to obj_move as the tilt axis.
			if ( Global.tablet == 1) {
				mRenderer.obj_move(gravity[1]);
			}
			else {
				mRenderer.obj_move(gravity[0]);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
