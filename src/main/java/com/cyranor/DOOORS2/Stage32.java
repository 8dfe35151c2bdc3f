/*
 * Runs a stage whose lock opens by tilting the device: sensor callbacks turn accelerometer and
 * magnetometer readings into pitch and roll, or fall back on raw acceleration, and set eight flags
 * in the Stage32R renderer's sw_state array, each with a sound. Taps read those flags, so once all
 * eight are 1 a door tap opens the door and a later tap clears the stage, saves higher progress
 * and starts Stage33 after one second. Listeners are registered in onResume and removed in
 * onPause, so switches change only while the activity is in front. A separate tap area shows or
 * hides a switch view through stage_state.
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
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage32R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage32 extends StageBase implements SensorEventListener{

	GLSurfaceView mGLSurfaceView;
	/* Handle to handle the callback time */
	private final Handler handler = new Handler();
	/**
	 * Highest stage number already saved as cleared; compared with stageNum so the stored value
	 * only grows.
	 */
	private int clearstage;
	/**
	 * Set on the first clearing tap so repeated door taps cannot post the transition twice.
	 */
	private int clearnow = 0;
    private Stage32R mRenderer;
    private int stageNum = 32;
    static final int MULTI_TOUCH_MAX = 5;
    private float [] x = new float[10];
    private float [] y = new float[10];
    
    float[] rotationMatrix	= new float[9];
    float[] gravity			= new float[3];
    float[] geomagnetic		= new float[3];
    float[] attitude		= new float[3];
    /**
     * Each flag becomes 1 once its sensor has delivered a reading; until both are 1 the pitch and
     * roll path is skipped and only the raw accelerometer path can run.
     */
    private int	geomagnetic_state = 0;
    private int gravity_state = 0;

	/**
	 * Used to turn the radians from getOrientation into degrees.
	 */
	protected static final double RAD2DEG = 180 / Math.PI;
	
	// センサーの宣言
    SensorManager sensorManager;

    // 次のステージへ遷移する
    private final Runnable nextstage = new Runnable() {
    	@Override
    	public void run() {
    		// Runs one second after the clear; finish() closes this stage so Back does not return
    		// to it.
    		Intent intent = new Intent(getApplication(), Stage33.class);
    		startActivity(intent);
    		finish();
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //現在のクリアステージを呼び出す。
        clearstage = XMLManager.read_xml("conf", "clearstage", this);
        // Create our Renderer
        mRenderer = new Stage32R(this);
        
        // GLSurfaceView
        GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);

		//GLSurfaceViewをContentViewに指定
		setContentView(view);
		Addisplay();
		
		Analytics(stageNum);
		
		//サウンドの許可
		Soundck.soundcheck(stageNum, this);
		
	    // アイテムのリセット
    	XMLManager.write_xml("item", "item4",  1, this);
    	XMLManager.write_xml("item", "item6",  1, this);
    	XMLManager.write_xml("item", "item9",  1, this);
    	XMLManager.write_xml("item", "item11",  1, this);
    	// Item 10 is not rewritten here, and item 12 is set to 1 on each creation.
    	XMLManager.write_xml("item", "item12",  1, this);
		
		// Must run here because onResume, which follows, registers listeners through
		// sensorManager.
		initSensor();
    }
    
    protected void initSensor() {
    	sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    }
  
    @Override
    public void onResume() {
        super.onResume();
        // リスナーの登録
        sensorManager.registerListener(this, 
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this,
        		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        		SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending transition so Stage33 is not started after this activity is destroyed.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops both sensors at once; sw_state keeps whatever was set before the pause.
        sensorManager.unregisterListener(this);
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();
    	//タッチした指の数を取得
    	int count = event.getPointerCount();
    	//タッチした指のどれが押されたか
    	int id	= (action & MotionEvent.ACTION_POINTER_ID_MASK) >>
               MotionEvent.ACTION_POINTER_ID_SHIFT;
    	// The action switch runs once per pointer, each pass using that pointer's own mapped
    	// coordinates.
    	for(int i = 0; i<count; i++){
    		if(i<MULTI_TOUCH_MAX){
    			if(mRenderer.loaded == 1){
    				// Maps raw pixels into the 640x960 layout and updates only while the renderer
    				// reports loaded == 1.
    				x[i]  = (event.getX(i) - Global.mOffsetX)/Global.mWidth*640.0f;
    				y[i]  = (event.getY(i) - Global.mOffsetY)/Global.mHeight*960.0f;
    			}

    		}
    	    // イベントの種類を調べる。
    	    switch (action & MotionEvent.ACTION_MASK) {
    	    case MotionEvent.ACTION_DOWN://1本目の指がタッチパネルを押した時
    	    	Log.i("tag", "Touch Down count=" + count + ", id=" + id);
    	    	// stage_state 0 shows the door view and 1 the switch view.
    	    	switch(mRenderer.stage_state){
    	    	case 0:	//メインモード（ドアが表示されている）
    	    		//スイッチをクリックしたときの挙動
    	    		if(tap_check_fn(x[i], y[i], 600, 428, 80, 120)){
    	    			Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
    					mRenderer.stage_state = 1;
    	    		}
    	    		//（ドアの反応エリアをクリックしたときの挙動、ちゃんとドアが開いているかを判定）
    	    		else if(y[i]>280 && y[i] <=570 && x[i] >240 && x[i]<=400){
    	    			// The door unlocks only when sw_state[0] through sw_state[7] are all 1;
    	    			// this tap only opens it, and the clear needs another tap with opendoor
    	    			// already 1.
    	    			if(mRenderer.opendoor == 0 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[1] == 1 && mRenderer.sw_state[2] == 1 && mRenderer.sw_state[3] == 1 && mRenderer.sw_state[4] == 1 && mRenderer.sw_state[5] == 1 && mRenderer.sw_state[6] == 1 && mRenderer.sw_state[7] == 1){
    	    				mRenderer.opendoor = 1;
    	    				Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
    	    				mRenderer.opendoor = 1;
    	    			}
    	    			//開いたあとの挙動
    	    			else if(mRenderer.opendoor == 1 && clearnow == 0){
    	    				// Guards the clear so the sound, the save and the delayed transition
    	    				// happen once.
    	    				clearnow = 1;
    	    				Assets.clear.start();
        					if(clearstage<stageNum){
        						XMLManager.write_xml("conf", "clearstage", stageNum, this);
        					}
 							handler.postDelayed(nextstage, 1000);
    	    			}
    	    			//しまっているときの音
    	    			else if(mRenderer.opendoor == 0){
    						// Knocking plays on a closed door while any switch is still 0.
    						Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
    	    			}
    	    			
    	    		}
    	    		break;

    	    	case 1:	//スイッチモード
    	    		//閉じるアイコン
    	    		if(y[i] > 620 && y[i]<=720 && x[i] > 220 && x[i]<=420){
    	    			Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
    	    			// Closing the switch view leaves sw_state unchanged, so switches set by
    	    			// tilting stay set.
    	    			mRenderer.stage_state = 0;
    	    		}
    	    		break;
    	    	default:
    	    		break;
    	    	}
    	    	
    	    	//アイテムをクリックした場合に選択状態にする
    	    	selectitem(x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem);		//ろうそく
    	    	selectitem(x[i], y[i], 6, mRenderer.item6, mRenderer.selectitem);		//花火
    	    	selectitem(x[i], y[i], 9, mRenderer.item9, mRenderer.selectitem);		//花火2
    	    	selectitem(x[i], y[i], 11, mRenderer.item11, mRenderer.selectitem);		//マッチ
    	    	// Unlike the door view, item 12 is always tested here.
    	    	selectitem(x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem);		//縄切り
    	    	
    	        break;

    	    case MotionEvent.ACTION_MOVE:	//指がタッチパネルに触れたままの時
    	    	break;

    	    case MotionEvent.ACTION_UP:	//指がタッチパネルから離れた時
    	    	break;
    	    }
    	    
    	 }
         return true;
     }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			gravity = event.values.clone();
			// Marks that at least one accelerometer reading has arrived.
			gravity_state = 1;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			// A copy is taken so the tablet correction below edits only this stage's array.
			geomagnetic = event.values.clone();
			geomagnetic_state = 1;
			break;
		}
		
		// TABLETは縦横が変わるので解析
		if(Global.tablet == 1){
			// Swapping right after a fresh copy applies the correction once per reading.
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
	        float temp = gravity[0];
	        gravity[0] = gravity[1];
	        gravity[1] = temp;
			}
	        
	        //TABLETの角度情報を補正
			if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
	        // The tablet correction offsets the magnetic x value by Global.tablet_rotate and swaps
	        // its y and z values.
	        geomagnetic[0] += Global.tablet_rotate;
	        float temp2 = geomagnetic[1];
	        geomagnetic[1] = geomagnetic[2];
	        geomagnetic[2] = temp2;
			}
		}
        // Both arrays exist from construction and are only replaced by copies, so this test passes
        // on every event; the state flags below decide which path is used.
        if(geomagnetic!=null && gravity!=null){
        	// getRotationMatrix combines gravity and the magnetic vector into a 3x3 matrix, and
        	// getOrientation then writes azimuth, pitch and roll in radians into attitude.
        	SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        	SensorManager.getOrientation(rotationMatrix, attitude);
        	
        	// radiansToDegree
        	float az = attitude[0];
        	// The int cast truncates toward zero: a pitch of 1.5 rad is 85.94 degrees and becomes
        	// 85, which passes the > 80 test for switch 0.
        	int pitch_g = (int)(attitude[1] * RAD2DEG);
        	int roll_g = (int)(attitude[2] * RAD2DEG);
        	// Orientation angles are trusted only after both sensors have reported at least once.
        	if(geomagnetic_state==1 && gravity_state == 1){

        		//縦画面
        		if(roll_g < 50 && roll_g > -50){
     		
        			//俯瞰の場合
        			if(pitch_g > 80 && mRenderer.sw_state[0] == 0){
        				// Roll strictly between -50 and 50 selects this block; switch 0 (pitch
        				// above 80) must be set first, since each other test here also needs
        				// sw_state[0] == 1.
        				mRenderer.sw_state[0] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        			//足元の場合
        			if(pitch_g < -80 && mRenderer.sw_state[4] == 0 && mRenderer.sw_state[0] == 1){
        				mRenderer.sw_state[4] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        			//平行４０度の場合
        			if(pitch_g > 40 && pitch_g < 50 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[7] == 0){
    	            	// Pitch strictly between 40 and 50, e.g. 45, sets switch 7.
    	            	mRenderer.sw_state[7] = 1;
    	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
    	            }
        			//平行をみているとき
        			if(((pitch_g < 5 && pitch_g > 0) || (pitch_g < 0 && pitch_g > -5)) && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[6] == 0){
        				// The level test accepts whole pitches from -4 to 4 but not 0 itself,
        				// because both ranges are open at 0.
        				mRenderer.sw_state[6] = 1;
     					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        			//平行−４０度の場合
    	            if(pitch_g < -40 && pitch_g > -50 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[5] == 0){
    	            	// Pitch strictly between -50 and -40 sets switch 5.
    	            	mRenderer.sw_state[5] = 1;
    	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
    	            }
        		}
        		//横画面
        		if(roll_g < -130 || roll_g> 130){
        			//俯瞰の場合
        			if(pitch_g > 80 && mRenderer.sw_state[0] == 0){
        				// Roll beyond 130 in either direction runs the same pitch tests but sets
        				// switches 1, 3 and 2 in place of 7, 5 and 6; switches 0 and 4 are shared,
        				// and a roll magnitude from 50 to 130 matches neither block.
        				mRenderer.sw_state[0] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        			//足元の場合
        			if(pitch_g < -80 && mRenderer.sw_state[4] == 0 && mRenderer.sw_state[0] == 1){
        				mRenderer.sw_state[4] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        			//平行４０度の場合
        			if(pitch_g > 40 && pitch_g < 50 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[1] == 0){
    	            	mRenderer.sw_state[1] = 1;
    	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
    	            }
        			//平行−４０度の場合
    	            if(pitch_g < -40 && pitch_g > -50 && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[3] == 0){
    	            	mRenderer.sw_state[3] = 1;
    	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
    	            }
        			//平行をみているとき
        			if(((pitch_g < 5 && pitch_g > 0) || (pitch_g < 0 && pitch_g > -5)) && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[2] == 0){
        				mRenderer.sw_state[2] = 1;
     					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
        			}
        		}
        	}
        	//加速度だけのとき
        	else if(gravity_state == 1){
        		// Fallback on raw accelerometer values in m/s²: a magnitude above 8 on gravity[1]
        		// means that axis carries most of gravity, about 9.81.
        		Log.d("test2", "gravity0:"+(int)gravity[0]+", gravity1:"+(int)gravity[1]+ ", gravity2:"+(int)gravity[2]);
        		//平行状態時の処理
         		if(gravity[2] > 0){
        			//俯瞰の場合
         			if(gravity[1] <-8f && mRenderer.sw_state[0] == 0){
         				// With gravity[2] above 0, gravity[1] below -8 sets switch 0; the branch
         				// for gravity[2] below 0 flips this sign.
         				mRenderer.sw_state[0] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
           			//足元の場合
         			if(gravity[1] > 8f && mRenderer.sw_state[4] == 0 && mRenderer.sw_state[0] == 1){
         				mRenderer.sw_state[4] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
           			//平行４０度の場合
         			if(gravity[1] > -8f && gravity[1] < -6f && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[7] == 0){
     	            	// The band from 6 to 8 matches roughly 38 to 55 degrees of tilt; 9.81 ×
     	            	// sin 45° ≈ 6.94 falls inside it.
     	            	mRenderer.sw_state[7] = 1;
     	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
     	            }
           			//平行をみているとき
         			if(((gravity[1] < 1.5f && gravity[1] > 0) || (gravity[1] < 0 && gravity[1] > -1.5f)) && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[6] == 0){
         				// Level means gravity[1] within 1.5 of zero, with exactly 0 excluded
         				// because both ranges are open there.
         				mRenderer.sw_state[6] = 1;
     					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
           			//平行−４０度の場合
         			if(gravity[1] < 8f && gravity[1] > 6f && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[5] == 0){
     	            	mRenderer.sw_state[5] = 1;
     	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
     	            }
         		}
         		//正位置時の処理
         		if(gravity[2] < 0){
         			//俯瞰の場合
         			if(gravity[1] > 8f && mRenderer.sw_state[0] == 0){
         				// Mirrors the block above with switch 0 on gravity[1] above 8 and switches
         				// 1, 3 and 2 in place of 7, 5 and 6; a reading with gravity[2] exactly 0
         				// takes neither branch.
         				mRenderer.sw_state[0] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
           			//足元の場合
         			if(gravity[1] < -8f && mRenderer.sw_state[4] == 0 && mRenderer.sw_state[0] == 1){
         				mRenderer.sw_state[4] = 1;
        				Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
           			//平行４０度の場合
         			if(gravity[1] > -8f && gravity[1] < -6f && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[1] == 0){
     	            	// Switch 1 uses the same band as switch 7 above, between -8 and -6.
     	            	mRenderer.sw_state[1] = 1;
     	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
     	            }
           			//平行−４０度の場合
         			if(gravity[1] < 8f && gravity[1] > 6f && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[3] == 0){
     	            	mRenderer.sw_state[3] = 1;
     	            	Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
     	            }
           			//平行をみているとき
         			if(((gravity[1] < 1.5f && gravity[1] > 0) || (gravity[1] < 0 && gravity[1] > -1.5f)) && mRenderer.sw_state[0] == 1 && mRenderer.sw_state[2] == 0){
         				mRenderer.sw_state[2] = 1;
     					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
         			}
         		}
        	}

        }

	}
	
	
	/**
	 * Floors rather than truncates, so -0.01 rad (about -0.57 degrees) gives -1 here, while the
	 * int casts above give 0.
	 */
	int radianToDegree(float rad){
	    return (int)Math.floor( Math.toDegrees(rad) );
	    }
	
}
