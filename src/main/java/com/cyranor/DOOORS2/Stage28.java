/*
 * Runs stage 28: it draws the scene through a Stage28R renderer, writes 1 to five item keys,
 * counts phone shakes from the accelerometer and handles taps on the door, the question/answer
 * screens and the item slots. The activity and the renderer share state through the renderer's
 * public fields: loaded, stage_state, opendoor, shake_cnt and the item fields. Shakes raise
 * shake_cnt up to 10. A door tap at that count sets opendoor, and a later door tap saves progress
 * and posts the switch to Stage29. initSensor must run in onCreate before onResume registers the
 * listeners.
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

import com.cyranor.Renderer.Stage28R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage28 extends StageBase implements SensorEventListener{
	
	SensorManager sensorManager;
	
	private Stage28R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first clearing tap, so the clear sound, the progress write and the delayed
	 * switch each happen only once.
	 */
	private int clearnow = 0;
	/**
	 * Highest cleared stage read from the conf store at start; it is compared with stageNum so
	 * saved progress is only ever raised.
	 */
	private int clearstage;
	private int stageNum = 28;

	// タッチ関係
	static final int MULTI_TOUCH_MAX = 5;

	/**
	 * Per-pointer touch positions in a 640x960 grid that does not depend on the device; only
	 * indices below MULTI_TOUCH_MAX are written, and they keep old values while the renderer is
	 * not loaded.
	 */
	private float[] x = new float[10];
	private float[] y = new float[10];
	
	// シェイク判定の状態
	private int shake_state = 0;

	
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
	
	/**
	 * mAccel is a decaying sum of changes in one axis reading; a shake counts when it goes above
	 * 3.0.
	 */
	private float mAccel; // 加速度
	private float mAccelCurrent; // 現在の加速度
	private float mAccelLast; // 前回の加速度
	

	// 次のステージへ
	private final Runnable nextstage = new Runnable() {
	// Opens Stage29 and finishes this activity, so this stage is removed from the back stack.
	public void run() {
			Intent intent = new Intent(getApplication(), Stage29.class);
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
		
		// Read once here, so the comparison when clearing uses the value from when the stage
		// opened.
		clearstage = XMLManager.read_xml("conf", "clearstage", this);

		// GLSurfaceViewの生成
		mRenderer = new Stage28R(this);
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
		
		// Writes 1 under each of the five item keys every time the stage opens; selectitem below
		// is called with these same five item numbers.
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
		// Called from onCreate, so sensorManager exists before onResume uses it.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccel = 0.00f;
		// Both start at standard gravity, so the first delta is the first reading minus about 9.81
		// rather than the full reading.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

	}

	/** センサリスナー登録 */
	@Override
	public void onResume() {
		super.onResume();
		// Magnetic events also reach onSensorChanged; once gravity_state is 1 they rerun the
		// filter with unchanged gravity, so delta is 0 and mAccel only decays by a factor of 0.9.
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
		// Cancels a pending switch to the next stage, so Stage29 is not started after this
		// activity is gone.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume; both sensors are released together.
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
		// Pointer index taken from the action bits; it is used only in the log line.
		final int id = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// Action Move イベントではすべての指が変更される
		for (int i = 0; i < count; i++) {
			// 配列管理のため指の最大値を処理
			if (i < MULTI_TOUCH_MAX) {
				// 端末のサイズに依存しない値にするように補正値を入れている
				if (mRenderer.loaded == 1) {
					// Example: with offset 0 and width 1080, a touch at 540 px maps to 540 / 1080
					// * 640 = 320, the horizontal centre.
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

				switch (mRenderer.stage_state){
				case 0://問題
					if(tap_check_fn(x[i], y[i], 320, 650, 300, 140) == true){
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 1;
					}else if(y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400){
						// Order matters here. A tap with 10 counted shakes opens the door. A tap
						// on an open door clears the stage. Any other door tap, such as a closed
						// door with fewer shakes or an open door after clearing, plays the knock
						// sound.
						if(mRenderer.opendoor == 0 && mRenderer.shake_cnt >=10){
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
						}else if(mRenderer.opendoor == 1 && clearnow == 0){
							clearnow = 1;
							Assets.clear.start();

							// Saves progress only when this stage is above the stored value, so
							// replaying an earlier stage never lowers it.
							if (clearstage < stageNum){
								XMLManager.write_xml("conf", "clearstage",
										stageNum, this);

							}
							// The switch runs 1000 ms later, leaving time for the clear sound to
							// start; onDestroy cancels it if the activity closes first.
							handler.postDelayed(nextstage, 1000);
						}else if(mRenderer.opendoor == 0 || mRenderer.opendoor == 1){
							Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
						}
					}
					break;
				case 1://答え
					// On the answer screen, this tap only plays a sound; the area checked next
					// returns the view to the puzzle screen.
					if(tap_check_fn(x[i], y[i], 320, 370, 150, 280) == true){
						Assets.sp.play(Assets.kooon, 1, 1, 0, 0, 1);
					}
					if(y[i] > 620 && y[i] <= 720 && x[i] > 220 && x[i] <= 420){
						Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
						mRenderer.stage_state = 0;
					}
					break;
				}
				// Item slots are checked on every first-finger press, whatever stage_state is.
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

		// 加速度の変化量からシェイクを検出して回数を数える
		if (gravity_state == 1) {

			mAccelLast = mAccelCurrent;
			// Tablets read the z axis and other devices read the y axis; the square root of the
			// square is just the absolute value of that one axis.
			if(Global.tablet == 1){
				mAccelCurrent = (float) Math.sqrt((double) (gravity[2]
						* gravity[2]));
			}else{
				mAccelCurrent = (float) Math.sqrt((double) (gravity[1]
						* gravity[1]));
			}
			float delta = mAccelCurrent - mAccelLast;
			// Example: with deltas of 1, 1, 1, 1, mAccel becomes 1, 1.9, 2.71 and then 3.439,
			// which crosses 3.0. A single jump of 4 from 0 counts at once.
			mAccel = mAccel * 0.9f + delta; 
			
			Log.d("mAccel:", mAccel+"");
			// shake_state flips between 0 and 1 on each counted shake, and each count resets
			// mAccel to 0. When shake_cnt is already 9, the count goes to 10 and shake_state
			// becomes 3. No branch matches state 3, so counting stops at exactly 10, the value the
			// door check needs.
			if (mAccel > 3.0f && shake_state == 0){
				if(mRenderer.shake_cnt < 9){
					mRenderer.shake_cnt += 1;
					Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
					shake_state = 1;
					mAccel = 0.0f;
				}else{
					shake_state = 3;
					Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					mRenderer.shake_cnt += 1;
					mAccel = 0.0f;
				}
			}else if(mAccel > 3.0f && shake_state == 1){
				if(mRenderer.shake_cnt < 9){
					mRenderer.shake_cnt += 1;
					Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
					shake_state = 0;
					mAccel = 0.0f;
				}else{
					shake_state = 3;
					Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					mRenderer.shake_cnt += 1;
					mAccel = 0.0f;
				}
			}

		}
	}

	/** センサーリスナー精度変化時のメソッド */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
