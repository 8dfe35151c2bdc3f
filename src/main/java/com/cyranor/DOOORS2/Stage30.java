/*
 * Runs stage 30: it draws the scene through a Stage30R renderer, writes 1 to five item keys, keeps
 * the latest accelerometer reading and handles taps on a panel, nine toggle switches, the door and
 * the item slots. While the renderer's stage_state is 0, door taps work and a tap on the panel
 * area moves stage_state to 1. From then on the switches toggle and door taps are ignored, since
 * nothing in this activity sets stage_state back to 0. The door opens when the renderer's
 * lock_state is 1, and a later tap saves progress and posts the switch to Stage31.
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

import com.cyranor.Renderer.Stage30R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage30 extends StageBase implements SensorEventListener{
	
	SensorManager sensorManager;
	
	private Stage30R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	private final Handler handler = new Handler();
	/**
	 * Makes the clear step run once, even if the door is tapped again.
	 */
	private int clearnow = 0;
	/**
	 * Stored highest cleared stage, compared with stageNum before writing.
	 */
	private int clearstage;
	private int stageNum = 30;

	// タッチ関係
	static final int MULTI_TOUCH_MAX = 5;

	/**
	 * Per-pointer positions in the 640x960 grid, filled only while the renderer is loaded.
	 */
	private float[] x = new float[10];
	private float[] y = new float[10];

	/**
	 * Switch centres as x and a y offset from the renderer's base_pos, in three rows of three with
	 * index = row * 3 + column. Example: index 4 is at x 320 and y base_pos - 240.
	 */
	private float[][] sw_pos = {
			{220,-340},
			{320,-340},
			{420,-340},
			{220,-240},
			{320,-240},
			{420,-240},
			{220,-140},
			{320,-140},
			{420,-140},
	};
	/** 座標回転角度保存用 */
	float[] rotationMatrix = new float[9];
	/** x,y,zの重力加速度 */
	float[] gravity = new float[3];
	/** 地磁気 x,y,z */
	float[] geomagnetic = new float[3];
	/** （回転行列の要素を使って）算出した端末の姿勢角を入れる配列（単位：radian） */
	float[] attitude = new float[3];
	/** ラジアン→度変換用 */
	protected static final double RAD2DEG = 180 / Math.PI;
	
	// 次のステージへ
	private final Runnable nextstage = new Runnable() {
	public void run() {
			// Starts Stage31 and finishes this activity.
			Intent intent = new Intent(getApplication(), Stage31.class);
			startActivity(intent);
			finish();
	}
	};
	
	
	/**
	 * 初期処理
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		clearstage = XMLManager.read_xml("conf", "clearstage", this);

		// GLSurfaceViewの生成
		mRenderer = new Stage30R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		// RendererをGLSurfaceViewに設定
		view.setRenderer(mRenderer);
		// アクティビティの画面をGLSurfaceViewに変更
		setContentView(view);
		//広告表示
		Addisplay();
		//解析
		Analytics(stageNum);
		
		//BGMチェック
		Soundck.soundcheck(stageNum, this);
		
		// Writes 1 under the five item keys that selectitem checks.
		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item6", 1, this);
		XMLManager.write_xml("item", "item9", 1, this);
		XMLManager.write_xml("item", "item10", 1, this);
		XMLManager.write_xml("item", "item11", 1, this);

		// センサーの初期化
		initSensor();
	}
	
	/** センサーの初期化 */
	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}

	/** センサリスナー登録 */
	@Override
	public void onResume() {
		super.onResume();
		// Magnetic events reach onSensorChanged too, but both branches there act only on
		// accelerometer events.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		// 磁気センサーのリスナー登録
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);

	}

	/** センサリスナー解除 */
	@Override
	public void onDestroy() {
		// Stops a pending switch from starting Stage31 after destruction.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	/**
	 * タッチスクリーンを押したときの処理
	 **/
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// 押したときの情報を独自に判定する処理
		final int action = e.getAction();

		final int count = e.getPointerCount();
		final int id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// Action Move イベントではすべての指が変更される
		for (int i = 0; i < count; i++) {
			// 配列管理のため指の最大値を処理
			if (i < MULTI_TOUCH_MAX) {
				// 端末のサイズに依存しない値にするように補正値を入れている
				if (mRenderer.loaded == 1) {
					// Example: a 1280 px tall view with offset 0 maps a touch at 640 px to 640 /
					// 1280 * 960 = 480.
					x[i] = (e.getX(i) - Global.mOffsetX) / Global.mWidth
							* 640;
					y[i] = (e.getY(i) - Global.mOffsetY) / Global.mHeight
							* 960;
				}
			}
			// 何を押したか判定する処理
			// 処理に関係ないイベントは捨てる
			switch (action & MotionEvent.ACTION_MASK) {
			// 最初の指が押されたときに発生するイベント
			case MotionEvent.ACTION_DOWN:
				Log.i("tag", "Touch Down count=" + count + ", id=" + id);

				// Door taps count only while stage_state is 0.
				if(y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 && mRenderer.stage_state == 0){
					// Opening depends on lock_state, which this activity never sets; it reads the
					// value from the renderer.
					if(mRenderer.opendoor == 0 &&  mRenderer.lock_state == 1){
						mRenderer.opendoor = 1;
						Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					}else if(mRenderer.opendoor == 1 && clearnow == 0){
						clearnow = 1;
						Assets.clear.start();

						if (clearstage < stageNum){
							XMLManager.write_xml("conf", "clearstage",
									stageNum, this);

						}
						handler.postDelayed(nextstage, 1000);
					}else if(mRenderer.opendoor == 0 || mRenderer.opendoor == 1){
						Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
					}
				}

				// Each of the nine 100x100 areas is tested. Toggling flips sw_state between 0 and
				// 1, and any other value is left unchanged.
				if(mRenderer.opendoor == 0 && mRenderer.stage_state != 0){
					for(int sw_cnt = 0;sw_cnt < 9;sw_cnt++){
						if(tap_check_fn(x[i], y[i], sw_pos[sw_cnt][0], mRenderer.base_pos + sw_pos[sw_cnt][1], 100, 100) == true){
							if(mRenderer.sw_state[sw_cnt] == 0){
								Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
								mRenderer.sw_state[sw_cnt] = 1;
							}else if(mRenderer.sw_state[sw_cnt] == 1){
								Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
								mRenderer.sw_state[sw_cnt] = 0;
							}
						}
						Log.d("タップ！","sw_state["+sw_cnt + "]:" + mRenderer.sw_state[sw_cnt]);
					}
				}
				
				// This check runs after the switch loop, so the tap that sets stage_state to 1
				// cannot also toggle a switch in the same event.
				if(mRenderer.stage_state == 0){
					if(tap_check_fn(x[i], y[i], 320, 630, 460, 180) == true){
						Assets.sp.play(Assets.poin, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 1;
					}
				}
				
				selectitem(x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem);
				selectitem(x[i], y[i], 6, mRenderer.item6, mRenderer.selectitem);
				selectitem(x[i], y[i], 9, mRenderer.item9, mRenderer.selectitem);
				selectitem(x[i], y[i], 10, mRenderer.item10,mRenderer.selectitem);
				selectitem(x[i], y[i], 11, mRenderer.item11,mRenderer.selectitem);

				break;
			}

		}

		// 処理を行ったことを報告する。
		return true;
	}
	
	/** センサの値取得時に起動 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		/** 加速度センサーの値取得 */
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The accelerometer values are copied, so the tablet swap below changes only this
			// copy.
			gravity = event.values.clone();
		}
		
		/** タブレット端末の場合はgravityを入れ替え */
		if(Global.tablet == 1 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			float tmp = gravity[0];
			gravity[0] = gravity[1];
			gravity[1] = tmp;
		}
	}

	/** センサーリスナー精度変化時のメソッド */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
