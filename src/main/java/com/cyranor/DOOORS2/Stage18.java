/*
 * Runs a stage whose lock is driven by device tilt. onCreate reads progress, builds a Stage18R
 * renderer in a GLSurfaceView, stores items 4, 5, 6, 8 and 9 as held and gets the SensorManager.
 * onResume registers this activity for accelerometer and magnetic readings, and onPause
 * unregisters it. onSensorChanged turns the readings into an angle and switches opendoor between 0
 * and 1 around 60 degrees. A door tap then moves opendoor from 1 to 2, and a later tap clears the
 * stage, saves progress and posts nextstage, which opens Stage19 after a second.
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

import com.cyranor.Renderer.Stage18R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

//端末を60度より傾けるとロック解除


public class Stage18 extends StageBase implements SensorEventListener {

	private final Handler handler = new Handler();
	private int clearnow = 0;
	private int clearstage;
	
	private int stageNum = 18;//ステージナンバーはこのクラスで管理

	//センサーの設定
	SensorManager sensorManager;
	
	//回転行列
	float [] rotationMatrix = new float [ 9 ];
	//重力値
	float [ ] gravity = new float [ 3 ];
	 //磁場の値
	float [] geomagnetic = new float [ 3 ];
	 //姿勢格納
	float [ ] attitude = new float [ 3 ];
	//方向センサー状態
	private int geomagnetic_state = 0;
	//加速度センサー状態
	private int gravity_state = 0;
	//ラジアンから度への変換定数
	protected static final double RAD2DEG = 180 / Math.PI;

	GLSurfaceView mGLSurfaceView;
	private Stage18R mRenderer;

	//ステージクリア時に飛ぶ画面
	private final Runnable nextstage = new Runnable() {
		public void run () {
			//intentの定義
	        Intent intent = new Intent(getApplication(),Stage19.class);//遷移先
			//intentの発行
	        startActivity(intent);
			finish();	//直前の画面のアクティビティを終了させる
		}
	};
	
	//センサー初期化
    protected void initSensor() {
        // Must run before onResume registers the listeners; onCreate calls it, and the activity
        // lifecycle runs onCreate before onResume.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    // アプリを再開したときの処理
    @Override
    public void onResume() {
        super.onResume();
        // 利用するセンサーとあわせて取得間隔を設定する
        int type = Sensor.TYPE_ACCELEROMETER ;
        // Both sensors report to this activity's onSensorChanged at the normal rate.
        sensorManager.registerListener( this, sensorManager.getDefaultSensor( type),
                SensorManager.SENSOR_DELAY_NORMAL );
        type = Sensor.TYPE_MAGNETIC_FIELD ;
        sensorManager.registerListener( this, sensorManager.getDefaultSensor( type),
                SensorManager.SENSOR_DELAY_NORMAL );
    }

    // アプリを一時停止したときの処理
    @Override
    public void onDestroy() {
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both sensors while paused; onResume registers them again.
        sensorManager.unregisterListener( this );
    }
	
    //タッチ等での処理
	@SuppressWarnings("static-access")
	public boolean onTouchEvent(MotionEvent event) {
    	/* 座標調整済みのxy座標で計算、返します */
    	float touch_x = 0.0f;
    	float touch_y = 0.0f;
    	
    	
    	// Coordinates stay (0, 0) until the renderer reports loaded.
    	if(mRenderer.loaded == 1){//ファイルから画像読み込み完了したらリアルタイムでxy検出
	    	/* 画面サイズに合わせてOpenGLの描画原点をオフセットします */
			touch_x = (event.getX() - Global.mOffsetX) / Global.mWidth * 640.0f;
			touch_y = (event.getY() - Global.mOffsetY) / Global.mHeight * 960.0f;
    	}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://タッチしたとき
		    if(touch_y > 280 && touch_y <= 570 && touch_x > 240 && touch_x <= 400){//入口ボタン押したとき
		    	// A tap opens only a door that tilt has already unlocked. Once opendoor is 2, tilt
		    	// no longer changes it, because the sensor code switches only between 0 and 1.
		    	if(mRenderer.opendoor == 1){//ロック解除されているとき
		    		mRenderer.opendoor = 2;
		    		Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
		    	}else if(mRenderer.opendoor == 2 && clearnow == 0){//ドアが開いているとき
		    		clearnow = 1;//クリアフラグ
		    		Assets.clear.start(); //クリア音
		    		if(clearstage < stageNum){//クリアステージが今クリア
		    			XMLManager.write_xml("conf","clearstage",stageNum,this);
		    		}
		    		handler.postDelayed(nextstage, 1000);//次の画面へ
		    	}else if(mRenderer.opendoor == 0){
		    		Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
		    	}
		    }
		    //アイテムタップしたら選択できるようにする関数
			selectitem (touch_x,touch_y,4,mRenderer.item4,mRenderer.selectitem);
			selectitem (touch_x,touch_y,5,mRenderer.item5,mRenderer.selectitem);
			selectitem (touch_x,touch_y,6,mRenderer.item6,mRenderer.selectitem);
			selectitem (touch_x,touch_y,8,mRenderer.item8,mRenderer.selectitem);
			selectitem (touch_x,touch_y,9,mRenderer.item9,mRenderer.selectitem);

			break;
		default:
			break;
		}

		return false;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//クリアすませたステージ何番かチェックし決定
		clearstage = XMLManager.read_xml("conf","clearstage",this);//取得したステージの何番まで進んでいるかのデータを取得する
	    
		//レンダラーの起動　mRendererに適用するグラフィックスの設定
	    mRenderer = new Stage18R ( this );//レンダラーの定義
		GLSurfaceView view = new GLSurfaceView ( this );
        view.setRenderer ( mRenderer );
		setContentView ( view );
	    Addisplay ();
		Analytics ( stageNum );//アナリティクスでカウント
        Soundck.soundcheck(stageNum,this);//サウンド制御
       
        //アイテムの初期化
        XMLManager.write_xml("item","item4",1,this);
        XMLManager.write_xml("item","item5",1,this);
        XMLManager.write_xml("item","item6",1,this);
        XMLManager.write_xml("item","item8",1,this);
        XMLManager.write_xml("item","item9",1,this);
        
    	//センサーを有効化する
        initSensor();//センサー初期化
	}

//角度算出
	@Override
	public void onSensorChanged( SensorEvent event) {
		switch (event.sensor.getType()) {
		//加速度センサー
		case Sensor.TYPE_ACCELEROMETER :
			// Keeps a copy of the three axis values for the combined calculation below.
			gravity = (float[])event.values.clone();
			gravity_state = 1;
            break ;
		//磁場センサー
        case Sensor.TYPE_MAGNETIC_FIELD:
        	geomagnetic = (float[])event.values.clone();
        	geomagnetic_state = 1;
            break ;
        }
  
		// The full orientation is used only after both sensors have delivered at least one value
		// each.
		if(geomagnetic_state == 1 && gravity_state == 1){//磁場センサーと加速度センサーを取れているとき
		   // 回転行列を取得する
		   SensorManager.getRotationMatrix( rotationMatrix , null , gravity , geomagnetic);
		   // 情報を取得する
		   SensorManager.getOrientation(rotationMatrix, attitude) ;
		   // 端末のX正方向の北からの角度
		   float azimuth_angle = attitude [ 0 ] ;
		   // 端末のY正方向の傾き
		   float pich_angle = attitude [ 1 ] ;
		   // 端末のX正方向の傾き
		   float roll_angle = attitude [ 2 ] ;
		   // ドア開閉判定(タブレットは傾き-roll、それ以外は傾き-pich)
		   if(Global.tablet == 1){
			   if(-(int)(roll_angle * RAD2DEG) > 60){
				   // Only a change between 0 and 1 plays onoff, so holding the tilt does not
				   // replay it.
				   if(mRenderer.opendoor == 0){
					   mRenderer.opendoor = 1;
					   Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
				   }
			   }else{
				   if(mRenderer.opendoor == 1){
					   mRenderer.opendoor = 0;
					   Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
				   }
			   }
		   }else{
			   if((int)(pich_angle * RAD2DEG) > 60){
				   if(mRenderer.opendoor == 0){
					   mRenderer.opendoor = 1;
					   Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
				   }
			   }else{
				   if(mRenderer.opendoor == 1){
					   mRenderer.opendoor = 0;
					   Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0 , 0 , 1.0f);
				   }
			   }
		   }
		}else if(gravity_state == 1){//加速度センサーのみ動作しているとき
			// Without magnetic data, the raw accelerometer decides: x within ±3 and y below -8
			// (m/s²) unlock, and any other reading relocks a door that is at 1.
			if(gravity[0] > -3 && gravity[0] < 3 && gravity[1] < -8){
				if(mRenderer.opendoor == 0){
					mRenderer.opendoor = 1;
					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0, 0, 1.0f);
				}
			}else{
				if(mRenderer.opendoor == 1){
					mRenderer.opendoor = 0;
					Assets.sp.play(Assets.onoff, 1.0f, 1.0f, 0 , 0 , 1.0f);
				}
			}
		}
	}

	//精度
	@Override
	public void onAccuracyChanged(Sensor sensor , int accuracy) {
		
	}
	
}
