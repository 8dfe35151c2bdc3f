/*
 * Runs a lock puzzle stage in an OpenGL view. Touches map onto a 640x960 virtual screen and change
 * counters and flags on the Stage57R renderer, and accelerometer values feed its two-axis
 * obj_move. Five left dials form a combination that sets lock_state; five right dials form a
 * second combination and work until light_state is set. Once lock_state is 1, a door tap opens the
 * door, and a further tap records progress and schedules Stage58 one second later. The pending
 * start is cancelled in onPause and posted again in onResume.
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

import com.cyranor.Renderer.Stage57R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public  class Stage57 extends StageBase implements SensorEventListener {

	
	private Stage57R mRenderer;
	GLSurfaceView mGLSurfaceView ;
	SensorManager sensorManager ;
	private final Handler handler=new Handler();
	/**
	 * Set to 1 when the open door is tapped; it blocks repeat clears and tells onResume to post
	 * the stage change again.
	 */
	private int clearnow=0;
	private int clearstage;
	private int stageNum=57;
	protected static final double RAD2DEG = 180.0d / Math.PI;
	private float[] x = new float[10];
	private float[] y = new float[10];
	static final int MULTI_TOUCH_MAX = 5;
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage=XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage57R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		XMLManager.write_xml("item","item4", 1, this);
		XMLManager.write_xml("item","item15", 1, this);
		XMLManager.write_xml("item","item13", 1, this);
		XMLManager.write_xml("item","item12", 2, this);
		XMLManager.write_xml("item","item14", 2, this);
		initSensor();
	}
	protected void initSensor() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	public void onResume(){
		super.onResume();
		// Posts the stage change again after onPause cancelled it; the full one-second delay
		// restarts.
		if(clearnow==1)
			handler.postDelayed(nextstage, 1000);
		sensorManager.registerListener(Stage57.this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),1);
		sensorManager.registerListener(Stage57.this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),1); 
	}
	public void onPause(){
		super.onPause();
		// Cancels the pending stage change while the activity is not in front.
		handler.removeCallbacks(nextstage);
		sensorManager.unregisterListener(Stage57.this);
	}

	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {

			// map the touch point onto the 640x960 virtual screen
			if(i<5){
				if(mRenderer.loaded==1){
					x[i] = (((event.getX(i) - Global.mOffsetX)/Global.mWidth)*640);
					y[i] = (((event.getY(i) - Global.mOffsetY)/Global.mHeight)*960);
				}
			}

			int maskAction = action & MotionEvent.ACTION_MASK;
			// On a pointer-down event, only the finger that just went down is handled.
			if (maskAction == MotionEvent.ACTION_POINTER_DOWN && i != event.getActionIndex()) {
				continue;
			}
			switch (maskAction) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				
				if (y[i] > 280 && y[i] <= 570) {
					if (x[i] > 240 && x[i] <= 400) {
						if (mRenderer.opendoor == 0 && mRenderer.lock_state == 1) {
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
							// This break leaves the action switch, so the dial and item checks are
							// skipped for the tap that opens the door.
							break;
						} else if (mRenderer.opendoor == 1 && clearnow==0) {
							clearnow = 1;
							Assets.clear.start();
							if(clearstage<stageNum)
								XMLManager.write_xml("conf", "clearstage", stageNum, this);
							handler.postDelayed(nextstage, 1000); 
						} else if (mRenderer.opendoor == 0) {
							Assets.sp
							.play(Assets.dondon, 1, 1, 0, 0, 1);
						}
					}
				}
				if (mRenderer.opendoor == 0) {
					// switches 0-4 on the left column, 5-9 on the right column
					for (int j = 0; j < 10; j++) {
						if (j < 5) {
							// Left dial j sits at y 214 + j*100, so j=2 is at 414; it counts 0-5
							// and then wraps to 0.
							if (tap_check_fn(x[i], y[i], 68, 214 + j * 100,
									100, 100)) {
								if (mRenderer.sw_cnt[j] < 5) {
									mRenderer.sw_cnt[j]++;
								} else {
									mRenderer.sw_cnt[j] = 0;
								}
								Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	
								// Checked after each left-dial tap. Only the exact setting
								// 5,3,1,4,2 leaves lock_state at 1, and any other setting clears
								// it again.
								if (mRenderer.sw_cnt[0] == 5
										&& mRenderer.sw_cnt[1] == 3
										&& mRenderer.sw_cnt[2] == 1
										&& mRenderer.sw_cnt[3] == 4
										&& mRenderer.sw_cnt[4] == 2) {
									Assets.sp.play(Assets.kacya, 1, 1, 0, 0,
											1);
									mRenderer.lock_state = 1;
								} else {
									mRenderer.lock_state = 0;
								}
							}
						} else {
							// Right dials stop responding once light_state is 1.
							if (mRenderer.light_state == 0) {
								if (tap_check_fn(x[i], y[i], 572,
										214 + (j - 5) * 100, 100, 100)) {
									// Right dials count 0-7 and then wrap to 0.
									if (mRenderer.sw_cnt[j] < 7) {
										mRenderer.sw_cnt[j]++;
									} else {
										mRenderer.sw_cnt[j] = 0;
									}
	
									Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
	
									// Dials 6-8 each accept 0 or 4, so several settings match;
									// light_state is never cleared here.
									if (mRenderer.sw_cnt[5] == 0
											&& (mRenderer.sw_cnt[6] == 0 || mRenderer.sw_cnt[6] == 4)
											&& (mRenderer.sw_cnt[7] == 0 || mRenderer.sw_cnt[7] == 4)
											&& (mRenderer.sw_cnt[8] == 0 || mRenderer.sw_cnt[8] == 4)
											&& mRenderer.sw_cnt[9] == 6) {
										Assets.sp.play(Assets.kacya, 1, 1, 0,
												0, 1);
										mRenderer.light_state = 1;
									}
								}
							}
						}
					}

			}

			
				// The item hit tests run for every handled down tap, except the one that opens the
				// door.
				selectitem(x[i], y[i], 4, mRenderer.item4,
							mRenderer.selectitem);
				selectitem(x[i], y[i], 12, mRenderer.item12,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 13, mRenderer.item13,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 14, mRenderer.item14,
						mRenderer.selectitem);
				selectitem(x[i], y[i], 15, mRenderer.item15,
						mRenderer.selectitem);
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
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			// gravity keeps the last accelerometer reading, and magnetic-field events send it
			// again.
			gravity = event.values.clone();
		}
		if(gravity!=null){
			// Tablets swap the two axes before passing them to the renderer.
			if (Global.tablet == 1)
				mRenderer.obj_move(gravity[1], gravity[0]);
			else
				mRenderer.obj_move(gravity[0], gravity[1]);
		}
	}
	
	/**
	 * Opens Stage58 and finishes this activity, so it leaves the back stack.
	 */
	private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(), Stage58.class);
			startActivity(intent);
			finish();
		}
	};

}
