/*
 * Runs stage 38: a Stage38R renderer drawn by a GLSurfaceView, with taps handled by stage_state (0
 * is the door view, 1 the left lock, 2 the right lock). The looping haguruma sound plays while
 * haguruma_state is 0. It starts in onCreate, resumes in onResume and onRestart, and pauses in
 * onPause and onStop. Placing selected item 9 sets that state to 1 and releases the player. The
 * left lock opens when its dial counter reaches 3, and the right lock when right_sw_fn finds one
 * of two counter patterns. A door tap with lock_state 1 saves progress and posts nextstage to
 * Stage39.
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

import com.cyranor.Renderer.Stage38R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage38 extends StageBase implements SensorEventListener {

	protected static final double RAD2DEG = 180 / Math.PI;

	private final Handler handler = new Handler();
	/**
	 * Becomes 1 when the clear starts, so repeated door taps cannot post nextstage again.
	 */
	private int clearnow = 0;
	private int stageNum = 38;
	private Stage38R mRenderer;
	private int clearstage;
	GLSurfaceView mGLSurfaceView;

	// マルチタッチ用変数
	static final int MULTI_TOUCH_MAX = 5;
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
			// Opens Stage39 and finishes this stage; onDestroy removes it if it is still pending.
			Intent intent = new Intent(getApplication(), Stage39.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage = XMLManager.read_xml("conf", "clearstage", this);

		// レンダラのインスタンスを生成
		mRenderer = new Stage38R(this);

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
		XMLManager.write_xml("item", "item6", 1, this);
		XMLManager.write_xml("item", "item9", 1, this);
		XMLManager.write_xml("item", "item11", 1, this);
		XMLManager.write_xml("item", "item12", 1, this);

		initSensor();// SensorManagerの生成

		// ハグルマの音ループを設定
		Assets.haguruma.setLooping(true);
		Assets.haguruma.start();

	}

	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// センサーの取得
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		// The haguruma_state gate matters because the player is released once the gear is placed,
		// and it must not be started again after that.
		if (mRenderer.haguruma_state==0){
			Assets.haguruma.start();
		}
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		if (mRenderer.haguruma_state==0){
		Assets.haguruma.start();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this); // センサの後処理
		// The same gate as onResume; onStop repeats the pause for the case where onPause has
		// already run.
		if (mRenderer.haguruma_state==0){
			Assets.haguruma.pause();
			}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mRenderer.haguruma_state==0){
			Assets.haguruma.pause();
			}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// マルチタッチＩＤ判定
		int touchID = event.getAction();
		int touchCNT = event.getPointerCount(); // タッチ本数取得
		int tCNT = 0;
		for (; touchCNT > tCNT; tCNT++) {
			// マルチタッチのＩＤ配列に格納
			if (tCNT < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
				x[tCNT] = (event.getX(tCNT) - Global.mOffsetX) / Global.mWidth * 640;
				y[tCNT] = (event.getY(tCNT) - Global.mOffsetY) / Global.mHeight * 960;
			}

		switch (touchID & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Inside the pointer loop, only the pointer whose index is the action index is
			// handled, so a second finger going down does not re-trigger taps for fingers already
			// on the screen.
			if (tCNT != event.getActionIndex()) break;

			switch (mRenderer.stage_state) {
				case 0:
					// With the gear in place, taps on the two lock boxes and the door are handled
					// here, and the break skips the gear placement below; before that, only gear
					// placement is possible in this state.
					if (mRenderer.haguruma_state == 1) {
						
					if (tap_check_fn(x[tCNT], y[tCNT], 120, 368, 120, 120)) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0,1);
						mRenderer.stage_state = 1;
					}else if (tap_check_fn(x[tCNT], y[tCNT], 520, 368, 120, 120)) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0,1);
						mRenderer.stage_state = 2;
					}else if (y[tCNT] > 280 && y[tCNT] <= 570 && x[tCNT] > 240 && x[tCNT] <= 400) {
						// lock_state is read from the renderer; when it is 1, a tap on the closed
						// door clears the stage directly, with no separate opening step.
						if (mRenderer.opendoor == 0 && mRenderer.lock_state == 1 && clearnow == 0) {
							clearnow=1;
							Assets.clear.start();
							if (clearstage < stageNum) {
								XMLManager.write_xml("conf", "clearstage", stageNum, this);
							}
							handler.postDelayed(nextstage, 1000);
						}else if (mRenderer.opendoor ==0 && mRenderer.door_state==0 && ( mRenderer.lock_state_left==0 || mRenderer.lock_state_right==0 )) {
							Assets.sp.play(Assets.shakin, 1, 1, 0, 0, 1);
							mRenderer.door_state = 1;
						}
					}
						break;
					}
					
					//　ハグルマ処理
					if (tap_check_fn(x[tCNT], y[tCNT], 60, 600, 200, 200) && mRenderer.selectitem == 9)  {
						Assets.sp.play(Assets.gakoon, 1, 1, 0, 0, 1);
						mRenderer.haguruma_state=1;
						item_end(9);
						Assets.haguruma.stop();
						Assets.haguruma.release();
					}
					
					break;

				case 1:
					// 左側カギ
					if (tap_check_fn(x[tCNT], y[tCNT], 320, 200, 100, 100) && mRenderer.left_open_state == 0) {
						// ふた開く音
						Assets.sp.play(Assets.bosu, 1, 1, 0, 0, 1);
						mRenderer.left_open_state = 1;
					} else if (mRenderer.left_open_state == 1 && ( mRenderer.lock_state_left==0 || mRenderer.lock_state_right==0 )) {
						if (tap_check_fn(x[tCNT], y[tCNT], 320, 360, 300, 300)) {
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if (mRenderer.left_sw_cnt < 3) {
								mRenderer.left_sw_cnt++;
							} else {
								mRenderer.left_sw_cnt = 0;
							}
							// The counter cycles 0 to 3, and only 3 holds the lock; for example, a
							// tap from 2 to 3 sets lock_state_left with a click, and the next tap
							// wraps to 0 and clears it.
							if(mRenderer.left_sw_cnt==3){
								if(mRenderer.lock_state_left==0){
									Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
									mRenderer.lock_state_left=1;
								}
							}else{
								mRenderer.lock_state_left=0;
							}
						}
					}
					// Going back also closes the lid, so the next visit must tap the lid open
					// again.
					if (y[tCNT] > 620 && y[tCNT] <= 720 && x[tCNT] > 220 && x[tCNT] <= 420) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0,1);
						mRenderer.stage_state = 0;
						mRenderer.left_open_state=0;
					}
					break;
				case 2:
					// 右側カギ
					if (tap_check_fn(x[tCNT], y[tCNT], 320, 200, 100, 100) && mRenderer.right_open_state == 0) {
						// ふた開く音
						Assets.sp.play(Assets.bosu, 1, 1, 0, 0, 1);
						mRenderer.right_open_state = 1;
					} else if (mRenderer.right_open_state == 1 &&  (mRenderer.lock_state_left==0 || mRenderer.lock_state_right==0 )) {
					if (tap_check_fn(x[tCNT], y[tCNT], 266, 266, 108, 108)) {
						right_sw_fn(0);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 212, 360, 108, 108)) {
						right_sw_fn(1);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 428, 360, 108, 108)) {
						right_sw_fn(2);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 374, 454, 108, 108)) {
						right_sw_fn(3);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 266, 454, 108, 108)) {
						right_sw_fn(4);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 374, 266, 108, 108)) {
						right_sw_fn(5);
					}
					if (tap_check_fn(x[tCNT], y[tCNT], 320, 360, 108, 108)) {
						right_sw_fn(6);
					}
					}
					if (y[tCNT] > 620 && y[tCNT] <= 720 && x[tCNT] > 220 && x[tCNT] <= 420) {
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0,1);
						mRenderer.stage_state = 0;
						mRenderer.right_open_state=0;
					}
					break;
			}
			selectitem(x[tCNT], y[tCNT], 4, mRenderer.item4, mRenderer.selectitem);
			selectitem(x[tCNT], y[tCNT], 6, mRenderer.item6, mRenderer.selectitem);
			selectitem(x[tCNT], y[tCNT], 9, mRenderer.item9, mRenderer.selectitem);
			selectitem(x[tCNT], y[tCNT], 11, mRenderer.item11, mRenderer.selectitem);
			selectitem(x[tCNT], y[tCNT], 12, mRenderer.item12, mRenderer.selectitem);
			break;

		}
	}//マルチタッチ
		return true;
}

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Copies the accelerometer values and, on tablets, swaps axes 0 and 1; magnetic-field
			// readings are not kept.
			gravity = event.values.clone();
		}
		if (Global.tablet==1 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float tmp=gravity[0];
			gravity[0]=gravity[1];
			gravity[1]=tmp;
		}
	}
	
	
	/**
	 * Steps one of the seven right-lock counters, then checks the whole counter set, so the lock
	 * always matches the current counters: it is set, with a single click, on a matching pattern
	 * and cleared on any other.
	 */
	public void right_sw_fn(int flg) {
		Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
		// Counters cycle 0 to 5, six values each, and wrap to 0 after 5.
		if (mRenderer.right_sw_cnt[flg] < 5) {
			mRenderer.right_sw_cnt[flg]++;
		} else {
			mRenderer.right_sw_cnt[flg] = 0;
		}

		// 二通りの組み合わせのどちらかで右側カギが開く
		if (mRenderer.right_sw_cnt[1] == 1) {
			if (mRenderer.right_sw_cnt[2] == 1) {
				if (mRenderer.right_sw_cnt[4] == 0) {
					if (mRenderer.right_sw_cnt[5] == 0) {
						if (mRenderer.right_sw_cnt[6] == 2
								|| mRenderer.right_sw_cnt[6] == 5) {
							if(mRenderer.lock_state_right==0){
								Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
								mRenderer.lock_state_right=1;
							}
						} else {
							mRenderer.lock_state_right = 0;
						}
					} else {
						mRenderer.lock_state_right = 0;
					}
				} else {
					mRenderer.lock_state_right = 0;
				}
			} else {
				mRenderer.lock_state_right = 0;
			}
		} else if (mRenderer.right_sw_cnt[0] == 5) {
			if (mRenderer.right_sw_cnt[1] == 3) {
				if (mRenderer.right_sw_cnt[2] == 3) {
					if (mRenderer.right_sw_cnt[3] == 5) {
						if (mRenderer.right_sw_cnt[4] == 1) {
							if (mRenderer.right_sw_cnt[5] == 1) {
								if (mRenderer.right_sw_cnt[6] == 2
										|| mRenderer.right_sw_cnt[6] == 5) {
									if(mRenderer.lock_state_right==0){
										Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
									mRenderer.lock_state_right=1;
									}
								} else {
									mRenderer.lock_state_right = 0;
								}
							} else {
								mRenderer.lock_state_right = 0;
							}
						} else {
							mRenderer.lock_state_right = 0;
						}
					} else {
						mRenderer.lock_state_right = 0;
					}
				} else {
					mRenderer.lock_state_right = 0;
				}
			} else {
				mRenderer.lock_state_right = 0;
			}
		} else {
			mRenderer.lock_state_right = 0;
		}
	}


	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
}
