/*
 * Runs the next stage with the same structure: a GL view drawn by Stage59R, touches mapped into a
 * 640x960 layout, and the renderer's public fields holding the puzzle state. The door has two
 * locks, one per side view (stage_state 1 and 3). On each side a piece of item 4 or item 17 can
 * sit on one of 16 positions, and the lock is set only at position 5 on the left or 3 on the
 * right. Item 18, gained by using item 13 in the main view, fills water in view 2, which then
 * yields item 17.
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

import com.cyranor.Renderer.Stage59R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage59 extends StageBase implements SensorEventListener {
	/**
	 * Set on the first clearing tap, so the clear sound and nextstage post cannot repeat.
	 */
	private int clearnow = 0;
	private int stageNum = 59;

	private float[] x = new float[10],
			y = new float[10];

	private Stage59R mRenderer;
	GLSurfaceView mGLSurfaceView;
	static final int MULTI_TOUCH_MAX = 5;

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
		// Highest stage cleared so far; it is overwritten only when stageNum is larger.
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage59R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);

		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);

		// Fixed item values written on every creation, so each entry to the stage starts from the
		// same stored inventory.
		XMLManager.write_xml("item", "item4", 1, this );
		XMLManager.write_xml("item", "item16", 2, this );
		XMLManager.write_xml("item", "item13", 1, this );
		XMLManager.write_xml("item", "item12", 2, this );
		XMLManager.write_xml("item", "item14", 2, this );
		XMLManager.write_xml("item", "item17", 0, this );
		XMLManager.write_xml("item", "item18", 0, this );

		initSensor();
	}

	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both sensors are registered here and all registrations are removed in onPause.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		// Cancels a pending move to Stage60 if the activity is destroyed within the one-second
		// delay.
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
					// Scales into the 640x960 layout: with mOffsetY 0 and mHeight 1920, a touch at
					// y 960 becomes 960 / 1920 * 960 = 480.
					x[p] = (float)((event.getX(p) - Global.mOffsetX) / Global.mWidth * 640);
					y[p] = (float)((event.getY(p) - Global.mOffsetY) / Global.mHeight * 960);
				}
			}
			// Coordinates are refreshed for every pointer first; all later handling runs only for
			// the pointer the event reports, so a second finger landing is judged at its own
			// position.
			if (p != event.getActionIndex()) {
				continue;
			}
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:  // 2点目以降のタッチ
			case MotionEvent.ACTION_DOWN:
				switch (mRenderer.stage_state) {
				case 0:
					if ( y[p] > 280 && y[p] <= 570 && x[p] > 240 && x[p] <= 400 ) {
						// The door opens only with both locks set; the break leaves the
						// stage_state switch, so this tap cannot also clear the stage or press the
						// buttons below.
						if (mRenderer.opendoor == 0 && mRenderer.lock_state1 == 1 && mRenderer.lock_state2 == 1) {
							mRenderer.opendoor = 1;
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

					// The three view buttons are tested independently, so overlapping areas would
					// each take effect.
					if ( tap_check_fn(x[p],y[p] , 120, 380 , 120 , 120 ) ) {
						Assets.sp.play(Assets.sentaku ,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 1;
					}
					if ( tap_check_fn(x[p],y[p] , 320, 640, 240, 120 ) ) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 2;
					}
					if ( tap_check_fn(x[p],y[p] , 510, 380, 120, 120 ) ) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 3;
					}
					// Using item 13 on either side area trades it for item 18; the break keeps the
					// same tap from also matching the right-hand area.
					if ( tap_check_fn(x[p],y[p] , 60 ,600 , 120 , 200 ) &&
							mRenderer.selectitem == 13 ) {
								item_end(13);
							mRenderer.item18 = item_get_fn(18);
							break;
					}
					if ( tap_check_fn(x[p],y[p] , 580 ,600 , 120 , 200 ) &&
							mRenderer.selectitem == 13 ) {
								item_end(13);
							mRenderer.item18 = item_get_fn(18);
					}
					break;
				case 1:
					if (y[p] > 620 && y[p] <= 720 && x[p] > 220 && x[p] <= 420) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 0;
					}

					// Pieces can only be taken back while the door is closed. An item 4 piece is
					// checked first, and an item 17 piece only when no item 4 piece is on this
					// side. Taking one back clears lock_state1, and the break skips the placement
					// loop, so the same tap does not set the piece down again.
					if (mRenderer.opendoor == 0) {
						if (mRenderer.setnum4_left != 0) {
							if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[mRenderer.setnum4_left][0], mRenderer.obj_set_pos[mRenderer.setnum4_left][1], 100, 100)) {
								mRenderer.item4 = item_get_fn(4);
								mRenderer.setnum4_left = 0;
								mRenderer.lock_state1 = 0;
								break;
							}
						} else if (mRenderer.setnum17_left != 0) {
							if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[mRenderer.setnum17_left][0], mRenderer.obj_set_pos[mRenderer.setnum17_left][1], 100, 100)) {
								mRenderer.item17 = item_get_fn(17);
								mRenderer.setnum17_left = 0;
								mRenderer.lock_state1 = 0;
								break;
							}
						}
					}

					// Tries positions 1 to 16 in order and stops at the first hit. A piece is
					// placed only when the other item has none on this side; for example, item 4
					// at position 5 sets lock_state1, while position 7 leaves the lock open.
					for(int i=1;i<=16;i++) {
						if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[i][0], mRenderer.obj_set_pos[i][1], 100, 100) &&
								mRenderer.selectitem == 4 && mRenderer.setnum17_left == 0) {
							Assets.sp.play(Assets.tap_f, 1f, 1, 0, 0, 1.0f);
							mRenderer.setnum4_left = i;
							item_end(4);
							if (i == 5) {
								mRenderer.lock_state1 = 1;
							}
							break;
						}
						else if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[i][0], mRenderer.obj_set_pos[i][1], 100, 100) &&
								mRenderer.selectitem == 17 && mRenderer.setnum4_left == 0) {
							Assets.sp.play(Assets.tap_f, 1f, 1, 0, 0, 1.0f);
							mRenderer.setnum17_left = i;
							item_end(17);
							if (i == 5) {
								mRenderer.lock_state1 = 1;
							}
							break;
						}
					}
					break;
				case 2:
					if (y[p] > 620 && y[p] <= 720 && x[p] > 220 && x[p] <= 420 ) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 0;
					}

					// Using item 18 here sets water_state; the break keeps this tap from also
					// taking item 17.
					if ( tap_check_fn(x[p],y[p] , 320, 360, 240, 220) &&
							mRenderer.selectitem == 18 ) {
						Assets.sp.play(Assets.waterin,1f ,1 ,0, 0, 1.0f);
						mRenderer.water_state = 1;
						item_end(18);
						break;
					}
					if ( tap_check_fn(x[p],y[p] , 320, 390 , 160 , 140 ) &&
							mRenderer.water_state == 1 ) {
						// Item 17 is granted only while item17 is 0, so repeated taps on the
						// filled area do not grant it again.
						if (mRenderer.item17 == 0)
						mRenderer.item17 = item_get_fn(17);
					}
					break;
				case 3:
					if (y[p] > 620 && y[p] <= 720 && x[p] > 220 && x[p] <= 420) {
						Assets.sp.play(Assets.sentaku,1f ,1 ,0, 0, 1.0f);
						mRenderer.stage_state = 0;
					}

					// Same take-back rules as the left view, clearing lock_state2 instead.
					if (mRenderer.opendoor == 0) {
						if (mRenderer.setnum4_right != 0) {
							if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[mRenderer.setnum4_right][0], mRenderer.obj_set_pos[mRenderer.setnum4_right][1], 100, 100)) {
								mRenderer.item4 = item_get_fn(4);
								mRenderer.setnum4_right = 0;
								mRenderer.lock_state2 = 0;
								break;
							}
						} else if (mRenderer.setnum17_right != 0) {
							if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[mRenderer.setnum17_right][0], mRenderer.obj_set_pos[mRenderer.setnum17_right][1], 100, 100)) {
								mRenderer.item17 = item_get_fn(17);
								mRenderer.setnum17_right = 0;
								mRenderer.lock_state2 = 0;
								break;
							}
						}
					}

					// Right-side placement works like the left, but only position 3 sets
					// lock_state2.
					for(int i=1;i<=16;i++) {
						if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[i][0], mRenderer.obj_set_pos[i][1], 100, 100) &&
								mRenderer.selectitem == 4 && mRenderer.setnum17_right == 0) {
							Assets.sp.play(Assets.tap_f, 1f, 1, 0, 0, 1.0f);
							mRenderer.setnum4_right = i;
							item_end(4);
							if (i == 3) {
								mRenderer.lock_state2 = 1;
							}
							break;
						}
						else if (tap_check_fn(x[p], y[p], mRenderer.obj_set_pos[i][0], mRenderer.obj_set_pos[i][1], 100, 100) &&
								mRenderer.selectitem == 17 && mRenderer.setnum4_right == 0) {
							Assets.sp.play(Assets.tap_f, 1f, 1, 0, 0, 1.0f);
							mRenderer.setnum17_right = i;
							item_end(17);
							if (i == 3) {
								mRenderer.lock_state2 = 1;
							}
							break;
						}
					}
					break;
				default:
				}
				// Item selection runs after the view logic, so the placements and uses above are
				// judged against the item selected before this tap.
				selectitem(x[p], y[p], 4, mRenderer.item4, mRenderer.selectitem);
				selectitem(x[p], y[p], 12, mRenderer.item12, mRenderer.selectitem);
				selectitem(x[p], y[p], 13, mRenderer.item13, mRenderer.selectitem);
				selectitem(x[p], y[p], 14, mRenderer.item14, mRenderer.selectitem);
				selectitem(x[p], y[p], 16, mRenderer.item16, mRenderer.selectitem);
				selectitem(x[p], y[p], 17, mRenderer.item17, mRenderer.selectitem);
				selectitem(x[p], y[p], 18, mRenderer.item18, mRenderer.selectitem);

				break;
			}
		}
		return true;
	}

	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable () {
		@Override
		public void run() {
			// Started one second after the clearing tap; finish() closes this stage, so Back does
			// not return to it.
			Intent intent = new Intent(getApplication(), Stage60.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Only accelerometer events replace gravity; magnetic-field events leave it unchanged.
			gravity = event.values.clone();
		}
		if (gravity != null){
			if ( Global.tablet == 1) {
			}
			else {
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
