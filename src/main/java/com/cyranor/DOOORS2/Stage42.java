/*
 * Runs a stage whose door is moved by drawing circles on the screen. onTouchEvent splits the area
 * around the reference point (320, 370) into eight sectors. Each time a finger passes into a
 * neighbouring sector, it changes the Stage42R renderer's door_pos by 7. The fields area and
 * move_ok carry that gesture across move events and are reset when a finger lifts. Once door_pos
 * is 200 or less, a tap on the door saves progress and starts Stage43 one second later. A separate
 * box shows the hint, and sensor events are received but ignored.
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

import com.cyranor.Renderer.Stage42R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage42 extends StageBase implements SensorEventListener{
    // マルチタッチで座標を取得する最大数
    static final int MULTI_TOUCH_MAX = 5;
	// ラジアンから角度(deg)へ変換するための定数
	protected static final double RAD2DEG = 180 / Math.PI;
    private final Handler handler = new Handler();
    private int clearstage;
    private int clearnow = 0;
    /**
     * Sector the finger was last in, 1 to 8, or 0 after a lift; entering a sector from 0 only
     * records it.
     */
    private int area = 0;
    /**
     * 0 until the first sector change of a gesture; that change only arms it, so the door moves
     * from the second change on.
     */
    private int move_ok = 0;
    private int stageNum = 42;;
	private Stage42R mRenderer;
	GLSurfaceView mGLSurfaceView;
	
	// タッチした座標
    private float[] x = new float[10];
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

        mRenderer = new Stage42R(this);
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
			

			// イベント別の処理
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the pointer at the action index is handled; for ACTION_DOWN that index is
				// 0.
				if (id != event.getActionIndex()) break;

				if(y[id] > 280 && y[id] <= 570){
					if(x[id] > 240 && x[id] <= 400){
						// While door_pos is above 200 the door only plays a sound; at 200 or below
						// the first tap clears the stage, and later taps do nothing since clearnow
						// is 1.
						if(mRenderer.door_pos > 200 && clearnow == 0){
							Assets.sp.play(Assets.dondon,1, 1, 0, 0, 1);
						}else if(clearnow == 0){
							clearnow = 1;
							Assets.clear.start();
				            if(clearstage < stageNum){
				                XMLManager.write_xml("conf", "clearstage", stageNum, this);
				            }
				            handler.postDelayed(nextstage, 1000);
						}
					}
				}
				
				// Shows the hint once; hint_state stays 1, so the sound does not repeat.
				if(tap_check_fn(x[id], y[id], 140, 670, 280, 100) && mRenderer.hint_state == 0){
					mRenderer.hint_state = 1 ;
					Assets.sp.play(Assets.tap_f,1, 1, 0, 0, 1);
				}
				// アイテムの選択
				selectitem(x[id], y[id], 4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x[id], y[id], 6,mRenderer.item6,mRenderer.selectitem);
				selectitem(x[id], y[id], 11,mRenderer.item11,mRenderer.selectitem);
				selectitem(x[id], y[id], 12,mRenderer.item12,mRenderer.selectitem);
				break;
			case MotionEvent.ACTION_MOVE:
				// 画面を8つの領域に分け、隣の領域へなぞった向きでドアを動かす
				if(y[id] >= 0 && y[id] <= 740){
					if(x[id] >= 0 && x[id] <= 640){	
						// Example: (500, 100) has x >= 320, y <= 370 and 100 + 500 = 600 <= 690,
						// so it is sector 1; (600, 300) gives 900 > 690, so it is sector 2.
						if(x[id] >= 320){
							if(y[id] <= 370){
								if(y[id] + x[id] <= 690){
									if(area == 2){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											// Sector 2 to 1 is a counter-clockwise step. Only
											// steps into sector 1 play the sound: when lowering,
											// while door_pos stays above 170, and when raising,
											// while it stays below 427.
											mRenderer.door_pos -= 7;
											if(mRenderer.door_pos > 170){
												Assets.gaa.start();
											}
										}
										area = 1;
									}else if(area == 8){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
											if(mRenderer.door_pos < 427){
												Assets.gaa.start();
											}
										}
										area = 1;
									}else{
										area = 1;
									}
								}else{
									if(area == 3){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 2;
									}else if(area == 1){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 2;
									}else{
										area = 2;
									}
								}
							}else{
								// Below the centre on the right, y - x <= 50 gives sector 3, e.g.
								// (600, 500) since 500 - 600 = -100, and the rest gives sector 4.
								if(y[id] - x[id] <= 50){
									if(area == 4){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 3;
									}else if(area == 2){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 3;
									}else{
										area = 3;
									}
								}else{
									if(area == 5){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 4;
									}else if(area == 3){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 4;
									}else{
										area = 4;
									}
								}
							}
						}else{
							// In the left half, y >= 370 gives sectors 5 and 6, split by y + x =
							// 690; the rest gives sectors 7 and 8, split by y - x = 50.
							if(y[id] >= 370){
								if(y[id] + x[id] >= 690){
									if(area == 6){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 5;
									}else if(area == 4){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 5;
									}else{
										area = 5;
									}
								}else{
									if(area == 7){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 6;
									}else if(area == 5){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 6;
									}else{
										area = 6;
									}
								}
							}else{
								if(y[id] - x[id] > 50){
									if(area == 8){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 7;
									}else if(area == 6){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 7;
									}else{
										area = 7;
									}
								}else{
									// Sector 1 to 8 closes the circle counter-clockwise, so it
									// lowers door_pos like every other backward step.
									if(area == 1){
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos -= 7;
										}
										area = 8;
									}else if(area == 7){
										
										if(move_ok == 0){
											move_ok = 1;
										}else{
											mRenderer.door_pos += 7;
										}
										area = 8;
									}else{
										area = 8;										
									}
								}
							}
						}
						
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Any lift clears the gesture, even when other fingers stay down, so the next move
				// has to re-arm before the door moves.
				move_ok = 0;
				area = 0;
				break;
			}

		}
		return true;
	}


	/**
	 * Opens Stage43 and finishes this activity.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent mInt = new Intent(getApplication(), Stage43.class);
			startActivity(mInt);
			finish();
		}
	};


	/**
	 * Sensor events arrive while the activity is resumed but are not used.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
