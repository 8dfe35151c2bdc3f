/*
 * Runs stage 45 on an OpenGL view driven by the Stage45R renderer, wired like the stage before it
 * for lifecycle, sensors and delayed exit, with Stage46 as the next screen. Touch down handling
 * covers three areas: the door, which opens only once the renderer's hit_cnt reaches 2 and knocks
 * otherwise; eight toggle switches live while rocket_state is 0; and a launch spot live while
 * rocket_state is 2 with item 11 selected. Clearing the open door saves progress and posts
 * nextstage after one second; onDestroy cancels that post.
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

import com.cyranor.Renderer.Stage45R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage45 extends StageBase implements  SensorEventListener {

	/*===========================================================================*/
	/* 宣言 */
	/*===========================================================================*/
	//レンダラー
	private Stage45R mRenderer;
		
    /**
     * nextstage is posted through this handler and removed from it in onDestroy, so both must use
     * this same instance.
     */
    private final Handler handler = new Handler();
	
    private int clearstage;    //クリアしたステージ番号
    /**
     * Set on the clearing tap so repeated door taps cannot replay the clear sound, rewrite
     * progress or post nextstage twice.
     */
    private int clearnow = 0;  //クリア時１
    
    private int stageNum = 45;    //ステージ番号
    
	//マルチタッチ対応
	static final int MULTI_TOUCH_MAX = 5;
	/**
	 * Converted 640x960 coordinates of up to five pointers; they keep their last values while the
	 * renderer is not loaded.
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
	    clearstage = XMLManager.read_xml("conf", "clearstage", Stage45.this);
	    
	    // インスタンス生成
	    mRenderer = new Stage45R(this);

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
		Soundck.soundcheck(stageNum, Stage45.this);
		
		//アイテムの初期読み込み
		XMLManager.write_xml("item", "item" + 4, 1, Stage45.this);
		XMLManager.write_xml("item", "item" + 6, 1, Stage45.this);
		XMLManager.write_xml("item", "item" + 11, 1, Stage45.this);
		XMLManager.write_xml("item", "item" + 12, 1, Stage45.this);
		XMLManager.write_xml("item", "item" + 13, 1, Stage45.this);
		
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
        // sensorManager is assigned only here, so initSensor must run in onCreate before onResume
        // registers listeners with it.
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
    	// Removes a pending nextstage so a clear just before destruction does not start Stage46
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
				// With offset 0 and height 1920, raw y 960 maps to 960 / 1920 * 960 = 480.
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
				// The switch runs for every pointer, but only the pointer that caused this down
				// event is handled.
				if (i != event.getActionIndex()) break;
				
				//ドア表示
				if (y[i] > 280 && y[i] <= 570) {
					if (x[i] > 240 && x[i] <= 400) {
						//鍵OPEN（アイテム選択は行わない）
						if (mRenderer.opendoor == 0 && mRenderer.hit_cnt >= 2) {
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
							break;
						//クリア
						} else if (mRenderer.opendoor == 1 && clearnow == 0) {
							clearnow = 1;
							Assets.clear.start();
							
							//クリアステージ保存
							if (clearstage < stageNum) {
								XMLManager.write_xml("conf", "clearstage", stageNum, Stage45.this);
							}
							
							//ラグ後次のステージへ
							handler.postDelayed(nextstage, 1000);
							
						} else if (mRenderer.opendoor == 0){
							Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
						}
					}
				}
				
				// Switch columns sit at x 80, 170, 470 and 560, with switches 0 to 3 on the y 330
				// row and 4 to 7 on the y 470 row, each tested with 80 and 120 as the last two
				// arguments.
				if(mRenderer.rocket_state == 0){
					
					if(tap_check_fn(x[i],y[i],80,330,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						// Each tap flips the switch between 0 and 1.
						if(mRenderer.sw_state[0] == 0){
							mRenderer.sw_state[0] = 1;
						}else{
							mRenderer.sw_state[0] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],170,330,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[1] == 0){
							mRenderer.sw_state[1] = 1;
						}else{
							mRenderer.sw_state[1] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],470,330,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[2] == 0){
							mRenderer.sw_state[2] = 1;
						}else{
							mRenderer.sw_state[2] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],560,330,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[3] == 0){
							mRenderer.sw_state[3] = 1;
						}else{
							mRenderer.sw_state[3] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],80,470,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[4] == 0){
							mRenderer.sw_state[4] = 1;
						}else{
							mRenderer.sw_state[4] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],170,470,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[5] == 0){
							mRenderer.sw_state[5] = 1;
						}else{
							mRenderer.sw_state[5] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],470,470,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[6] == 0){
							mRenderer.sw_state[6] = 1;
						}else{
							mRenderer.sw_state[6] = 0;
						}
					}
					
					if(tap_check_fn(x[i],y[i],560,470,80,120)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.sw_state[7] == 0){
							mRenderer.sw_state[7] = 1;
						}else{
							mRenderer.sw_state[7] = 0;
						}
					}
				}else if(mRenderer.rocket_state == 2){
					// Launching sets fire_state to 1 and rocket_state to 3, so neither the switch
					// branch nor this spot matches while it stays 3.
					if(tap_check_fn(x[i],y[i],320,580,40,160)){
						if(mRenderer.selectitem == 11){  //発射!
	                		Assets.sp.play(Assets.bou_sp, 1.0f, 1.0f, 0, 0, 1.0f);
							mRenderer.fire_state = 1;
							mRenderer.rocket_state = 3;
	                	}
					}
				}
				
				//アイテム選択
				selectitem(x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem);
				// Every down tap reaches these calls except the one that opens the lock.
				selectitem(x[i], y[i], 6, mRenderer.item6, mRenderer.selectitem);
				selectitem(x[i], y[i], 11, mRenderer.item11, mRenderer.selectitem);
				selectitem(x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem);
				selectitem(x[i], y[i], 13, mRenderer.item13, mRenderer.selectitem);
				
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// Up, outside, cancel and move events change nothing; all input state changes happen
			// on touch down.
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				break;

			case MotionEvent.ACTION_MOVE:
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
    	   	Intent intent = new Intent(getApplication(), Stage46.class);
            startActivity(intent);
            // finish removes this stage so back navigation does not return to it.
            finish();
        }
    };
    
}
