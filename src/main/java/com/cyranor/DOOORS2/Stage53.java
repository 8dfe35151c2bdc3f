/*
 * Runs stage 53 as a full-screen OpenGL activity, with the same setup, progress saving and sensor
 * lifecycle as Stage52, but with a single-screen puzzle. Touch-downs are mapped into a 640 by 960
 * game space. They turn four panel counters in the Stage53R renderer, set the hidari and migi
 * flags while item 15 is selected, and open the door once lock is 1. Every sensor event passes the
 * last accelerometer reading to obj_move, whatever the puzzle state. Tapping the open door saves
 * progress and posts a delayed switch to Stage54.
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

import com.cyranor.Renderer.Stage53R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage53 extends StageBase implements SensorEventListener  {
	GLSurfaceView mGLSurfaceView;

	private Stage53R mRenderer;
	private final Handler handler = new Handler();
	private int clearstage;
	/**
	 * Set to 1 on the first clearing tap, so repeated taps on the open door cannot post nextstage
	 * again.
	 */
	private int clearnow = 0;
	private int stageNum = 53;
	
	// 同時処理本数
	static final int MULTI_TOUCH_MAX = 5;
	
	// タッチ座標用
	private float[] x = new float[MULTI_TOUCH_MAX + 5]; 
	/**
	 * Both arrays are indexed by pointer index. Before the renderer is loaded they keep earlier
	 * values, and the hit tests below still read them.
	 */
	private float[] y = new float[MULTI_TOUCH_MAX + 5];
	
    SensorManager sensorManager; // センサー管理用
    
    // RAD2DEGは値をラジアンから角度に変換するための定数
    protected static final double RAD2DEG = 180.0 / Math.PI;

    // rotationMatrixは端末の回転を表す3*3の行列
    float[] rotationMatrix = new float[9];

    // gravityは端末の加速度を表す3次元のベクトル
    float[] gravity = new float[3];
    
    // geomagneticは端末の地磁気を表す3次元のベクトル
    float[] geomagnetic = new float[3];

    // attitudeは端末の姿勢を表すベクトル
    float[] attitude = new float[3];
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Cached once; the clear step compares stageNum against this value, not against the stored
        // one.
        clearstage = XMLManager.read_xml( "conf", "clearstage", this );
        
		// Create our view and set it as the content of our
		// Activity
		mRenderer = new Stage53R( this );
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
        
		Addisplay();
		
		Analytics( stageNum );
		// サウンドチェック
    	Soundck.soundcheck( stageNum, this );
    	
		// stage開始時の選択アイテムのデフォルト値
    	XMLManager.write_xml( "item", "item4", 1, this );
		XMLManager.write_xml( "item", "item15", 1, this );
		XMLManager.write_xml( "item", "item13", 1, this );
        XMLManager.write_xml( "item", "item12", 1, this );
        // Written on every creation, so item counts restart from these values whenever the stage
        // is entered; item14 starts at 2.
        XMLManager.write_xml( "item", "item14", 2, this );
        
        // Has to run in onCreate, since onResume, which follows it in the lifecycle, registers
        // through sensorManager.
        initSensor();
	}
		
	
	/**
	 * センサーの初期化設定
	 */
    protected void initSensor(){
    	 sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }
    
    
    /**
     * アプリ再開時の処理
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sensorから加速度と地磁気のみを取得する
        sensorManager.registerListener(this,
               sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
               SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
    }
    
    /** 
     * 値を送り続けないようにする
     */
    @Override
    public void onDestroy() {
        // Cancels a pending nextstage so Stage54 is not launched after this activity is destroyed.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A single call unregisters this listener from both the accelerometer and the magnetic
        // sensor.
        sensorManager.unregisterListener(this);
    }
    

    /** 
     * タッチイベントハンドラ
     */
	public boolean onTouchEvent(MotionEvent event) {
		int pcount = event.getPointerCount();
		int action = event.getAction();
		
		for( int i=0; i<pcount; i++ ){
				
			if ( i < MULTI_TOUCH_MAX && mRenderer.loaded == 1 ) {
				// Uses the offset and height; for example, with offset 0 and height 1920, a touch
				// at 960 becomes 480.
				x[i] = (float)(( (event.getX(i) - Global.mOffsetX) / Global.mWidth * 640.0F) );
				y[i] = (float)(( (event.getY(i) - Global.mOffsetY) / Global.mHeight * 960.0F) );
			}
						
			// The action is masked once per event; a down action handles only the finger that
			// just went down.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					if ( i != event.getActionIndex() ) break;
					// 扉処理
					if (  y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 ) {
						// The door box is x in (240, 400] and y in (280, 570]. Here the break
						// leaves the action switch itself, so the opening tap skips the hidari and
						// migi, panel and item handling.
						if ( mRenderer.opendoor == 0 && mRenderer.lock == 1) {
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							break;
						}
						// Only a tap after the door is already open clears, and clearnow limits
						// that to once.
						if ( mRenderer.opendoor == 1 && clearnow == 0 ) {
							// クリア処理
							clearnow = 1;
							Assets.clear.start();
							// Only raises the saved level, so an earlier stage played again never
							// lowers it.
							if( clearstage < stageNum ) XMLManager.write_xml( "conf", "clearstage", stageNum, this );
							handler.postDelayed(nextstage, 1000);
						} else if ( mRenderer.opendoor == 0 ) {
							Assets.sp.play(Assets.dondon, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
						}
					}
					
					// "hidari"と"migi"部分の処理
					if ( mRenderer.selectitem == 15 ) {
						// The left box is tested first, so a tap matching both boxes sets only
						// hidari; each flag goes from 0 to 1 once and is never reset here.
						if ( tap_check_fn( x[i], y[i], 160, 670, 160, 100 ) && mRenderer.hidari == 0 ) {
							Assets.sp.play(Assets.tap_f, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							mRenderer.hidari = 1;
						} else if ( tap_check_fn( x[i], y[i], 480, 670, 160, 100 ) && mRenderer.migi == 0 ) {
							Assets.sp.play(Assets.tap_f, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							mRenderer.migi = 1;
						}
					}
					
					// パネル部分の処理
					if ( mRenderer.opendoor == 0 ) {
						// Panels react only while the door is closed, and the else-if chain
						// changes at most one panel per tap.
						if ( tap_check_fn( x[i], y[i], 120, 280, 128, 128 ) ) {
							Assets.sp.play(Assets.puni, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							// Each counter cycles through 0 to 6: 5 becomes 6, and a tap at 6
							// wraps to 0.
							if ( mRenderer.sw_cnt[0] < 6 ) mRenderer.sw_cnt[0]++;
							else mRenderer.sw_cnt[0] = 0;
						} else if ( tap_check_fn( x[i], y[i], 120, 440, 128, 128 ) && mRenderer.hidari == 0 ) {
							// This panel stops responding once hidari is 1; the panel at 520, 440
							// likewise stops once migi is 1.
							Assets.sp.play(Assets.puni, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							if ( mRenderer.sw_cnt[1] < 6 ) mRenderer.sw_cnt[1]++;
							else mRenderer.sw_cnt[1] = 0;
						} else if ( tap_check_fn( x[i], y[i], 520, 280, 128, 128 ) ) {
							Assets.sp.play(Assets.puni, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							if ( mRenderer.sw_cnt[2] < 6 ) mRenderer.sw_cnt[2]++;
							else mRenderer.sw_cnt[2] = 0;
						} else if ( tap_check_fn( x[i], y[i], 520, 440, 128, 128 ) && mRenderer.migi == 0 ) {
							Assets.sp.play(Assets.puni, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							if ( mRenderer.sw_cnt[3] < 6 ) mRenderer.sw_cnt[3]++;
							else mRenderer.sw_cnt[3] = 0;
						}
					}

					// 選択アイテムの処理
					selectitem( x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem );
					// Runs for every new finger unless the door-opening break above skipped it.
					selectitem( x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem );
					selectitem( x[i], y[i], 13, mRenderer.item13, mRenderer.selectitem );
					selectitem( x[i], y[i], 14, mRenderer.item14, mRenderer.selectitem );
					selectitem( x[i], y[i], 15, mRenderer.item15, mRenderer.selectitem );
				}
		}
		return true;
	}

	/**
	 * Posted one second after clearing; it starts Stage54 and finishes this activity.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(),Stage54.class);
			startActivity(intent);
			finish();
		}
	};
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()){
            case Sensor.TYPE_ACCELEROMETER:
                // Copies the values so the kept vector does not share the event's array; magnetic
                // events leave gravity unchanged.
                gravity = event.values.clone();
                break;
        }
        
        // Not gated by any renderer state, so the object follows tilt from the start, and each
        // magnetic event repeats the last reading.
        if ( gravity != null ){
        	// Only one axis is passed: gravity[1] on tablets and gravity[0] otherwise.
        	if( Global.tablet == 1 )
        		mRenderer.obj_move( gravity[1] );
        	else
        		mRenderer.obj_move( gravity[0] );
        }	
        
		
	}
    
	

}
