/*
 * Runs stage 50 as an activity drawing through Stage50R. Here taps act according to the renderer's
 * bg_pos2 position, and only while sound_cnt_start is 0. At bg_pos2 720, five digits each cycle
 * from 0 to 4 while openfuta is 0; once it is 1, a shelf tap hands out item 15, and a floor tap
 * with item 15 selected opens the floor and later sets move. At bg_pos2 0, the door opens on the
 * first tap and clears the stage on the next, posting nextstage to start Stage51 a second later.
 * Tilt readings reach the renderer's obj_move while the activity is resumed.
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

import com.cyranor.Renderer.Stage50R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage50 extends StageBase implements SensorEventListener {

	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first clearing tap, so that nextstage is posted only once.
	 */
	private int clearnow = 0;
	private int stageNum = 50;
    /**
     * Saved progress, read once in onCreate and used to decide whether the clear raises it.
     */
    private int clearstage;

	private Stage50R mRenderer;
	GLSurfaceView  mGLSurfaceView ;
    static final int MULTI_TOUCH_MAX = 5;
    private float[] x = new float[10];
    private float[] y = new float[10];
    
    
    //加速度センサー
    SensorManager sensorManager;                                //センサーマネージャー
    float rotationMatrix[] = new float[9];
    float gravity[] = new float[3];
    float geomagnetic[] = new float[3];
    float attitude[] = new float[3];
    protected static final double RAD2DEG = 180 / Math.PI;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        clearstage = XMLManager.read_xml("conf", "clearstage", this);

        mRenderer = new Stage50R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item6", 2, this);
		XMLManager.write_xml("item", "item11", 2, this);
		XMLManager.write_xml("item", "item12", 1, this);
		XMLManager.write_xml("item", "item13", 1, this);
		XMLManager.write_xml("item", "item14", 2, this);
		// Item 15 starts at 0 here. The shelf tap below calls item_get_fn(15) only while the
		// renderer's item15 is 0.
		XMLManager.write_xml("item", "item15", 0, this);
		   
		initSensor();
	}
	
	//加速度センサー
    protected void initSensor(){
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
    @Override
    public void onResume() {    //センサーの取得を開始する
        super.onResume();
        sensorManager.registerListener(this, 
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME
                );
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME
                );
    }
    
    @Override
    public void onDestroy() {
        // Drops a pending nextstage so that Stage51 is not started after this activity is
        // destroyed.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() { //センサーの取得を終了する
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    public boolean onTouchEvent(MotionEvent event)
	{
		int masked = event.getAction();
		int pcount = event.getPointerCount();
		for(int i=0;i<pcount;i++){
			if(i < MULTI_TOUCH_MAX && mRenderer.loaded == 1) {
	            x[i]=(float)(event.getX(i) - Global.mOffsetX)/(float)Global.mWidth*640.0f;
		        // For example, with mOffsetY 0 and mHeight 1920, a touch at y 960 maps to 960 /
		        // 1920 * 960 = 480.
		        y[i]=(float)(event.getY(i) - Global.mOffsetY)/(float)Global.mHeight*960.0f;
	        }		
			switch (masked & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		    case MotionEvent.ACTION_POINTER_DOWN:
				if(i != event.getActionIndex()) break;
				// Taps act only when bg_pos2 is exactly 720 or exactly 0 and sound_cnt_start is 0.
				// At any other value, only the item checks below run.
				if(mRenderer.bg_pos2 == 720 && mRenderer.sound_cnt_start == 0){
					// The five digit boxes sit 84 apart on x, from 152 to 488. The else-if chain
					// turns at most one digit per tap.
					if(mRenderer.openfuta == 0){
						//数字
						if (tap_check_fn(x[i], y[i], 152.0f, 324.0f , 84.0f , 84.0f)){
							Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
							// A value below 4 goes up by one and 4 wraps to 0, so five taps bring
							// a digit back to where it started.
							if(mRenderer.switch_num[0] < 4){
								mRenderer.switch_num[0]++;
							}else{
								mRenderer.switch_num[0] = 0;
							}
						}else if (tap_check_fn(x[i], y[i], 236.0f, 324.0f , 84.0f , 84.0f)){
							Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
							if(mRenderer.switch_num[1] < 4){
								mRenderer.switch_num[1]++;
							}else{
								mRenderer.switch_num[1] = 0;
							}
						}else if (tap_check_fn(x[i], y[i], 320.0f, 324.0f , 84.0f , 84.0f)){
							Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
							if(mRenderer.switch_num[2] < 4){
								mRenderer.switch_num[2]++;
							}else{
								mRenderer.switch_num[2] = 0;
							}
						}else if (tap_check_fn(x[i], y[i], 404.0f, 324.0f , 84.0f , 84.0f)){
							Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
							if(mRenderer.switch_num[3] < 4){
								mRenderer.switch_num[3]++;
							}else{
								mRenderer.switch_num[3] = 0;
							}
						}else if (tap_check_fn(x[i], y[i], 488.0f, 324.0f , 84.0f , 84.0f)){
							Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
							if(mRenderer.switch_num[4] < 4){
								mRenderer.switch_num[4]++;
							}else{
								mRenderer.switch_num[4] = 0;
							}
						}
					}else if(mRenderer.openfuta == 1){
						//棚
						if (tap_check_fn(x[i], y[i], 320.0f, 470.0f , 160.0f , 120.0f) && mRenderer.item15 == 0){
							// Stores whatever item_get_fn returns, which also ends the item15 == 0
							// test for later shelf taps.
							mRenderer.item15 = item_get_fn(15);
						}
						//ユカ
						if (tap_check_fn(x[i], y[i], 320.0f, 630.0f , 280.0f , 120.0f)){
							// The floor opens only while item 15 is selected. Once it is open, a
							// tap on the same box plays wind2 and sets move instead.
							if(mRenderer.openyuka == 0 && mRenderer.selectitem == 15){
								Assets.sp.play(Assets.mhopen, 1.0f, 1.0f, 0, 0, 1.0f);
								mRenderer.openyuka = 1;
							}else if(mRenderer.openyuka == 1){
								Assets.sp.play(Assets.wind2, 1.0f, 1.0f, 0, 0, 1.0f);
								mRenderer.move = 1;
							}
						}
					}
				}else if(mRenderer.bg_pos2 == 0 && mRenderer.sound_cnt_start == 0){
					// Door area: x above 240 up to 400, and y above 280 up to 570.
					if(y[i]> 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 ){
						if(mRenderer.opendoor == 0){
							// Only requires a closed door. The break skips the item checks for
							// this tap.
							mRenderer.opendoor = 1;
							Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
							break;
						}else if(mRenderer.opendoor == 1 && clearnow == 0){
							clearnow = 1;
							Assets.clear.start();
	                        // Only raises the stored progress, so it never moves backward.
	                        if(clearstage < stageNum) XMLManager.write_xml("conf", "clearstage", stageNum,this);
							// Starts Stage51 1000 ms after the clear sound starts.
							handler.postDelayed(nextstage,1000);
						}
					}
				}
				// Runs for every down tap not ended by the break above, whichever view is showing.
				selectitem(x[i],y[i], 4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x[i],y[i], 12,mRenderer.item12,mRenderer.selectitem);
				selectitem(x[i],y[i], 13,mRenderer.item13,mRenderer.selectitem);
				selectitem(x[i],y[i], 15,mRenderer.item15,mRenderer.selectitem);
				break;
	        }
		}
		return true;
	}

    private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(), Stage51.class);             
            startActivity(intent);
            finish();
		}
	};
	
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        //センサーの値を変数にセットする
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
        	//加速度センサーの値を取得する
            gravity = event.values.clone();
            break;
        }
        // Tablets pass the second reading and the negated first reading instead of the first and
        // second.
        if (gravity != null) {
            //Rendererへ渡す
            if(Global.tablet == 1) mRenderer.obj_move(gravity[1],-gravity[0]);
            else mRenderer.obj_move(gravity[0],gravity[1]);
        }
    }
}
