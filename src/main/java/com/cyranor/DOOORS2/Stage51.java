/*
 * Runs stage 51 as an activity drawing through Stage51R, turning taps and tilt into changes of the
 * renderer's public fields. The door opens only once the renderer's counter_num equals 51. Before
 * that, two switch boxes toggle sw_state and must be tapped in turn, left then right. A tap on the
 * open door records progress and posts nextstage, which starts Stage52 after a second, and a
 * single tilt axis is passed to obj_move.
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

import com.cyranor.Renderer.Stage51R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage51 extends StageBase implements SensorEventListener {

	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first clearing tap, so repeated door taps cannot post nextstage twice.
	 */
	private int clearnow = 0;
	private int stageNum = 51;
    private int clearstage;

	private Stage51R mRenderer;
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

        mRenderer = new Stage51R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		// Writes this stage's starting item states on every creation.
		XMLManager.write_xml("item", "item4", 1, this);

		XMLManager.write_xml("item", "item15", 1, this);
		XMLManager.write_xml("item", "item13", 1, this);
		XMLManager.write_xml("item", "item12", 1, this);
		XMLManager.write_xml("item", "item14", 2, this);
		   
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
        // Drops a pending nextstage so that Stage52 is not started after destruction.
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
	            // Scales the offset-corrected touch into the 640 by 960 space that all tap boxes
	            // below use.
	            x[i]=(float)(event.getX(i) - Global.mOffsetX)/(float)Global.mWidth*640.0f;
		        y[i]=(float)(event.getY(i) - Global.mOffsetY)/(float)Global.mHeight*960.0f;
	        }		
			switch (masked & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		    case MotionEvent.ACTION_POINTER_DOWN:
				if(i != event.getActionIndex()) break;
				// Door area: x above 240 up to 400, and y above 280 up to 570.
				if(y[i]> 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 ){
					// The break skips the switch and item checks for the tap that opens the door.
					if(mRenderer.opendoor == 0 && mRenderer.counter_num == 51){
						mRenderer.opendoor = 1;
						Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
						break;
					}else if(mRenderer.opendoor == 1 && clearnow == 0){
						clearnow = 1;
						Assets.clear.start();
                        // Only raises the stored progress, so replaying never lowers it.
                        if(clearstage < stageNum) XMLManager.write_xml("conf", "clearstage", stageNum,this);
						handler.postDelayed(nextstage,1000);
					}else if(mRenderer.opendoor == 0){
						Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}
				
				if(mRenderer.opendoor == 0){
					// The left box at x 128 acts only while sw_state is 0, and the right box at x
					// 512 only while it is 1, so the taps must alternate. Each sets its own
					// sw_alpha entry to 1.
					if (tap_check_fn(x[i], y[i], 128.0f, 390.0f , 128.0f , 128.0f) && mRenderer.sw_state == 0){
						mRenderer.sw_state = 1;
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.sw_alpha[0] = 1;
					}else if (tap_check_fn(x[i], y[i], 512.0f, 390.0f , 128.0f , 128.0f) && mRenderer.sw_state == 1){
						mRenderer.sw_state = 0;
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.sw_alpha[1] = 1;
					}
				}
				// Item checks run for items 4, 12, 13, 14 and 15 on every down tap not ended by a
				// break.
				selectitem(x[i],y[i], 4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x[i],y[i], 12,mRenderer.item12,mRenderer.selectitem);
				selectitem(x[i],y[i], 13,mRenderer.item13,mRenderer.selectitem);
				selectitem(x[i],y[i], 14,mRenderer.item14,mRenderer.selectitem);
				selectitem(x[i],y[i], 15,mRenderer.item15,mRenderer.selectitem);
	            break;
	        }
		}
		return true;
	}

    private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(), Stage52.class);             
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
        // Tablets pass the second accelerometer reading, and other devices pass the first.
        if (gravity != null) {
            //Rendererへ渡す
            if(Global.tablet == 1) mRenderer.obj_move(gravity[1]);
            else mRenderer.obj_move(gravity[0]);
        }
    }
}
