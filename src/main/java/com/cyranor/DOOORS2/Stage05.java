/*
 * Runs the fifth stage, where tilting the device unlocks the door and the accelerometer also rolls
 * a ball. onCreate sets up the renderer and writes item4 as 1 to the item store. onResume
 * registers this activity for accelerometer and magnetic-field events and onPause unregisters it,
 * so readings arrive only while the activity is resumed. onSensorChanged caches the latest vector
 * of each sensor, feeds one axis to ballmove, and sets door_lock_state to 1 when the orientation
 * matches the target pose (or raw gravity does, before any magnetic data). A door tap then clears
 * the stage directly and posts the delayed move to Stage06.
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

import com.cyranor.Renderer.Stage05R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage05 extends StageBase implements SensorEventListener {

	private final Handler handler = new Handler();
	private int clearnow = 0;
	private int stageNum = 5;
	GLSurfaceView mGLSurfaceView;
	private Stage05R mRenderer;
	private int clearstage;

	
    SensorManager sensorManager;
    /**
     * Work buffers for getRotationMatrix and getOrientation; attitude receives azimuth, pitch and
     * roll in radians.
     */
    float[] rotationMatrix = new float[9];
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    float[] attitude = new float[3];
    
    protected static final double RAD2DEG = 180 / Math.PI;
    /**
     * Each flag is set to 1 by its sensor's first event and never reset, so after the first
     * magnetic reading the orientation check replaces the gravity-only fallback.
     */
    private int geomagnetic_state = 0;
    private int gravity_state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    clearstage = XMLManager.read_xml("conf","clearstage",this);
	    mRenderer = new Stage05R(this);
	    GLSurfaceView view = new GLSurfaceView(this);
	    view.setRenderer(mRenderer);
	    setContentView(view);
	    Addisplay();
	    Analytics(stageNum);
	    //サウンドチェック
		Soundck.soundcheck(stageNum, this);

    	//アイテム初期化
    	XMLManager.write_xml("item", "item4", 1, this);
    	// Must run before onResume, which uses sensorManager; the activity lifecycle calls
    	// onCreate first.
    	initSensor();
	}

    protected void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }
 
    @Override
    public void onResume() {
        super.onResume();
        // The accelerometer is registered at the faster game rate, since every one of its events
        // drives ballmove; the magnetometer uses the normal rate.
        sensorManager.registerListener(
        		this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        		SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(
        		this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        		SensorManager.SENSOR_DELAY_NORMAL);
    }
 
    @Override
    public void onDestroy() {
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor callbacks while paused; onResume registers them again.
        sensorManager.unregisterListener(this);
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	       float moveX = 0;
	       float moveY = 0; 
	       
	       if(mRenderer.loaded == 1){
	    	   moveX = (event.getX()-Global.mOffsetX)/(Global.mWidth)*640;
	    	   moveY = (event.getY()-Global.mOffsetY)/(Global.mHeight)*960;
	       }
		   switch (event.getAction()) {
   	       //画面に触れた時
	       case MotionEvent.ACTION_DOWN:
   	       
		           // A tap on the ball only plays a sound and skips the door check, so the ball
		           // area wins wherever it overlaps the door.
		           if(tap_check_fn(moveX, moveY, mRenderer.ballposition, 570, 280, 280)){
		        	   Assets.sp.play(Assets.ball_tap, 1, 1, 0, 0, 1);
		           }else{
		        	   if(moveY>280&&moveY<=570&&moveX>240&&moveX<=400){
		        		   // There is no separate unlock tap here: once the tilt has set
		        		   // door_lock_state, a single door tap clears.
		        		   if(mRenderer.opendoor == 0&&mRenderer.door_lock_state == 1 && clearnow == 0){
		        		   clearnow = 1;
		        		   Assets.clear.start();
		        		   if(clearstage < stageNum)
		        		   XMLManager.write_xml("conf", "clearstage", stageNum, this); 
		        		   handler.postDelayed(nextstage, 1000);
		        	   }else if (mRenderer.opendoor == 0){
		        		   Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1); 
		        	   }
		           }
		       }

	           // Runs after both branches for every press.
	           selectitem(moveX,moveY,4,mRenderer.item4,mRenderer.selectitem);
	           
	       		break;
	       default:
	    	   break;
		   } 
				
		return false;
	}
    private final Runnable nextstage = new Runnable() {
        public void run() {
            //ステージ6へ移行
            Intent intent = new Intent(getApplication(), Stage06.class);
            startActivity(intent);
    		finish();
        }
       
    };

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            // clone() keeps a separate copy of the values, so they can be combined with the other
            // sensor's readings in later events.
            gravity = event.values.clone();
            gravity_state = 1;
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            geomagnetic = event.values.clone();
            geomagnetic_state = 1;
            break;
        }
        
        	// Every event, magnetic ones included, moves the ball once any accelerometer reading
        	// exists; tablets use the y axis and other devices the x axis.
        	if(gravity_state == 1){
        		if(Global.tablet == 1){
        			mRenderer.ballmove(gravity[1]);
        		}else{
        			mRenderer.ballmove(gravity[0]);
        		}
        	}
        
        if (geomagnetic_state == 1 && gravity_state == 1) {//geomagnetic,gravitは値の配列
        	//getRotationMatrixメソッドで回転マトリックスを作成
            //第一引数：回転マトリックス　第二引数:
        	//第三引数：重力ベクトル 第四引数：geomagnetic Field ベクトル
            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            //getOrientationメソッドで姿勢情報を算出
            //出力は3軸の3直角方向の方位角(rad)、ピッチ(rad)、ロール(rad)の3つの角度
            //方位角：z軸回わりの回転、ピッチ：x軸回わりの回転、ロール：y軸回わりの回転
            SensorManager.getOrientation(rotationMatrix, attitude);
       
            float azimuth = attitude[0];
            // Converts radians to whole degrees, truncated toward zero: 1.5708 rad gives 90.0 and
            // so pitch 90, inside the 80..100 window.
            int pitch = (int)(attitude[1] * RAD2DEG);
            int roll = (int)(attitude[2] * RAD2DEG);
            Log.d("test3", "geomagnetic"+0+":"+(int)geomagnetic[0]+", geomagnetic"+1+":"+(int)geomagnetic[1]+", geomagnetic"+":"+(int)geomagnetic[2]);
            //本当は角度3つで位置関係調べる
            if(Global.tablet == 1){
	            // Tablets need pitch near 90 and roll near 0, and other devices need roll near 90
	            // and pitch near 0. Every bound is exclusive, so pitch 81..99 and roll -9..9 pass.
	            if (pitch > 80 && pitch < 100 && roll > -10 && roll < 10 && mRenderer.door_lock_state == 0) {//pitch 90°で90
	                mRenderer.door_lock_state = 1;
	                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
	        		Assets.gaa.start();
	            }
            }else{
            	if (roll > 80 && roll < 100 && pitch > -10 && pitch < 10 && mRenderer.door_lock_state == 0) {
                    mRenderer.door_lock_state = 1;
                    Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
            		Assets.gaa.start();
                }
            }
           
        } else if(gravity_state == 1) {
            // Gravity-only fallback: x must be below -8 m/s² and z strictly between -3 and 3, so a
            // reading of (-9.5, 0.4, 1.2) unlocks the door.
            if (gravity[0] < -8 && gravity[2] < 3 && gravity[2] >-3 && mRenderer.door_lock_state == 0) {//Z軸方向が3〜-3のとき
                mRenderer.door_lock_state = 1;
                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
        		Assets.gaa.start();
            }
        }
        
	}
	
	

}
