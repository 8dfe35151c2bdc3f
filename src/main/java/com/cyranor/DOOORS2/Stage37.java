/*
 * Runs stage 37 of the puzzle: builds a Stage37R renderer inside a GLSurfaceView and turns taps
 * into changes of that renderer's public state fields. Touches are mapped to a 640x960 logical
 * screen, then handled by stage_state: in state 0, taps toggle the light, cycle four panel
 * counters, open or knock on the door, or enter state 1; in state 1, a back area returns to state
 * 0. Once the door is open, a tap on it saves progress and posts nextstage, which opens Stage38
 * after one second. The sensor listener is registered in onResume and removed in onPause.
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

import com.cyranor.Renderer.Stage37R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage37 extends StageBase implements SensorEventListener {

	protected static final double RAD2DEG = 180 / Math.PI;

	private final Handler handler = new Handler();
	/**
	 * Set to 1 when the clear sequence starts, so that further taps on the open door cannot replay
	 * the clear sound or post nextstage a second time.
	 */
	private int clearnow = 0;
	private int stageNum = 37;
	private Stage37R mRenderer;
	/**
	 * Highest cleared stage, read once in onCreate; the clear step writes stageNum only when it is
	 * larger, so replaying an earlier stage never lowers saved progress.
	 */
	private int clearstage;
	GLSurfaceView mGLSurfaceView;

	// マルチタッチ用変数
	static final int MULTI_TOUCH_MAX = 5;
	/**
	 * Ten slots, but only indices below MULTI_TOUCH_MAX are refreshed, and only while the renderer
	 * reports loaded == 1; other slots keep their earlier values.
	 */
	private float[] x = new float[MULTI_TOUCH_MAX + 5];
	private float[] y = new float[MULTI_TOUCH_MAX + 5];

	SensorManager sensorManager;

	// 計算に使う変数を用意する
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];

	// 次のステージへ移動
	private final Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			// Posted with a delay from the clear step and cancelled in onDestroy; finish() closes
			// this stage so going back does not return to it.
			Intent intent = new Intent(getApplication(), Stage38.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage = XMLManager.read_xml("conf", "clearstage", this);

		// レンダラのインスタンスを生成
		mRenderer = new Stage37R(this);

		// GLSurfaceViewの生成
		GLSurfaceView view = new GLSurfaceView(this);
		// GLに渡すレンダラーを登録
		view.setRenderer(mRenderer);
		// アクティビティとしてレンダラを登録
		setContentView(view);

		Addisplay();
		Analytics(stageNum);

		Soundck.soundcheck(stageNum, this);

		// アイテムを初期化
		XMLManager.write_xml("item", "item4", 1, this);
		// Writes 1 for items 4, 6, 9, 11 and 12 on every creation, the same five items that
		// onTouchEvent passes to selectitem.
		XMLManager.write_xml("item", "item6", 1, this);
		XMLManager.write_xml("item", "item9", 1, this);
		XMLManager.write_xml("item", "item11", 1, this);
		XMLManager.write_xml("item", "item12", 1, this);

		// Must run in onCreate because onResume, which always follows it, uses sensorManager
		// without a null check.
		initSensor();// SensorManagerの生成
	}

	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// センサーの取得
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		// Removes a pending nextstage so that a clear posted less than a second before destruction
		// cannot start Stage38 afterwards.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this); // センサの後処理
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		// マルチタッチＩＤ判定
		int touchID = event.getAction();
		int touchCNT = event.getPointerCount(); // タッチ本数取得
		int tCNT = 0;
		for (; touchCNT > tCNT; tCNT++) {
			// マルチタッチのＩＤ配列に格納
			if (tCNT < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
				// Maps screen pixels to the 640-wide logical space; for example, with mOffsetX 0
				// and mWidth 1080, a touch at x 540 becomes 540 / 1080 * 640 = 320.
				x[tCNT] = (event.getX(tCNT) - Global.mOffsetX) / Global.mWidth * 640;
				y[tCNT] = (event.getY(tCNT) - Global.mOffsetY) / Global.mHeight * 960;
			}

			// The action is tested inside the pointer loop; a down event runs the tap logic only
			// for the finger that went down.
			switch (touchID & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (tCNT != event.getActionIndex()) break;

				switch (mRenderer.stage_state) {
				case 0:
					// The menu area and the door area react only while light_state is 0; the power
					// switch check further down works in either light state.
					if (tap_check_fn(x[tCNT], y[tCNT], 320, 640, 440, 160) && mRenderer.light_state == 0) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 1;
					} else if (y[tCNT] > 280 && y[tCNT] <= 570 && x[tCNT] > 240 && x[tCNT] <= 400 && mRenderer.light_state == 0) {
						// Door taps follow the door's state: a closed door with lock_state 1
						// opens, an open door clears the stage once, and a closed, locked door
						// plays the knock sound.
						if (mRenderer.opendoor == 0 && mRenderer.lock_state == 1) {
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
							// Leaves the stage_state switch, so this tap skips the power switch
							// and panel checks but still reaches the selectitem calls.
							break;
						} else if (mRenderer.opendoor == 1 && clearnow == 0) {
							// clear	
							clearnow=1;
							Assets.clear.start();
							if (clearstage < stageNum) {
								XMLManager.write_xml("conf", "clearstage", stageNum, this);
							}
							// The 1000 ms delay lets the clear sound start before nextstage
							// replaces this activity.
							handler.postDelayed(nextstage, 1000);
						} else if (mRenderer.opendoor == 0) {
							// 開かないときのサウンド
							Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
						}
					}
					// 電源スイッチ
					if (tap_check_fn(x[tCNT], y[tCNT], 20, 530, 100, 100)) {
						if (mRenderer.light_state == 0) {
							Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
							mRenderer.light_state = 1;
						} else  {
							Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
							mRenderer.light_state = 0;
							mRenderer.sw_alpha=-0.2f;
						}
					}
					// パネル操作処理
					if((mRenderer.opendoor==0)&&(mRenderer.light_state==0)){
						if (tap_check_fn(x[tCNT], y[tCNT], 120, 280, 140, 140)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							// Each counter steps through 0 to 7 and then wraps, so a fifth tap
							// from 4 gives 5 and a tap at 7 gives 0.
							if (mRenderer.sw_cnt[0] < 7) {
								mRenderer.sw_cnt[0]++;
							} else {
								mRenderer.sw_cnt[0] = 0;
							}
						}
						if (tap_check_fn(x[tCNT], y[tCNT], 120, 440, 140, 140)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[1] < 7) {
								mRenderer.sw_cnt[1]++;
							} else {
								mRenderer.sw_cnt[1] = 0;
							}
						}
						if (tap_check_fn(x[tCNT], y[tCNT], 520, 280, 140, 140)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[2] < 7) {
								mRenderer.sw_cnt[2]++;
							} else {
								mRenderer.sw_cnt[2] = 0;
							}
						}
						if (tap_check_fn(x[tCNT], y[tCNT], 520, 440, 140, 140)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.sw_cnt[3] < 7) {
								mRenderer.sw_cnt[3]++;
							} else {
								mRenderer.sw_cnt[3] = 0;
							}
						}
					}
					break;
				case 1:
					// Back area of state 1, 220 < x <= 420 and 620 < y <= 720 in logical units.
					if (y[tCNT] > 620 && y[tCNT] <= 720 && x[tCNT] > 220 && x[tCNT] <= 420) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 0;
					}
					break;
				}
				// Runs for every pointer-down in either stage_state, passing the tapped point,
				// each item's renderer value and the current selection.
				selectitem(x[tCNT], y[tCNT], 4, mRenderer.item4, mRenderer.selectitem);
				selectitem(x[tCNT], y[tCNT], 6, mRenderer.item6, mRenderer.selectitem);
				selectitem(x[tCNT], y[tCNT], 9, mRenderer.item9, mRenderer.selectitem);
				selectitem(x[tCNT], y[tCNT], 11, mRenderer.item11, mRenderer.selectitem);
				selectitem(x[tCNT], y[tCNT], 12, mRenderer.item12, mRenderer.selectitem);
				break;

			}
		}

		return true;

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Clones the array so that gravity does not keep a reference to event.values;
			// magnetic-field events are received but not stored.
			gravity = event.values.clone();
		}
		// On tablets, axes 0 and 1 are swapped after the copy, so gravity always holds phone-style
		// axes.
		if (Global.tablet==1 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float tmp=gravity[0];
			gravity[0]=gravity[1];
			gravity[1]=tmp;
		}
	}

}
