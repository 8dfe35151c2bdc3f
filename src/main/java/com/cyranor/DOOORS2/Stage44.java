/*
 * Runs stage 44 on an OpenGL view whose Stage44R renderer holds the state that touch and tilt
 * change. onCreate loads saved progress, writes the stage's items and gets the sensor service that
 * onResume and onPause register and release. onTouchEvent maps touches to a 640x960 space, arms
 * one- or two-finger left swipes for the renderer, then opens and clears the door. Clearing saves
 * progress and posts nextstage, which starts Stage45 a second later unless onDestroy cancels it.
 */
package com.cyranor.DOOORS2;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage44R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage44 extends StageBase implements  SensorEventListener {

	/*===========================================================================*/
	/* 宣言 */
	/*===========================================================================*/
	//レンダラー
	private Stage44R mRenderer;
	
	/**
	 * The same nextstage instance is posted here and removed in onDestroy, so that cancellation
	 * matches.
	 */
	private final Handler handler = new Handler();
		    
    private int clearstage;    //クリアしたステージ番号
    /**
     * Set to 1 on the clearing tap so later door taps cannot replay the clear sound, rewrite
     * progress or post nextstage again.
     */
    private int clearnow = 0;  //クリア時１
    
    /**
     * 0 means no swipe is armed, 1 a one-finger and 2 a two-finger swipe; it is set on touch down
     * and reset when any pointer goes up.
     */
    private int move_ok = 0;
    /**
     * Starting x of each swiping finger; 0 means no anchor yet, so the first move event records
     * it.
     */
    private float tapx_1 = 0.0f;
    private float tapx_2 = 0.0f;
    private float tapx_3 = 0.0f;
    float use_x_1;
    float use_x_2;
    float use_x_3;
    
    private int stageNum = 44;    //ステージ番号
    
	//マルチタッチ対応
	static final int MULTI_TOUCH_MAX = 5;
	/**
	 * Keeps its values between events, so when the renderer is not loaded the previous coordinates
	 * are read.
	 */
	private float[] x = new float[MULTI_TOUCH_MAX * 2];
	private float[] y = new float[MULTI_TOUCH_MAX * 2];

    //センサー
	SensorManager sensorManager;
	float rotationMatrix[] = new float[9];
    float gravity[] = new float[3];
    float geomagnetic[] = new float[3];
    float attitude[] = new float[3];
    
    protected final static double RAD2DEG = 180 / Math.PI;
	
    //GLSurfaceViewの宣言
    GLSurfaceView mGLSurfaceView;
    
	/*===========================================================================*/
	/* 初期生成 */
	/*===========================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
	    //クリアステージ情報を読み込み
	    clearstage = XMLManager.read_xml("conf", "clearstage", Stage44.this);
	    
	    // インスタンス生成
	    mRenderer = new Stage44R(this);

	    // GLSurfaceViewの生成
	    GLSurfaceView view = new GLSurfaceView(this);

	    // GLSurfaceViewにレンダラーをセット
	    view.setRenderer(mRenderer);
	    
	    // アプリケーションのビューをGLSurfaceViewにセット
		setContentView(view);
        
		//広告表示
		Addisplay();

		//解析
		Analytics(stageNum);
		
		//サウンドチェク
		Soundck.soundcheck(stageNum, Stage44.this);
		
		//アイテムの初期読み込み
		XMLManager.write_xml("item", "item" + 4, 1, Stage44.this);
		XMLManager.write_xml("item", "item" + 6, 1, Stage44.this);
		XMLManager.write_xml("item", "item" + 11, 1, Stage44.this);
		XMLManager.write_xml("item", "item" + 12, 1, Stage44.this);
		XMLManager.write_xml("item", "item" + 13, 1, Stage44.this);
		
		//センサー機能追加
		initSensor();
	}
	
    /*===========================================================================*/
    /* センサー機能 */
    /*===========================================================================*/
    /**
     * センサーの初期化
     */
    protected void initSensor() {
        // sensorManager is set only here, so this must run in onCreate before onResume registers
        // listeners with it.
        sensorManager =(SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }
	
    @Override
    public void onResume(){
    	super.onResume();
    	// Listenerの登録
        // 加速度センサ
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        // 磁気センサ
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
    	// Drops a pending nextstage so a clear just before destruction does not start Stage45
    	// afterwards.
    	handler.removeCallbacks(nextstage);
    	super.onDestroy();
    }

    @Override
    public void onPause(){
    	super.onPause();
    	// Listenerを解除
        sensorManager.unregisterListener(this);
    }
    
	/*===========================================================================*/
	/* タッチ判定 */
	/*===========================================================================*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int count = event.getPointerCount();

		// マルチタッチ対応
		for (int i = 0; i < count; i++) {
			// マルチタッチは最大5点まで対応します。
			if (i < MULTI_TOUCH_MAX) {
				// With offset 0 and width 1080, raw x 540 maps to 540 / 1080 * 640 = 320.
				if (mRenderer.loaded == 1) {
					// 表示領域の幅、高さを元に座標を640x960に変換します。
					x[i] = ((float) event.getX(i) - Global.mOffsetX) / Global.mWidth * 640;
					y[i] = ((float) event.getY(i) - Global.mOffsetY) / Global.mHeight * 960;
				}
			}

			// コード化
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The switch runs once per pointer, but down handling applies only to the pointer
				// that just went down.
				if (i != event.getActionIndex()) break;
				//スライド
				if (mRenderer.slide_x == 320) {
					if (x[0] >= 0 && x[0] <= 640) {
						if (y[0] >= 0 && y[0] <= 720) {
							move_ok = 1;
						}
					}
				} else if (mRenderer.slide_x == -319) {
					// Both stored pointers 0 and 1 must lie in the upper area, y up to 720, to arm
					// the two-finger swipe.
					if (x[0] >= 0 && x[0] <= 640) {
						if (y[0] >= 0 && y[0] <= 720) {
							if (x[1] >= 0 && x[1] <= 640) {
								if (y[1] >= 0 && y[1] <= 720) {
									move_ok = 2;
								}
							}
						}
					}
					
				//ドア表示
				}else if (mRenderer.slide_x == -958) {
					// The first tap in this area opens the lock and the break skips item selection
					// for it; the next tap clears.
					if (y[i] > 280 && y[i] <= 570) {
						if (x[i] > 240 && x[i] <= 400) {
							//鍵OPEN（アイテム選択は行わない）
							if (mRenderer.opendoor == 0) {
								mRenderer.opendoor = 1;
								Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
								break;
							//クリア
							} else if (mRenderer.opendoor == 1 && clearnow == 0) {
								clearnow = 1;
								Assets.clear.start();

								//クリアステージ保存
								if (clearstage < stageNum) {
									XMLManager.write_xml("conf", "clearstage", stageNum, Stage44.this);
								}

								//ラグ後次のステージへ
								handler.postDelayed(nextstage, 1000);
							}
						}
					}
				}
				
				//アイテム選択
				selectitem(x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem);
				// Every down tap reaches these calls unless the door's first-open break ran.
				selectitem(x[i], y[i], 6, mRenderer.item6, mRenderer.selectitem);
				selectitem(x[i], y[i], 11, mRenderer.item11, mRenderer.selectitem);
				selectitem(x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem);
				selectitem(x[i], y[i], 13, mRenderer.item13, mRenderer.selectitem);
				
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				move_ok = 0;
				tapx_1 = 0.0f;
				tapx_2 = 0.0f;
				tapx_3 = 0.0f;
				break;

			case MotionEvent.ACTION_MOVE:
				if (move_ok != 0) {
					// Once move_now is nonzero, moves are ignored until the renderer sets it back
					// to 0.
					if (mRenderer.move_now == 0) {
						use_x_1 = x[0];
						use_x_2 = x[1];
						use_x_3 = x[2];
						
						if (move_ok == 1 && event.getPointerCount() == 1) {
							//FB画面移動
							if (tapx_1 == 0) {
								tapx_1 = use_x_1;
							}
							// The finger must travel at least 50 units left, e.g. anchor 400 and
							// current 350 gives 50 and starts move 1.
							if ((tapx_1 - use_x_1) >= 50) {
								//左向き
								if (mRenderer.move_now == 0) {
									mRenderer.move_now = 1;
									Assets.gaa.start();
								}
							}
						} else if (move_ok == 2 && event.getPointerCount() == 2) {
							//FB画面移動
							if (tapx_1 == 0 && tapx_2 == 0) {
								tapx_1 = use_x_1;
								tapx_2 = use_x_2;
							}
							// Each of the two fingers must move 50 units left of its own anchor.
							if (((tapx_1 - use_x_1) >= 50) && ((tapx_2 - use_x_2) >= 50)) {
								//左向き2
								if (mRenderer.move_now == 0) {
									mRenderer.move_now = 2;
									Assets.gaa.start();
								}
							}
						}
					}
				}
				break;
			}
		}
		
		return true;
    }
    
	/*===========================================================================*/
	/* センサー */
	/*===========================================================================*/
    @Override
    public void onSensorChanged(SensorEvent event) {
        // 加速度の値をコピー
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // Only accelerometer events replace gravity; magnetic events reuse the last
            // accelerometer reading.
            gravity = event.values.clone();
        }
        
        // 毎回取得する値
        if (gravity != null) {
        	// Tablets feed axis 1 to obj_move and other devices axis 0.
        	if(Global.tablet == 1){
        		mRenderer.obj_move(gravity[1]);
        	}else{
        		mRenderer.obj_move(gravity[0]);
        	}
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
	/*===========================================================================*/
	/* その他 */
	/*===========================================================================*/
	//次画面へ移動するためのメソッド
    private final Runnable nextstage = new Runnable() {
        public void run() {
    	   	Intent intent = new Intent(getApplication(), Stage45.class);
            startActivity(intent);
            finish();
        }
    };
    
}
