/*
 * Runs stage 7. It reads saved progress, shows a GLSurfaceView drawn by Stage07R, marks item 4 as
 * held and feeds sensor readings to the renderer while the activity is resumed. Four switches each
 * cycle through 0–8 on tap while the door is shut. When they read 2, 6, 8, 0, a door tap opens it
 * with a click. A further door tap clears the stage, saves progress and posts a one-second delayed
 * move to Stage08.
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

import com.cyranor.Renderer.Stage07R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage07 extends StageBase implements SensorEventListener {

	GLSurfaceView mGLSurfaceView;
	private Stage07R mRenderer;

	private int stageNum = 7;
	private int clearstage;

	SensorManager sensorManager;

	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];
	protected static final double RAD2DEG = 180.0 / Math.PI;
	
	@Override
	public void onCreate(Bundle savedInstanceState_) {
		super.onCreate(savedInstanceState_);
	    
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		
		mRenderer = new Stage07R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);

		XMLManager.write_xml("item", "item4", 1, this);
		
		initSensor();
		
	}
	
	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}
		
	/**
	 * Each event replaces only its own sensor's array with a copy of the values. Every event,
	 * magnetic ones included, then passes the latest accelerometer reading to objmove: axis 1 on
	 * tablets, axis 0 on other devices.
	 */
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			geomagnetic = event.values.clone();
			break;
		case Sensor.TYPE_ACCELEROMETER:
			gravity = event.values.clone();
			break;
		}

		if(gravity != null){
			if(Global.tablet == 1){
				mRenderer.objmove(gravity[1]);
			}else{
				mRenderer.objmove(gravity[0]);
			}
			
		}
		
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	
	/**
	 * onPause removes a pending transition, so if the stage was already cleared the one-second
	 * delay is started again here.
	 */
	public void onResume() {
		super.onResume();
		if (clearnow == 1) {
			handler.postDelayed(nextstage, 1000);
		}
		
		// Both sensors are registered at game rate here and released together in onPause, so
		// readings arrive only while the screen is in front.
		Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, 
				accel, 
				SensorManager.SENSOR_DELAY_GAME);

		Sensor magnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, 
				magnet, 
				SensorManager.SENSOR_DELAY_GAME);
	}

	
	public void onPause() {
		super.onPause();
		
		sensorManager.unregisterListener(this);
		handler.removeCallbacks(nextstage);
	}
	
	/**
	 * Set by the first clearing tap, so later taps cannot post a second transition. It also tells
	 * onResume to re-post one.
	 */
	private int clearnow = 0;
	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(getApplication(), Stage08.class);
			startActivity(i);
			finish();	
		}
	};

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = 0,y= 0;
		// Converts to the 640×960 layout. Before the renderer is loaded, x and y stay 0.
		if(mRenderer.loaded==1){
			x = ((event.getX()-Global.mOffsetX)/Global.mWidth)*640;
			y = ((event.getY()-Global.mOffsetY)/Global.mHeight)*960;
		}
		
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:

			if(tap_check_fn(x, y, 320, 427, 140, 280)){
				// The combination is checked before this tap changes any switch. Because opendoor
				// becomes 1, the switch block below is skipped for the same tap.
				if (mRenderer.opendoor == 0 && mRenderer.switch_num[0]==2 && mRenderer.switch_num[1]==6 && mRenderer.switch_num[2]==8 && mRenderer.switch_num[3]==0){
					//扉が開く
					mRenderer.opendoor = 1;
					//効果音鳴らす
					Assets.sp.play(Assets.kacya,
							1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.opendoor = 1;
				}else if (mRenderer.opendoor == 1){
					if (clearnow == 0){
						clearnow = 1;
						Assets.clear.start();
						if(clearstage < this.stageNum){
							XMLManager.write_xml("conf", "clearstage", this.stageNum, this);
						}
						handler.postDelayed(nextstage, 1000);
						}
				}else if (mRenderer.opendoor == 0){
					//開かないドア
					Assets.sp.play(Assets.dondon,
							1.0f, 1.0f, 0, 0, 1.0f);
				}
			}
			
			
			
			// Switches respond only while the door is shut, so the combination cannot change after
			// it opens.
			if(mRenderer.opendoor == 0){
				if(tap_check_fn(x, y, 70,428,100,120)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.switch_num[0]<8){
						// Each switch has nine positions. At 8, a tap wraps it back to 0.
						mRenderer.switch_num[0]++;
					}else{
						mRenderer.switch_num[0] = 0;
					}
				}
				if(tap_check_fn(x, y, 174,428,100,120)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.switch_num[1]<8){
						mRenderer.switch_num[1]++;
					}else{
						mRenderer.switch_num[1] = 0;
					}
				}
				if(tap_check_fn(x, y, 466,428,100,120)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.switch_num[2]<8){
						mRenderer.switch_num[2]++;
					}else{
						mRenderer.switch_num[2] = 0;
					}
				}
				if(tap_check_fn(x, y, 570,428,100,120)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.switch_num[3]<8){
						mRenderer.switch_num[3]++;
					}else{
						mRenderer.switch_num[3] = 0;
					}
				}
				
			}

			//アイテム選択
			selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
			
			break;	
		case MotionEvent.ACTION_UP:

			
			break;
			
			
		}
		return false;
	}
	
}
