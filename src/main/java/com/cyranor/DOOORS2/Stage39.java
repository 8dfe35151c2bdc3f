/*
 * Runs one puzzle stage in a full-screen OpenGL view: onCreate reads saved progress, builds a
 * Stage39R renderer, writes 1 for item4, item6, item11 and item12, and gets the sensor service.
 * Touches and accelerometer tilt reach the renderer through its fields or obj_move. Taps cycle
 * four bolt counters. Once they read 5, 0, 1, 3, a door tap opens the door, and a further door tap
 * records the clear and moves to Stage40 one second later. Sensors are registered in onResume and
 * released in onPause.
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

import com.cyranor.Renderer.Stage39R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage39 extends StageBase implements SensorEventListener {

	final static int MULTI_TOUCH_MAX = 5;
	private final Handler handler = new Handler();
	protected static final double RAD2DEG = 180.0 / Math.PI;
	/**
	 * Becomes 1 on the first tap on the opened door, so the clear sound, save and delayed stage
	 * change happen only once.
	 */
	private int clearnow = 0;
	private int stageNum = 39;
	/**
	 * Highest cleared stage, read in onCreate; it is overwritten only when lower than stageNum, so
	 * stored progress never drops.
	 */
	private int clearstage;
	/**
	 * Last 640x960 position per pointer index. A pointer is converted only when its index is under
	 * MULTI_TOUCH_MAX and the renderer has loaded; otherwise the old value is reused.
	 */
	private float[] x = new float[10];
	private float[] y = new float[10];

	private Stage39R mRenderer;

	GLSurfaceView mGLSurfaceView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				clearstage= XMLManager.read_xml("conf", "clearstage", this);
				mRenderer = new Stage39R(this);        
				GLSurfaceView view = new GLSurfaceView(this);
				view.setRenderer(mRenderer);
				setContentView(view);
				Addisplay();
				Analytics(stageNum);
				Soundck.soundcheck(stageNum,this);
				XMLManager.write_xml("item", "item4", 1, this);
				XMLManager.write_xml("item", "item6", 1, this);
				XMLManager.write_xml("item", "item11", 1, this);
				XMLManager.write_xml("item", "item12", 1, this);
				initSensor();
		}

		protected void initSensor() {
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		}

		@Override
		public void onResume() {
				super.onResume();
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		}
		@Override
		protected void onRestart(){
	        super.onRestart();
		}

		
		@Override
		public void onDestroy() {
				// Cancels a pending nextstage so Stage40 is not opened after this activity is
				// gone.
				handler.removeCallbacks(nextstage);
				super.onDestroy();
		}

		@Override
		public void onPause() {
				super.onPause();
				sensorManager.unregisterListener(this);
		}

		@Override
		public  void onStop(){
				super.onStop();
		}



		@Override
		public boolean onTouchEvent(MotionEvent event) {
				final int action = event.getAction();
				final int count = event.getPointerCount();
				for (int i = 0; i < count; ++i){
						// 640x960の画面座標に変換
						if(i < MULTI_TOUCH_MAX && mRenderer.loaded == 1){
								// With offset 0 and a 1280-pixel width, a raw x of 640 gives 640 /
								// 1280 * 640 = 320.
								x[i] = (float)  (event.getX(i)-Global.mOffsetX) / Global.mWidth * 640;
								y[i] = (float)  (event.getY(i)-Global.mOffsetY) / Global.mHeight * 960;
						}
						// Every pointer of the event is visited, but a finger going down
						// handles only itself, not the fingers already down.
						switch(action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
								if (i != event.getActionIndex()) break;
								//ドア展開
								if(y[i] > 280 && y[i] <= 570 && x[i] > 240 &&  x[i] <= 400 ) {
										// The break here leaves the action switch, so the tap that
										// opens the door neither turns a bolt nor selects an item.
										if((mRenderer.opendoor == 0)
										  &&(mRenderer.sw_cnt[0] == 5)
										  &&(mRenderer.sw_cnt[1] == 0)
										  &&(mRenderer.sw_cnt[2] == 1)
										  &&(mRenderer.sw_cnt[3] == 3)){
												mRenderer.opendoor = 1;
												Assets.sp.play(Assets.kacya,1,1,0,0,1);
												break;
										} else if(mRenderer.opendoor == 1 && clearnow == 0) {
												clearnow = 1;
												Assets.clear.start();
												//xmlに保存
												if(clearstage < stageNum){
														XMLManager.write_xml("conf", "clearstage", stageNum, this);
												}
												//stage40へ
												handler.postDelayed(nextstage, 1000);
										}else if(mRenderer.opendoor == 0){
												Assets.sp.play(Assets.dondon,1,1,0,0,1);
										}
								}
								// ボルト
								if(mRenderer.opendoor == 0){
										// Bolts turn only while the door is closed, each only when
										// its sw_state entry is 0. A tap lights the bolt (alpha
										// 1.0) and steps its counter from 0 up to 5 and then back
										// to 0: 4 becomes 5 and 5 becomes 0, so six taps return it
										// to its start.
										if(tap_check_fn(x[i],y[i], 70, 428, 100, 100) && mRenderer.sw_state[0] == 0){
												mRenderer.sw_alpha[0] = 1.0f;
												Assets.sp.play(Assets.puni,1,1,0,0,1);
												if(mRenderer.sw_cnt[0] < 5){
														mRenderer.sw_cnt[0]++;
												} else {
														mRenderer.sw_cnt[0] = 0;
												}
										}
										if(tap_check_fn(x[i],y[i], 180, 428, 100, 100) && mRenderer.sw_state[1] == 0){
												mRenderer.sw_alpha[1] = 1.0f;
												Assets.sp.play(Assets.puni,1,1,0,0,1);
												if(mRenderer.sw_cnt[1] < 5){
														mRenderer.sw_cnt[1]++;
												} else {
														mRenderer.sw_cnt[1] = 0;
												}
										}
										if(tap_check_fn(x[i],y[i], 460, 428, 100, 100) && mRenderer.sw_state[2] == 0){
												mRenderer.sw_alpha[2] = 1.0f;
												Assets.sp.play(Assets.puni,1,1,0,0,1);
												if(mRenderer.sw_cnt[2] < 5){
														mRenderer.sw_cnt[2]++;
												} else {
														mRenderer.sw_cnt[2] = 0;
												}
										}
										if(tap_check_fn(x[i],y[i], 570, 428, 100, 100) && mRenderer.sw_state[3] == 0){
												mRenderer.sw_alpha[3] = 1.0f;
												Assets.sp.play(Assets.puni,1,1,0,0,1);
												if(mRenderer.sw_cnt[3] < 5){
														mRenderer.sw_cnt[3]++;
												} else {
														mRenderer.sw_cnt[3] = 0;
												}
										}
								}

								//アイテムをタップで選択
								selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
								selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
								selectitem(x[i],y[i],11,mRenderer.item11,mRenderer.selectitem);
								selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);

						}
				}

				return true;
		}

		//Acc用
        float[] rotationMatrix = new float[9];
        float[] gravity = new float[3];
        float[] geomagnetic = new float[3];
        float[] attitude = new float[3];

        //SensorManager
        SensorManager sensorManager;

		@Override
		public void onSensorChanged(SensorEvent event) {
				// Magnetic-field events also land here and keep the old gravity, so they repeat
				// the last accelerometer move, or pass zeros before the first reading.
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						gravity = event.values.clone();
				}

				float dx = 0;
				float dy = 0;
				// No tilt is applied while move_lock_state is set. A tablet swaps the axes and
				// negates x, so a reading (2, 5) moves by dx 5, dy -2, while a phone uses (2, 5)
				// as is.
				if ((gravity != null)&&(mRenderer.move_lock_state == 0)){
						if(Global.tablet == 1){ // tablet
								dx = gravity[1];
								dy = -gravity[0];
						} else { //phone
								dx = gravity[0];
								dy = gravity[1];
						}
						mRenderer.obj_move(dx,dy);
				}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int i) {
		}


		/**
		 * Posted after the clear: opens Stage40 and finishes this activity, so back does not
		 * return to it.
		 */
		private final Runnable nextstage = new Runnable() {
				@Override
				public void run() {

						Intent intent;
						intent = new Intent(getApplication(), Stage40.class);
						startActivity(intent);
						finish();
				}
		};


}
