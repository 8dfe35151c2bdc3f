/*
 * Runs stage 14, where phone tilt moves two balls and an item taken from the small ball unlocks
 * the door. onResume registers accelerometer and magnetic-field updates and onPause drops them;
 * onSensorChanged feeds the tilt axis to the renderer's ballmove and ballmove2. onTouchEvent
 * branches on the renderer's stage_state. In state 1, using item 7 sets usagi_state, which state 0
 * requires before the door opens, and a clear posts nextstage to open Stage15 after one second.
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

import com.cyranor.Renderer.Stage14R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage14 extends StageBase implements SensorEventListener {

	GLSurfaceView mGLSurfaceView;
	private Stage14R mRenderer;
	
	private final Handler handler = new Handler();

	private int clearnow = 0;
	  
  private int clearstage;
  private int stageNum = 14;


	SensorManager sensorManager;

	float[] rotationMatrix = new float[9];
	float gravity[] = new float[3];
	float geomagnetic[] = new float[3];
	float attitude[] = new float[3];

	protected static final double RAD2DEG = 180 / Math.PI;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  clearstage = XMLManager.read_xml("conf", "clearstage",this);

		mRenderer = new Stage14R(this);

		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);

		XMLManager.write_xml("item", "item4", 1,this);
		XMLManager.write_xml("item", "item5", 1,this);
		XMLManager.write_xml("item", "item6", 1,this);
		// Item 7 is stored as 0 on each entry to this stage, unlike items 4 to 6, which are stored
		// as 1.
		XMLManager.write_xml("item", "item7", 0,this);

		initSensor();


	}

	protected void initSensor() {
		// Must run in onCreate, because onResume, which follows it, registers listeners on this
		// manager.
		sensorManager=(SensorManager)getSystemService(
		  Context.SENSOR_SERVICE);
		}
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this,
		  sensorManager.getDefaultSensor(
		    Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);

		sensorManager.registerListener(this,
		  sensorManager.getDefaultSensor(
		    Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME);

	}
	@Override
	public void onDestroy() {
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes both sensor registrations at once, so readings stop while the activity is
		// paused.
		sensorManager.unregisterListener(this);
	}



	public boolean onTouchEvent(MotionEvent event) {
			float x = 0;
			float y = 0;


			// Until the renderer reports loaded, x and y stay 0, so taps made during loading are
			// tested at the virtual origin.
			if(mRenderer.loaded == 1){
				x = (((event.getX() - Global.mOffsetX) / Global.mWidth) * 640);
				y = (((event.getY() - Global.mOffsetY) / Global.mHeight) * 960);

			}


			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				switch(mRenderer.stage_state){
				case 0:
					// The larger ball is tested first, so where the two tap boxes overlap a tap
					// only plays the ball sound and cannot collect item 7.
					if(tap_check_fn(x,y,mRenderer.ballposition,570,280,280) ){
						Assets.sp.play(Assets.ball_tap, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					else if(tap_check_fn(x,y,mRenderer.ballposition2,610,100,100) && mRenderer.item7 == 0){
						mRenderer.item7 = item_get_fn(7);
					}
					else if(y > 280 && y <= 570){
						if(x > 240 && x <= 400) {
							// opendoor goes from 0 to 1 only after usagi_state is 1. A second tap
							// at 1 clears once, guarded by clearnow, and a tap while opendoor is
							// still 0 plays dondon.
							if(mRenderer.opendoor == 0 && mRenderer.usagi_state == 1){
								mRenderer.opendoor = 1;
								Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
								mRenderer.opendoor = 1;

							}
							else if(mRenderer.opendoor == 1 && clearnow == 0) {
							    clearnow = 1;
							    Assets.clear.start();
								if(clearstage < stageNum){
									XMLManager.write_xml("conf", "clearstage", stageNum,this);
								}
								handler.postDelayed(nextstage, 1000);
							}
							else if(mRenderer.opendoor == 0){
								Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
							}
						}
					}
					// Checked after the door branch, so this box switches to state 1 independently
					// of any door tap in the same event.
					if(tap_check_fn(x,y,108,332,100,160) && mRenderer.stage_state == 0){
						Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.stage_state = 1;
					}


					break;

				case 1:
					if(tap_check_fn(x,y,370,350,100,100) && mRenderer.usagi_state == 0){
						// Item 7 is consumed through item_end only when it is the selected item,
						// so tapping this spot with anything else does nothing.
						if(mRenderer.selectitem == 7){
							mRenderer.usagi_state = 1;
							item_end(7);
							Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
						}
					}

					if(y > 620 && y <= 720){
						if(x > 220 && x <= 420) {
							Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
							mRenderer.stage_state = 0;
						}
					}
					break;
				}

				selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x,y,5,mRenderer.item5,mRenderer.selectitem);
				selectitem(x,y,6,mRenderer.item6,mRenderer.selectitem);
				selectitem(x,y,7,mRenderer.item7,mRenderer.selectitem);




				break;

			case MotionEvent.ACTION_UP:
			break;
			};


			return false;

	}


	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	public void onSensorChanged(SensorEvent event) {

		switch(event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
		// Cloning keeps each stored reading separate from the event's values array.
		geomagnetic=event.values.clone();
		break;
		case Sensor.TYPE_ACCELEROMETER:
		gravity=event.values.clone();
		break;
		}


		if (gravity != null) {
			// tablets report the tilt on the other axis
			if(Global.tablet == 1){
			// Both balls receive the same value on every reading from either sensor, so a
			// magnetic-field event repeats the last accelerometer value.
			mRenderer.ballmove(gravity[1]);
			mRenderer.ballmove2(gravity[1]);

			}else{
			mRenderer.ballmove(gravity[0]);
			mRenderer.ballmove2(gravity[0]);
			}


		}
	}




	private final Runnable nextstage = new Runnable() {
		public void run() {
			final Intent intent = new Intent(getApplication(), Stage15.class);
			startActivity(intent);
		    finish();
		}
	};
}
