/*
 * Runs stage 52 as a full-screen OpenGL activity. onCreate loads saved progress, attaches the
 * Stage52R renderer, resets five item defaults and gets the sensor service, and onResume and
 * onPause register and unregister the sensor listeners. Touch-downs are mapped into a 640 by 960
 * game space and drive a two-screen puzzle through fields shared with the renderer: stage_state
 * picks the screen, sw_state gates the door, and UFO_state lets accelerometer tilt move an object.
 * Tapping the opened door saves progress and posts a delayed switch to Stage53 on the handler.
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

import com.cyranor.Renderer.Stage52R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage52 extends StageBase implements SensorEventListener  {
	GLSurfaceView mGLSurfaceView;

	private Stage52R mRenderer;
	private final Handler handler = new Handler();
	private int clearstage;
	/**
	 * Set to 1 on the first clearing tap, so later taps cannot post the stage change a second
	 * time.
	 */
	private int clearnow = 0;
	/**
	 * Used for analytics, the sound check, the saved clear level and the progress comparison.
	 */
	private int stageNum = 52;
	
	// 同時処理本数
	static final int MULTI_TOUCH_MAX = 5;
	
	// タッチ座標用
	private float[] x = new float[MULTI_TOUCH_MAX + 5]; 
	/**
	 * Both arrays are indexed by pointer index. While the renderer is not loaded, the previous
	 * values stay in place and are still used for hit tests.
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

        // Read once here, so the clear step compares against this cached value rather than the
        // stored one.
        clearstage = XMLManager.read_xml( "conf", "clearstage", this );
        
		// Create our view and set it as the content of our
		// Activity
		mRenderer = new Stage52R( this );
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
        // Written on every creation, so items start from these values each time the stage is
        // entered; item14 starts at 2 and the others at 1.
        XMLManager.write_xml( "item", "item14", 2, this );
        
        // Must run here, because onResume, which the lifecycle calls after onCreate, uses
        // sensorManager.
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
        // Drops a pending nextstage so that Stage53 is not started after this activity is gone.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes this listener from both sensors registered in onResume.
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
				// Maps the raw position into the 640 by 960 game space; for example, with offset 0
				// and width 1080, a touch at 540 becomes 320.
				x[i] = (float)(( (event.getX(i) - Global.mOffsetX) / Global.mWidth * 640.0F) );
				y[i] = (float)(( (event.getY(i) - Global.mOffsetY) / Global.mHeight * 960.0F) );
			}
						
			// The action is masked once for the whole event. A down action handles only the finger
			// that just went down.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_DOWN:
					if ( i != event.getActionIndex() ) break;
					// 扉処理
					switch( mRenderer.stage_state ) {
					case 0:
						// The door covers x in (240, 400] and y in (280, 570] of game space.
						if (  y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 ) {
							// It opens only once all five switches are 1; until then a tap knocks.
							if ( mRenderer.sw_state[0] == 1 &&
								 mRenderer.sw_state[1] == 1 &&
								 mRenderer.sw_state[2] == 1 &&
								 mRenderer.sw_state[3] == 1 &&
								 mRenderer.sw_state[4] == 1 ) {
								
								// The break below leaves only the stage_state switch. The opening
								// tap skips the clear and shrine checks, but the item calls after
								// the switch still run.
								if ( mRenderer.opendoor == 0) {
									mRenderer.opendoor = 1;
									Assets.sp.play(Assets.kacya, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
									break;
								}
							}
							// With all switches on and the door shut, the first tap only opens the
							// door; a second tap on the open door clears the stage.
							if ( mRenderer.opendoor == 1 && clearnow == 0 ) {
								// クリア処理
								clearnow = 1;
								Assets.clear.start();
								// Only raises the saved level, so replaying an earlier stage never
								// lowers it.
								if( clearstage < stageNum ) XMLManager.write_xml( "conf", "clearstage", stageNum, this );
								handler.postDelayed(nextstage, 1000);
							} else if ( mRenderer.opendoor == 0 ) {
								Assets.sp.play(Assets.dondon, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							}
						}
						
						// Once UFO_state is 1, the shrine screen can no longer be entered.
						if ( tap_check_fn( x[i], y[i], 320, 620, 120, 80 ) && mRenderer.UFO_state == 0 )  {
							// "祠"部分の処理
							Assets.sp.play(Assets.sentaku, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							mRenderer.stage_state = 1;
						}
						break;
					case 1:
						// "戻る"部分の処理
						if (  y[i] > 620 && y[i] <= 720 && x[i] > 220 && x[i] <= 420 ) {
							Assets.sp.play(Assets.sentaku, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							mRenderer.stage_state = 0;
						}
						// "中央の四角部分"部分の処理
						if ( tap_check_fn( x[i], y[i], 320, 240, 120, 120 ) && mRenderer.selectitem == 4 ) {
							Assets.sp.play(Assets.neji, (float)1.0,(float) 1.0, 0, 0, (float)1.0);
							// Enables tilt control in onSensorChanged.
							mRenderer.UFO_state = 1;
						}
						break;
					}	

					// 選択アイテムの処理
					selectitem( x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem );
					// These calls run after either screen's handling, once for every new finger.
					selectitem( x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem );
					selectitem( x[i], y[i], 13, mRenderer.item13, mRenderer.selectitem );
					selectitem( x[i], y[i], 14, mRenderer.item14, mRenderer.selectitem );
					selectitem( x[i], y[i], 15, mRenderer.item15, mRenderer.selectitem );
				}
		}
		return true;
	}

	/**
	 * Posted one second after clearing; it opens Stage53 and finishes this activity so it is not
	 * left on the back stack.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(),Stage53.class);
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
                // Copies the values so the kept vector does not share the event's array. Magnetic
                // events leave gravity unchanged.
                gravity = event.values.clone();
                break;
        }
        
        // Runs for both sensor types, so a magnetic event also moves the object using the last
        // accelerometer reading.
        if ( mRenderer.UFO_state == 1 && gravity != null ){
        	// Tablets pass the axes swapped, with gravity[1] first and then gravity[0].
        	if( Global.tablet == 1 )
        		mRenderer.obj_move( gravity[1], (float)(gravity[0]) );
        	else
        		mRenderer.obj_move( gravity[0], (float)(gravity[1]) );
        }	
        
		
	}
    
	

}
