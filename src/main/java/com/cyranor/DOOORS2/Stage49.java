/*
 * Runs stage 49 as an activity that draws through Stage49R in a GLSurfaceView and turns taps and
 * tilt into changes of that renderer's public fields. onCreate reads the saved clear progress,
 * builds the view and writes this stage's starting item states; onResume and onPause register and
 * unregister this activity for sensor events. Taps on the four switches cycle each one through 0
 * to 8, and the door opens only when they read 3, 1, 5, 1. A second door tap plays the clear
 * sound, records progress and posts nextstage, which starts Stage50 a second later.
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

import com.cyranor.Renderer.Stage49R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage49 extends StageBase implements SensorEventListener {

	/**
	 * Posts the delayed nextstage run; onDestroy removes it from this same handler.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first clearing tap, so later door taps cannot post nextstage a second time.
	 */
	private int clearnow = 0;
	private int stageNum = 49;
    /**
     * Highest stage stored as cleared. It is read once in onCreate and compared with stageNum
     * before any write.
     */
    private int clearstage;

    private Stage49R mRenderer;
	GLSurfaceView  mGLSurfaceView ;
    static final int MULTI_TOUCH_MAX = 5;
    /**
     * Last mapped position for each pointer index in the 640 by 960 space. An entry keeps its old
     * value while the renderer is not loaded, or when the index is MULTI_TOUCH_MAX or more.
     */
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

        mRenderer = new Stage49R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		// Writes this stage's starting item states each time the activity is created, replacing
		// whatever was saved before.
		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item6", 2, this);

		XMLManager.write_xml("item", "item12", 1, this);
		XMLManager.write_xml("item", "item13", 1, this);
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
        // Drops a pending nextstage so that Stage50 is not started after this activity is gone.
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
	            // Maps screen pixels into a 640 by 960 space. For example, with mOffsetX 0 and
	            // mWidth 1080, a touch at 540 gives 540 / 1080 * 640 = 320.
	            x[i]=(float)(event.getX(i) - Global.mOffsetX)/(float)Global.mWidth*640.0f;
		        y[i]=(float)(event.getY(i) - Global.mOffsetY)/(float)Global.mHeight*960.0f;
	        }		
			// A down action handles only the finger that just went down.
			switch (masked & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		    case MotionEvent.ACTION_POINTER_DOWN:
				if(i != event.getActionIndex()) break;
				// Door area: x above 240 up to 400, and y above 280 up to 570.
				if(y[i]> 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400 ){
					// Opening needs the switch values 3, 1, 5, 1. The break leaves the switch
					// statement, so this tap neither turns a switch nor selects an item.
					if(mRenderer.opendoor == 0 && mRenderer.switch_num[0] == 3 && mRenderer.switch_num[1] == 1&& mRenderer.switch_num[2] == 5 && mRenderer.switch_num[3] == 1){
						mRenderer.opendoor = 1;
						Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
						break;
					}else if(mRenderer.opendoor == 1 && clearnow == 0){
						clearnow = 1;
						Assets.clear.start();
                        // Only raises the stored progress, so replaying an earlier stage never
                        // lowers it.
                        if(clearstage < stageNum) XMLManager.write_xml("conf", "clearstage", stageNum,this);
						handler.postDelayed(nextstage,1000);
					}else if(mRenderer.opendoor == 0){
						// A closed door with any other combination only plays the dondon sound.
						Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}
				
				// The switches take taps only while the door is closed.
				if(mRenderer.opendoor == 0){
					if (tap_check_fn(x[i], y[i], 70.0f, 428.0f , 100.0f , 120.0f)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						// Each switch cycles from 0 to 8: a value below 8 goes up by one, and 8
						// wraps to 0, so reaching 3 from 0 takes three taps.
						if(mRenderer.switch_num[0] < 8){
							mRenderer.switch_num[0]++;
						}else{
							mRenderer.switch_num[0] = 0;
						}
					}
					if (tap_check_fn(x[i], y[i], 174.0f, 428.0f , 100.0f , 120.0f)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.switch_num[1] < 8){
							mRenderer.switch_num[1]++;
						}else{
							mRenderer.switch_num[1] = 0;
						}
					}
					if (tap_check_fn(x[i], y[i], 466.0f, 428.0f , 100.0f , 120.0f)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.switch_num[2] < 8){
							mRenderer.switch_num[2]++;
						}else{
							mRenderer.switch_num[2] = 0;
						}
					}
					if (tap_check_fn(x[i], y[i], 570.0f, 428.0f , 100.0f , 120.0f)){
						Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
						if(mRenderer.switch_num[3] < 8){
							mRenderer.switch_num[3]++;
						}else{
							mRenderer.switch_num[3] = 0;
						}
					}
				}
				// Item checks run for every down tap not ended by the break above. Each call
				// passes the item number, the renderer's value for that item and the current
				// selection.
				selectitem(x[i],y[i], 4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x[i],y[i], 6,mRenderer.item6,mRenderer.selectitem);

				selectitem(x[i],y[i], 12,mRenderer.item12,mRenderer.selectitem);
				selectitem(x[i],y[i], 13,mRenderer.item13,mRenderer.selectitem);
	            break;
	        }
		}
		return true;
	}

    private final Runnable nextstage = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplication(), Stage50.class);             
            startActivity(intent);
            finish();
		}
	};
	
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        //センサーの値を変数にセットする
        switch (event.sensor.getType()) {
        // Only accelerometer values are kept. A magnetic field event still reaches the check below
        // and passes the last stored reading again.
        case Sensor.TYPE_ACCELEROMETER:
        	//加速度センサーの値を取得する
            gravity = event.values.clone();
            break;
        }
        // On tablets the axes are turned: the second reading and the negated first reading take
        // the places of the first and second.
        if (gravity != null) {
            //Rendererへ渡す
            if(Global.tablet == 1) mRenderer.obj_move(gravity[1],-gravity[0]);
            else mRenderer.obj_move(gravity[0],gravity[1]);
        }
    }
}
