/*
 * Runs one puzzle stage as an Android activity. A GL view draws the scene through the Stage41R
 * renderer, and this class turns taps and accelerometer readings into changes of that renderer's
 * public fields. onCreate must run first, because it creates the renderer and the SensorManager
 * that the later callbacks use. Taps cycle four switches. When the switches read 2, 0, 1, 3 and
 * lock_state is 0, a tap on the door opens it. A tap on the moving door then saves the stage as
 * cleared and starts Stage42 one second later.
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

import com.cyranor.Renderer.Stage41R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage41 extends StageBase implements SensorEventListener{
    // マルチタッチで座標を取得する最大数
    static final int MULTI_TOUCH_MAX = 5;
	// ラジアンから角度(deg)へ変換するための定数
	protected static final double RAD2DEG = 180 / Math.PI;
    /**
     * Carries the delayed start of Stage42 on the UI thread; onDestroy removes it so a destroyed
     * activity keeps no pending start.
     */
    private final Handler handler = new Handler();
    /**
     * Highest stage cleared so far, read once in onCreate; progress is only rewritten when this
     * stage number is higher, so replaying an earlier stage never lowers it.
     */
    private int clearstage;
    /**
     * Set to 1 by the first winning tap, so later taps cannot replay the clear sound or post
     * nextstage a second time.
     */
    private int clearnow = 0;
    private int stageNum = 41;;
	private Stage41R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	// タッチした座標
    private float[] x = new float[10];
    /**
     * Slots 0 to 4 hold pointer positions in the 640x960 reference space; while the renderer is
     * not loaded they keep their previous values, zero at first.
     */
    private float[] y = new float[10]; 
    
	// 行列用変数
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];
    
	// センサーマネージャ
	SensorManager sensorManager;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // clearstageの読み込み
        clearstage = XMLManager.read_xml("conf","clearstage",this);

        mRenderer = new Stage41R(this);
        GLSurfaceView gv = new GLSurfaceView(this);
        gv.setRenderer(mRenderer);
        setContentView(gv);
		
		Addisplay();
		Analytics(stageNum);
		// ステージ別のサウンド設定
		Soundck.soundcheck(stageNum, this);
		
		// アイテム初期値書き込み
        XMLManager.write_xml("item", "item4", 1, this);
        XMLManager.write_xml("item", "item6", 1, this);
        XMLManager.write_xml("item", "item11", 1, this);
        XMLManager.write_xml("item", "item12", 1, this);
        
    	// センサーマネージャの生成
    	initSensor();

    }
	
	/**
	 * Only fetches the service; listeners are attached in onResume and detached in onPause.
	 */
	protected void initSensor(){
		// センサーマネージャはセンサーを使うアプリの必須項目
		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	}

    // アクティビティの再開時、センサーマネージャの登録を行う
	public void onResume() {
		super.onResume();
		
		// 加速度センサのリスナー登録
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		
		// 地磁気センサのリスナー登録
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}
	// アクティビティの停止時、センサーマネージャのリスナー解除を行う
	@Override
	public void onDestroy() {
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		int pointerCount = event.getPointerCount();
		for (int id = 0; id < pointerCount; id++) {
			// 画面座標を640x960の基準座標に変換
			if (id < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
				// Example: with mOffsetX 0 and mWidth 1080, a touch at 540 px maps to 540 / 1080 *
				// 640 = 320, the middle of the reference width.
				x[id] = (event.getX(id) - Global.mOffsetX)
						/ (float) Global.mWidth * 640.0f;
				y[id] = (event.getY(id) - Global.mOffsetY)
						/ (float) Global.mHeight * 960.0f;
			}
			

			// イベント別の処理
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// For ACTION_POINTER_DOWN only the finger that just went down is handled, so
				// fingers already resting on the screen do not tap again.
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
						&& id != event.getActionIndex()) {
					break;
				}

				// The door's tap box spans x 240 to 400 and y 280 to 570 in reference units.
				if (y[id] > 280 && y[id] <= 570) {
					if (x[id] > 240 && x[id] <= 400) {
						
						if(mRenderer.opendoor == 0 && mRenderer.lock_state == 0 &&
								mRenderer.sw_cnt[0] == 2 && 
								mRenderer.sw_cnt[1] == 0 && 
								mRenderer.sw_cnt[2] == 1 && 
								mRenderer.sw_cnt[3] == 3){
							
							// The break leaves the switch statement, so the opening tap does not
							// also advance a switch or select an item.
							mRenderer.opendoor = 1 ;
							Assets.sp.play(Assets.kacya,1, 1, 0, 0, 1);
							break;

						}else if(mRenderer.opendoor == 1){
							// Once the door is open, only a hit on its current box, whose x
							// follows door_pos minus 200, clears the stage; any other tap in the
							// door area plays a different sound.
							if(tap_check_fn(x[id],y[id],mRenderer.door_pos-200,427,130,280) && clearnow == 0){
								clearnow = 1;
								Assets.clear.start();
								if(clearstage < stageNum){
									XMLManager.write_xml("conf", "clearstage", stageNum, this);
								}
								// nextstage runs after 1000 ms and finishes this activity.
								handler.postDelayed(nextstage, 1000);
							}else{
								Assets.sp.play(Assets.kann,1, 1, 0, 0, 1);
							}
						}else if(mRenderer.opendoor == 0){
							Assets.sp.play(Assets.dondon,1, 1, 0, 0, 1);
						}
					} 
				}
				// スイッチ
				if(mRenderer.opendoor == 0){
					if(tap_check_fn(x[id], y[id], 64, 400, 104, 104)){
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[0] < 3){
							mRenderer.sw_cnt[0]++;
						}else{
							mRenderer.sw_cnt[0] = 0;
						}
					}
					if(tap_check_fn(x[id], y[id], 180, 400, 104, 104)){
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[1] < 3){
							mRenderer.sw_cnt[1]++;
						}else{
							mRenderer.sw_cnt[1] = 0;
						}
					}	
					if(tap_check_fn(x[id], y[id], 460, 400, 104, 104)){
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[2] < 3){
							mRenderer.sw_cnt[2]++;
						}else{
							mRenderer.sw_cnt[2] = 0;
						}
					}
					if(tap_check_fn(x[id], y[id], 576, 400, 104, 104)){
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[3] < 3){
							mRenderer.sw_cnt[3]++;
						}else{
							mRenderer.sw_cnt[3] = 0;
						}
					}								
				}
				// アイテムの選択
				selectitem(x[id], y[id], 4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x[id], y[id], 6,mRenderer.item6,mRenderer.selectitem);
				selectitem(x[id], y[id], 11,mRenderer.item11,mRenderer.selectitem);
				selectitem(x[id], y[id], 12,mRenderer.item12,mRenderer.selectitem);
				break;
			}

		}
		return true;
	}


	/**
	 * Opens Stage42 and finishes this activity.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent mInt = new Intent(getApplication(), Stage42.class);
			startActivity(mInt);
			finish();
		}
	};


	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Keeps a copy of the accelerometer reading; magnetic field events leave it unchanged.
			gravity = event.values.clone();
			break;

		}

		// 加速度センサの値でオブジェクトを動かす
		if (gravity != null) {
			// Tablets feed the y axis to obj_move, other devices the x axis.
			if (Global.tablet == 1) {// 1:タブレット 0:スマートフォン
				mRenderer.obj_move(gravity[1]);
			} else {
				mRenderer.obj_move(gravity[0]);
			}
		}

	}



	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
