/*
 * Runs stage 29: it draws the scene through a Stage29R renderer, writes 1 to five item keys,
 * passes one accelerometer axis to the renderer's obj_move on each sensor event and handles taps
 * on two counter switches, the door and the item slots. Each switch counts from 0 to 9 and wraps
 * back to 0. A door tap opens the door only when the counters read 2 and 9 and the renderer's
 * fire_state[1] is 0. A later door tap saves progress and posts the switch to Stage30. The
 * renderer's fire_state, sw_state, sw_cnt and opendoor fields are the shared state behind these
 * checks.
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

import com.cyranor.Renderer.Stage29R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage29 extends StageBase implements SensorEventListener{
	
	SensorManager sensorManager;
	
	private Stage29R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	private final Handler handler = new Handler();
	/**
	 * Guards the clear step, so the sound, the save and the delayed switch happen only once.
	 */
	private int clearnow = 0;
	/**
	 * Saved highest cleared stage, read at start and used only to decide whether to raise it.
	 */
	private int clearstage;
	private int stageNum = 29;

	// タッチ関係
	static final int MULTI_TOUCH_MAX = 5;

	/**
	 * Touch positions per pointer in the 640x960 grid; they keep their last values while the
	 * renderer reports loaded other than 1.
	 */
	private float[] x = new float[10];
	private float[] y = new float[10];
	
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
	/** センサの値をセットした場合に1 */
	private int gravity_state = 0;
	
	// 次のステージへ
	private final Runnable nextstage = new Runnable() {
	// Starts Stage30 and finishes this activity.
	public void run() {
			Intent intent = new Intent(getApplication(), Stage30.class);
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
		mRenderer = new Stage29R(this);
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
		
		// Writes 1 under the same five item keys that selectitem checks below, each time the stage
		// opens.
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
		// Must run before onResume, which uses sensorManager.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}

	/** センサリスナー登録 */
	@Override
	public void onResume() {
		super.onResume();
		// Magnetic events also call onSensorChanged; after the first accelerometer reading they
		// pass the last stored gravity to obj_move again.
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
		// Removes a pending stage switch so it cannot run after destruction.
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
					// Example: width 720 and offset 0 put a touch at 360 px on x = 360 / 720 * 640
					// = 320.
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

				// The door area accepts taps only while fire_state[1] is 0.
				if(y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 && mRenderer.fire_state[1] == 0){
					// The door opens only when the left counter shows 2 and the right counter
					// shows 9; otherwise the tap falls through to the knock sound.
					if(mRenderer.opendoor == 0 && mRenderer.sw_cnt[0] == 2 && mRenderer.sw_cnt[1] == 9){
						mRenderer.opendoor = 1;
						Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					}else if(mRenderer.opendoor == 1 && clearnow == 0){
						clearnow = 1;
						Assets.clear.start();

						// Raises stored progress only; it never lowers it.
						if (clearstage < stageNum){
							XMLManager.write_xml("conf", "clearstage",
									stageNum, this);

						}
						handler.postDelayed(nextstage, 1000);
					}else if(mRenderer.opendoor == 0 || mRenderer.opendoor == 1){
						Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
					}
				}
				// The switches respond only while the door is still closed, so the counters are
				// fixed once it opens.
				if(mRenderer.opendoor == 0){
					// The left switch also needs fire_state[0] and sw_state[0] to be 0. A press
					// sets sw_alpha[0] to 1 and advances the counter.
					if(tap_check_fn(x[i], y[i], 120, 368, 140, 140) == true && mRenderer.fire_state[0] == 0 && mRenderer.sw_state[0] == 0){
						mRenderer.sw_alpha[0] = 1;
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						// The counter wraps from 9 to 0, so from 0 it takes 2 taps, or 12, to show
						// 2.
						if(mRenderer.sw_cnt[0] < 9){
							mRenderer.sw_cnt[0] += 1;
						}else{
							mRenderer.sw_cnt[0] = 0;
						}
					}
					// The right switch is gated on fire_state[2] and sw_state[1]; from 0, 9 taps
					// bring its counter to 9.
					if(tap_check_fn(x[i], y[i], 520, 368, 140, 140) == true && mRenderer.fire_state[2] == 0 && mRenderer.sw_state[1] == 0){
						mRenderer.sw_alpha[1] = 1;
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[1] < 9){
							mRenderer.sw_cnt[1] += 1;
						}else{
							mRenderer.sw_cnt[1] = 0;
						}
					}
				}
				// Item slots are checked on every first-finger press, whether or not the door is
				// open.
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
			gravity = event.values.clone();
			gravity_state = 1;
		}

		// 端末の傾きに応じてオブジェクトを動かす
		if (gravity_state == 1) {
			// Tablets pass axis 1 and other devices pass axis 0, so one tilt direction drives
			// obj_move.
			if(Global.tablet == 1){
				mRenderer.obj_move(gravity[1]);
			}else{
				mRenderer.obj_move(gravity[0]);
			}
		}
	}

	/** センサーリスナー精度変化時のメソッド */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
