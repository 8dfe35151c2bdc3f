/*
 * Runs a stage that combines a floor switch, four counters and tilt. Taps in onTouchEvent change
 * fields of the Stage43R renderer, and accelerometer readings are passed to its obj_move. While
 * item13 is 0, a tap on the floor box calls item_get_fn(13); once item13 is 1, a later tap there
 * sets floor_sw. With floor_sw at 1 and the counters at 0, 3, 2, 1, a door tap opens the door, and
 * the next door tap saves progress and starts Stage44 one second later. onCreate must run before
 * the other callbacks, because it creates the renderer and the SensorManager.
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

import com.cyranor.Renderer.Stage43R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage43 extends StageBase implements SensorEventListener{
    // マルチタッチで座標を取得する最大数
    static final int MULTI_TOUCH_MAX = 5;
	// ラジアンから角度(deg)へ変換するための定数
	protected static final double RAD2DEG = 180 / Math.PI;
    private final Handler handler = new Handler();
    /**
     * Highest stage cleared so far, read once in onCreate and only rewritten when this stage
     * number is higher.
     */
    private int clearstage;
    /**
     * Set to 1 by the first clearing tap, so nextstage is posted at most once.
     */
    private int clearnow = 0;
    private int stageNum = 43;;
	private Stage43R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	// タッチした座標
    private float[] x = new float[10];
    private float[] y = new float[10]; 
    
	// 行列用変数
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];
	
	private int geomagnetic_state = 0 ;
	private int gravity_state = 0 ;
    
	// センサーマネージャ
	SensorManager sensorManager;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // clearstageの読み込み
        clearstage = XMLManager.read_xml("conf","clearstage",this);

        mRenderer = new Stage43R(this);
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
        // Item 13 starts at 0 here, while the other four keys start at 1.
        XMLManager.write_xml("item", "item13", 0, this);

        
    	// センサーマネージャの生成
    	initSensor();

    }
	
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
				x[id] = (event.getX(id) - Global.mOffsetX)
						/ (float) Global.mWidth * 640.0f;
				y[id] = (event.getY(id) - Global.mOffsetY)
						/ (float) Global.mHeight * 960.0f;
			}
			

			// Only the pointer that just went down is handled for ACTION_POINTER_DOWN
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
					&& id != event.getActionIndex()) {
				// continue skips the rest of the loop body for that pointer, so neither the door,
				// the switches nor the items see it.
				continue;
			}

			// イベント別の処理
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				if (y[id] > 280 && y[id] <= 570) {
					if (x[id] > 240 && x[id] <= 400) {
						
						// The door opens only with floor_sw at 1 and the counters at 0, 3, 2, 1;
						// the break stops the same tap from also changing a switch or selecting an
						// item.
						if(mRenderer.opendoor == 0 && mRenderer.floor_sw == 1 && 
								mRenderer.sw_cnt[0] == 0 && 
								mRenderer.sw_cnt[1] == 3 && 
								mRenderer.sw_cnt[2] == 2 && 
								mRenderer.sw_cnt[3] == 1){
							mRenderer.opendoor = 1 ;
							Assets.sp.play(Assets.kacya,1, 1, 0, 0, 1);
							break;
						}else if(mRenderer.opendoor == 1 && clearnow == 0){
							clearnow = 1;
							Assets.clear.start();
				            if(clearstage < stageNum){
				                XMLManager.write_xml("conf", "clearstage", stageNum, this);
				            }
				            handler.postDelayed(nextstage, 1000);
						}else if(mRenderer.opendoor == 0){
							Assets.sp.play(Assets.dondon,1, 1, 0, 0, 1);
						}
					} 
				}
				// The same box serves twice: while item13 is 0 it is set from item_get_fn(13), and
				// when it is 1 and floor_sw is 0, floor_sw becomes 1 and nothing here resets it.
				if(tap_check_fn(x[id],y[id],320,660,180,120)){
					if(mRenderer.item13 == 0){
						mRenderer.item13 = item_get_fn(13);
					}else if(mRenderer.item13 == 1 && mRenderer.floor_sw == 0){
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						mRenderer.floor_sw = 1;
					}
				}								
				
				// Each counter cycles 0 to 5 and wraps, e.g. 5 goes to 0, but only while its
				// sw_state entry is 0; every accepted tap sets its sw_alpha entry to 1.0.
				if(mRenderer.opendoor == 0){
					if(tap_check_fn(x[id],y[id],120,330,120,120) && mRenderer.sw_state[0] == 0){
						mRenderer.sw_alpha[0] = 1.0f ;
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[0] < 5){
							mRenderer.sw_cnt[0]++;							
						}else{
							mRenderer.sw_cnt[0] = 0;
						}					
					}
					if(tap_check_fn(x[id],y[id],520,330,120,120) && mRenderer.sw_state[1] == 0){
						mRenderer.sw_alpha[1] = 1.0f ;
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[1] < 5){
							mRenderer.sw_cnt[1]++;
						}else{
							mRenderer.sw_cnt[1] = 0;
						}
					}
					if(tap_check_fn(x[id],y[id],120,470,120,120) && mRenderer.sw_state[2] == 0){
						mRenderer.sw_alpha[2] = 1.0f ;
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[2] < 5){
							mRenderer.sw_cnt[2]++;
						}else{
							mRenderer.sw_cnt[2] = 0;
						}
					}
					if(tap_check_fn(x[id],y[id],520,470,120,120) && mRenderer.sw_state[3] == 0){
						mRenderer.sw_alpha[3] = 1.0f ;
						Assets.sp.play(Assets.puni,1, 1, 0, 0, 1);
						if(mRenderer.sw_cnt[3] < 5){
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
				// Item 13 is offered to the item bar along with the four items written at start.
				selectitem(x[id], y[id], 13,mRenderer.item13,mRenderer.selectitem);
				break;
			}			
		}
		return true;
	}


	/**
	 * Opens Stage44 and finishes this activity.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent mInt = new Intent(getApplication(), Stage44.class);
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
