/*
 * Runs stage 60 as a full-screen GL activity: touches are mapped into a 640×960 space and drive a
 * Stage60R renderer by setting its public fields, while accelerometer readings go to the
 * renderer's obj_move. While the renderer's move is 0, taps on three doors and a back button set
 * next_stage and move, and seikai is carried from step to step so that only one door sequence ends
 * with next_stage 5. In state 5, a tap on the centre door opens it once memori_tyuusin is at most
 * 340. When the door is already open, the tap records the clear and posts nextstage, which opens
 * Goal1 a second later. Sensors are registered in onResume and dropped in onPause, and onDestroy
 * cancels a pending nextstage.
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

import com.cyranor.Renderer.Stage60R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage60 extends StageBase implements SensorEventListener {
	private final Handler handler = new Handler();
	private Stage60R mRenderer;
	GLSurfaceView mGLSurfaceView;
	/**
	 * Highest cleared stage as read at creation; it is compared with stageNum on clear, so the
	 * stored value only ever grows.
	 */
	private int clearstage;
	/**
	 * Set to 1 on the first clearing tap so the clear sound, the save and the delayed nextstage
	 * post happen only once.
	 */
	private int clearnow = 0;
	SensorManager sensorManager;
	private int stageNum = 60;
	/**
	 * Last mapped position for each pointer index in the 640×960 space; only indices below
	 * MULTI_TOUCH_MAX are written.
	 */
	private float[] x = new float[10], y = new float[10];
	static final int MULTI_TOUCH_MAX = 5;
	float[] rotationMatrix = new float[9];
	float[] gravity = new float[3];
	float[] geomagnetic = new float[3];
	float[] attitude = new float[3];

	protected static final double RAD2DEG = 180 / Math.PI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage = XMLManager.read_xml("conf", "clearstage", this);

		mRenderer = new Stage60R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		// setContentView is the StageBase override, which keeps this GLSurfaceView so its pause
		// and resume follow the activity's.
		setContentView(view);

		// Addisplay overlays its layout on the content just set and looks up a view inside it, so
		// it must follow setContentView.
		Addisplay();
        Analytics(stageNum);

		Soundck.soundcheck(stageNum, this);

		// Items 4, 18, 14, 12 and 17 are written as 2, the same value item_end writes, each time
		// this stage is created.
		XMLManager.write_xml("item", "item4", 2, this);
		XMLManager.write_xml("item", "item18", 2, this);
		XMLManager.write_xml("item", "item14", 2, this);
		XMLManager.write_xml("item", "item12", 2, this);
		XMLManager.write_xml("item", "item17", 2, this);
		initSensor();
	}

	protected void initSensor() {
		// Called from onCreate, so sensorManager is set before onResume registers the listeners.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onDestroy() {
		// Drops a pending nextstage so Goal1 is not started after this activity is gone.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters both sensors that onResume registered.
		sensorManager.unregisterListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

    	int touchMask = event.getAction();
    	int nValid = event.getPointerCount();
    	for (int i = 0; i < nValid; i++) {
    		if ((i < MULTI_TOUCH_MAX) && (mRenderer.loaded == 1)) {
				// Maps raw pixels to 640×960 by subtracting the view offset, dividing by the drawn
				// size and scaling; with offset 0 and width 1080, raw x 540 gives 320. Positions
				// update only while the renderer's loaded is 1.
				x[i] = (float) (event.getX(i) - (float)Global.mOffsetX)/(float)Global.mWidth * 640;
				y[i] = (float) (event.getY(i) - (float)Global.mOffsetY)/(float)Global.mHeight * 960;
			}
            switch (touchMask & MotionEvent.ACTION_MASK) {
                	case MotionEvent.ACTION_DOWN:
                	case MotionEvent.ACTION_POINTER_DOWN:
						// A down event runs this loop for every pointer, but only the pointer that
						// went down is handled.
						if (i != event.getActionIndex()) break;
						// Door taps are ignored while the renderer's move is nonzero; the item-bar
						// checks below still run.
						if (mRenderer.move == 0) {
							switch (mRenderer.stage_state) {
								case 0:
									// Doors are boxes centred at x 120, 320 and 520 with y 425.
									// The 140×270 box for the left door spans x 50–190 and y
									// 290–560. From state 0, left and middle set seikai to 1 and
									// right sets it to 0.
									if (tap_check_fn(x[i], y[i], 120f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 1;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 1;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 520f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 1;
										mRenderer.move = 1;
										mRenderer.seikai = 0;
									}
									break;
								case 1:
									// seikai stays 0 only through left here, middle in states 2
									// and 3, and left in state 4; any other door sets it to 1. So
									// only right, left, middle, middle, left leads to next_stage
									// 5.
									if (tap_check_fn(x[i], y[i], 120f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 2;
										mRenderer.move = 1;
										if (mRenderer.seikai == 0) {
											mRenderer.seikai = 0;
										} else {
											mRenderer.seikai = 1;
										}
									} else if (tap_check_fn(x[i], y[i], 320f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 2;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 520f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 2;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 650f, 280f, 120f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 0;
										mRenderer.seikai = 0;
										mRenderer.move = 1;
									}
									break;
								case 2:
									if (tap_check_fn(x[i], y[i], 120f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 3;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 3;
										mRenderer.move = 1;
										if (mRenderer.seikai == 0) {
											mRenderer.seikai = 0;
										} else {
											mRenderer.seikai = 1;
										}
									} else if (tap_check_fn(x[i], y[i], 520f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 3;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 650f, 280f, 120f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 0;
										mRenderer.seikai = 0;
										mRenderer.move = 1;
									}
									break;
								case 3:
									if (tap_check_fn(x[i], y[i], 120f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 4;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 4;
										mRenderer.move = 1;
										if (mRenderer.seikai == 0) {
											mRenderer.seikai = 0;
										} else {
											mRenderer.seikai = 1;
										}
									} else if (tap_check_fn(x[i], y[i], 520f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 4;
										mRenderer.move = 1;
										mRenderer.seikai = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 650f, 280f, 120f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 0;
										mRenderer.seikai = 0;
										mRenderer.move = 1;
									}
									break;

								case 4:
									if (tap_check_fn(x[i], y[i], 120f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.move = 1;
										// With seikai still 0 the sequence goes on to state 5;
										// otherwise it restarts at next_stage 1.
										if (mRenderer.seikai == 0) {
											mRenderer.next_stage = 5;
											mRenderer.seikai = 0;
										} else {
											mRenderer.next_stage = 1;
											mRenderer.seikai = 1;
										}
									} else if (tap_check_fn(x[i], y[i], 320f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 1;
										mRenderer.seikai = 1;
										mRenderer.move = 1;
									} else if (tap_check_fn(x[i], y[i], 520f, 425f, 140f, 270f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 1;
										mRenderer.seikai = 1;
										mRenderer.move = 1;
									} else if (tap_check_fn(x[i], y[i], 320f, 650f, 280f, 120f) ){
										Assets.sp.play(Assets.step, 1.0f, 1.0f, 0, 0, 1.0f);
										mRenderer.next_stage = 0;
										mRenderer.seikai = 0;
										mRenderer.move = 1;
									}
									break;
								case 5:
									// Centre door area, x 240–400 and y 280–570, open at the lower
									// bounds.
									if ((y[i] > 280f && y[i] <= 570f) && (x[i] > 240f && x[i] <= 400f)) {
										// The door opens only while memori_tyuusin is at most 340;
										// opening uses up item 16 through item_end.
										if ((mRenderer.opendoor == 0)&&(mRenderer.memori_tyuusin <= 340f)) {
											mRenderer.opendoor = 1;
											item_end(16);
											Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
										} else if ((mRenderer.opendoor == 1)&&(clearnow==0)){
											clearnow = 1;
											Assets.clear.start();
											if(clearstage<stageNum){
												XMLManager.write_xml("conf", "clearstage", stageNum, this);
											}
											handler.postDelayed(nextstage, 1000);
										} else {
											// Plays dondon when the door is still shut because
											// memori_tyuusin is above 340; after the clear,
											// further taps do nothing.
											if(mRenderer.opendoor == 0){
												Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
											}
										}
									}
									break;
								default:
									break;
							}
						}
                		// Item slots are checked on every down, whatever move or the state is. The
                		// return values are discarded because selectitem stores the selection
                		// itself.
                		selectitem(x[i], y[i], 4,mRenderer.item4,mRenderer.selectitem);
                		selectitem(x[i], y[i], 12,mRenderer.item12,mRenderer.selectitem);
                		selectitem(x[i], y[i], 14,mRenderer.item14,mRenderer.selectitem);
                		selectitem(x[i], y[i], 17,mRenderer.item17,mRenderer.selectitem);
                		selectitem(x[i], y[i], 18,mRenderer.item18,mRenderer.selectitem);
                		break;
					default:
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
		// Only accelerometer readings are copied; magnetic field events leave gravity as it is but
		// still call obj_move below with the last value.
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				gravity = event.values.clone();
				break;

			default:
				break;
		}

		if (gravity != null) {
			// Tablets pass the y-axis value, other devices the x-axis value.
			if (Global.tablet == 1) {
				mRenderer.obj_move(gravity[1]);
			} else {
				mRenderer.obj_move(gravity[0]);
			}
		}
	}

	/**
	 * Posted by the clearing tap; it opens Goal1 and finishes this stage.
	 */
	private final Runnable nextstage = new Runnable( ) {
		@Override
		public void run( ) {
			Intent intent = new Intent(getApplication(), Goal1.class);
			startActivity(intent);
			finish();
		}
	};
}
