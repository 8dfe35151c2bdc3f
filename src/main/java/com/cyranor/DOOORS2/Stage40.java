/*
 * Runs the next puzzle stage on the same setup as Stage39, but touch handling branches on the
 * renderer's stage_state: the room (0) or a close-up (1). In the room a glass window can be
 * dragged sideways, stopping at 350 until both ropes are cut with item 12. One object opens the
 * close-up or raises bonbe_state, and a device then takes item 11 and item 6 in turn. The door
 * opens only with lock_state 1 and fire_state 2, and a later door tap records the clear and starts
 * Stage41 after one second.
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

import com.cyranor.Renderer.Stage40R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage40 extends StageBase implements SensorEventListener {

	final static int MULTI_TOUCH_MAX = 5;
	private final Handler handler = new Handler();
	protected static final double RAD2DEG = 180.0 / Math.PI;
	private int clearnow = 0;
	private int stageNum = 40;
	private int clearstage;
	private float[] x = new float[10];
	private float[] y = new float[10];
	/**
	 * Per-pointer drag state: taphold marks a finger holding the glass window, tapx is its last
	 * anchored x for move deltas, and soundallow permits one drag sound and the release sound
	 * after a fresh tap.
	 */
	private int[] taphold= {0,0,0,0,0,0,0,0,0,0};
	private float[] tapx= {0,0,0,0,0,0,0,0,0,0};
	private int[] soundallow= {0,0,0,0,0,0,0,0,0,0};

	private Stage40R mRenderer;

	GLSurfaceView mGLSurfaceView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				clearstage= XMLManager.read_xml("conf", "clearstage", this);
				mRenderer = new Stage40R(this);        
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
				// Cancels a pending nextstage so Stage41 is not started after this activity is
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
								x[i] = (float)  (event.getX(i)-Global.mOffsetX) / Global.mWidth * 640;
								y[i] = (float)  (event.getY(i)-Global.mOffsetY) / Global.mHeight * 960;
						}
						switch(action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
								if (i != event.getActionIndex()) break;
								//タップ処理
								switch(mRenderer.stage_state){
								//3枚窓画面
								case 0:
										//透明ガラス窓用移動
										if(tap_check_fn(x[i],y[i],mRenderer.garasu_door_pos, 430, 428, 500)){
												taphold[i] = 1; //長押し用
												tapx[i] = x[i]; // ガラス用
										}else if(tap_check_fn(x[i],y[i], 124, 576, 100, 100) && (mRenderer.rope_state[1]==0) && (mRenderer.selectitem==12) && (mRenderer.garasu_door_pos>340)){
												//左下ロープ切断
												mRenderer.rope_state[1] = 1;
												Assets.sp.play(Assets.ropecut, 1, 1, 0, 0, 1);

										}else if(tap_check_fn(x[i],y[i], 124, 286, 100, 100) && (mRenderer.rope_state[0]==0) && (mRenderer.selectitem==12) && (mRenderer.garasu_door_pos>340) ){
												//左上ロープ切断
												mRenderer.rope_state[0] = 1;
												Assets.sp.play(Assets.ropecut, 1, 1, 0, 0, 1);

										}else {

										// With both neji_state flags set, this tap raises
										// bonbe_state to 1; before that it opens the close-up
										// instead.
										if(tap_check_fn(x[i],y[i], 490, 490, 100, 180) ){
												//爆弾タップ
												if((mRenderer.neji_state[0]==1) && (mRenderer.neji_state[1]==1) && (mRenderer.bonbe_state==0)){
														Assets.sp.play(Assets.goton,1,1,0,0,1);
														mRenderer.bonbe_state = 1;
												} else if(mRenderer.bonbe_state==0){ //爆弾選択画面
														Assets.sp.play(Assets.sentaku,1,1,0,0,1);
														mRenderer.stage_state = 1;
												}
										}
										//装置タップ
										if(tap_check_fn(x[i],y[i], 320, 590, 240, 100) && (mRenderer.bonbe_state==1) && (mRenderer.selectitem==11)&& (mRenderer.fire_state==0) ){
												//ライター点火
												Assets.sp.play(Assets.bou_sp,1,1,0,0,1);
												// fire_state goes from 0 to 1 here with item 11, and
												// from 1 to 2 in the next branch with item 6 once
												// lock_state is 1. The door branch runs only when
												// neither applies.
												mRenderer.fire_state = 1;
										}else if(tap_check_fn(x[i],y[i], 320, 590, 240, 100) && (mRenderer.bonbe_state==1) && (mRenderer.selectitem==6)&& (mRenderer.fire_state==1) && (mRenderer.lock_state==1)){
												//サブロ接触
												Assets.sp.play(Assets.bou_sp,1,1,0,0,1);
												mRenderer.fire_state = 2;
										//ドア展開
										}else if(y[i] > 280 && y[i] <= 570 && x[i] > 240 &&  x[i] <= 400 ) {
												// This break leaves only the stage_state switch, so
												// soundallow stays unset but item selection below
												// still runs.
												if((mRenderer.opendoor == 0) && (mRenderer.lock_state==1 )&& (mRenderer.fire_state==2 )){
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
														//stage41へ
														handler.postDelayed(nextstage, 1000);
												}else if(mRenderer.opendoor == 0 && mRenderer.fire_state !=1){
														Assets.sp.play(Assets.dondon,1,1,0,0,1);
												}
										}
									}
										// Every other room tap arms one sound for this pointer's
										// next drag or release.
										soundallow[i]=1;

										break;
								// Close-up: the close button returns to the room, and with item 4
								// selected each neji is set once. Both must be set before the room
								// tap at 490, 490 can raise bonbe_state.
								case 1:
										//終了ボタンタップ
										if(y[i] > 620 && y[i] <= 720 && x[i] > 220 &&  x[i] <= 420 ) { 
												Assets.sp.play(Assets.sentaku,1,1,0,0,1);
												mRenderer.stage_state = 0;
										}
										//爆弾選択
										if(tap_check_fn(x[i],y[i], 240, 240, 120, 120) && (mRenderer.selectitem==4) && (mRenderer.neji_state[0]==0)){
												//左側選択
												Assets.sp.play(Assets.neji,1,1,0,0,1);
												mRenderer.neji_state[0] = 1;
										}else if(tap_check_fn(x[i],y[i], 400, 240, 120, 120) && (mRenderer.selectitem==4) && (mRenderer.neji_state[1]==0)){
												//右側選択
												Assets.sp.play(Assets.neji,1,1,0,0,1);
												mRenderer.neji_state[1] = 1;
										}
									break;
								}
								//アイテム選択処理
								selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
								selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
								selectitem(x[i],y[i],11,mRenderer.item11,mRenderer.selectitem);
								selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);
								break;

							//長押し処理用
						case MotionEvent.ACTION_UP:
							// The release sound needs this finger to have grabbed the window, no
							// drag sound to have used up soundallow, and the lift to be inside the
							// frame area.
							if(taphold[i]==1 && soundallow[i]==1 && tap_check_fn(x[i],y[i], 318, 415, 423, 543)){
									Assets.sp.play(Assets.garasukon,1,1,0,0,1);
							}
							soundallow[i]=0;
							taphold[i]=0;
							tapx[i]=0;
							break;
						// Unlike ACTION_UP, soundallow is kept here. The loop clears taphold and
						// tapx for every pointer index in the event, not only the lifted one.
						case MotionEvent.ACTION_POINTER_UP:
							//長押し処理用
							if(taphold[i]==1&& soundallow[i]==1 && tap_check_fn(x[i],y[i], 318, 415, 423, 543)){
									Assets.sp.play(Assets.garasukon,1,1,0,0,1);
							}
							taphold[i]=0;
							tapx[i]=0;
							break;
						case MotionEvent.ACTION_MOVE:
							if(taphold[i]==1){
							// The drag sound needs a squared step over 10: a 4-unit move gives 16
							// and plays it, a 3-unit move gives 9 and does not. Clearing
							// soundallow blocks repeats until the next down.
							if(soundallow[i]==1&&(x[i]-tapx[i])*(x[i]-tapx[i])>10){
									Assets.gaa.start();
									soundallow[i]=0;
							}
							// The window moves by the delta from the anchored x and is then
							// clamped: at least 320, at most 350 while either rope is intact, and
							// at most 738 once both are cut. For example, 345 dragged by 10 ends
							// at 350 with a rope left.
							mRenderer.garasu_door_pos += (x[i]-tapx[i]);
							if(mRenderer.garasu_door_pos<=320){
									mRenderer.garasu_door_pos=320;
							}else if(mRenderer.rope_state[0]==0 ||mRenderer.rope_state[1]==0 ){
									if(mRenderer.garasu_door_pos>=350){
											mRenderer.garasu_door_pos=350;
									}
							}else if(mRenderer.garasu_door_pos>=738){
									mRenderer.garasu_door_pos=738;
							}
							}
							// Re-anchors tapx while the finger is over the window, so the next
							// move adds only the new step. A finger that slides onto the window
							// also starts holding it here.
							if(tap_check_fn(x[i],y[i],mRenderer.garasu_door_pos, 430, 428, 500)){
									taphold[i] = 1; //長押し用
									tapx[i] = x[i]; // ガラス用
							}
							break;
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
				// Magnetic events reuse the last gravity. Only one axis moves the renderer,
				// gravity[1] on a tablet and gravity[0] on a phone, and no lock is checked.
				if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						gravity = event.values.clone();
				}

				float dx = 0;
				if (gravity != null){
						if(Global.tablet == 1){ // tablet
								dx = gravity[1];
						} else { //phone
								dx = gravity[0];
						}
						mRenderer.obj_move(dx);
				}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int i) {
		}


		private final Runnable nextstage = new Runnable() {
				@Override
				public void run() {

						Intent intent;
						intent = new Intent(getApplication(), Stage41.class);
						startActivity(intent);
						finish();
				}
		};


}
