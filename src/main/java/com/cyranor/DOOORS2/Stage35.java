/*
 * Runs the stage 35 door puzzle screen. onCreate loads saved progress, builds the OpenGL renderer
 * and marks items 4, 6, 9, 11 and 12 as held, while onResume and onPause attach and detach the
 * sensor listener. Touches are scaled into a 640×960 layout and checked against the door handle,
 * two glass areas, five switches and the item slots, with switch counts and the open flag kept on
 * the renderer. Accelerometer readings move a renderer object, and after the open door is tapped a
 * delayed runnable opens Stage36.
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

import com.cyranor.Renderer.Stage35R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage35 extends StageBase implements SensorEventListener {
	static final int MULTI_TOUCH_MAX=5;
	SensorManager sensorManager;
	private final Handler handler = new Handler();
	/**
	 * Becomes 1 on the clearing tap, so later taps cannot replay the clear voice or queue a second
	 * transition, and so onResume knows to queue it again.
	 */
	private int clearnow=0;
	private Stage35R  mRenderer;
	/**
	 * Highest cleared stage read at creation; progress is written back only when 35 exceeds it.
	 */
	private int clearstage;
	private int stageNum=35;

	/**
	 * Ten slots, but only the first MULTI_TOUCH_MAX pointers are written, and only after the
	 * renderer has loaded; other pointers are tested with earlier or initial values.
	 */
	private float x[] = new float[10];
	private float y[] = new float[10];

	GLSurfaceView mGLSurfaceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage =XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage35R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		//メッセージの表示
		Addisplay();
		//アナリティクス（簡易アクセス解析）の状態を通知
		Analytics(stageNum);
		//ステージごとの音源とエフェクトの読み込み
		Soundck.soundcheck(stageNum, this);
		
    	XMLManager.write_xml("item", "item4", 1, this);
    	XMLManager.write_xml("item", "item6", 1, this);
    	XMLManager.write_xml("item", "item9", 1, this);
    	XMLManager.write_xml("item", "item11", 1, this);
    	XMLManager.write_xml("item", "item12", 1, this);
	
		initSensor(); // 加速度センサーの初期化
	}
	float rotationMatrix[] = new float[9];
	float gravity[] = new float[3];
  	float geomagnetic[] = new float[3];
    float attitude[] = new float[3];	
	
    protected static final double RAD2DEG = 180/Math.PI;

    /**
     * Must run in onCreate, before onResume dereferences sensorManager.
     */
    protected void initSensor() {
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
	@Override
	public void onResume(){
		super.onResume();
		// センサマネージャへリスナーを登録(implements SensorEventListenerにより、thisを指定)
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_GAME);

		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
				SensorManager.SENSOR_DELAY_GAME);
		// onPause removed the pending transition, so a stage cleared before pausing queues it
		// again on return.
		if(clearnow==1){
			handler.postDelayed(nextstage, 1000);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// センサマネージャへリスナーを登録解除(implements SensorEventListenerにより、thisを指定)
	    sensorManager.unregisterListener(this);
	    // Cancels a queued transition so it does not fire while paused.
	    handler.removeCallbacks(nextstage);
	}
	  
  @Override
public boolean onTouchEvent(MotionEvent event) {
	int i;
	int action = event.getAction();
	int pcount = event.getPointerCount();

	for(i = 0 ; i < pcount ; ++i) {
		if((i<MULTI_TOUCH_MAX)&&(mRenderer.loaded==1)) {
			// Maps a screen pixel to the 640×960 layout: with offset 0 and a 1080-pixel-wide view,
			// raw x 540 gives 540/1080*640 = 320.
			x[i] = (float)(event.getX(i) - Global.mOffsetX)/Global.mWidth*640f;
			y[i] = (float)(event.getY(i) - Global.mOffsetY)/Global.mHeight*960f;
		}
  			// A down action handles only the finger that just went down.
  			switch(action & MotionEvent.ACTION_MASK)
  			{
  				//■指押し時処理
  				case MotionEvent.ACTION_DOWN:
  				case MotionEvent.ACTION_POINTER_DOWN:
  					// The loop visits every pointer, but only the one that just went down is
  					// handled; for ACTION_DOWN the action index is 0.
  					if (i != event.getActionIndex()) break;
  					//■取っ手・鍵穴を押した
  					if((y[i]>(280)) && (y[i]<=(290+280))
  					&& (x[i]> 240) && (x[i]<=(160+240))){
  						// The handle area is x in (240, 400] and y in (280, 570]. The lock opens
  						// only with switch counts 2, 1, 0, 2, 1, and the break leaves the switch
  						// so this tap skips the glass, switch and item checks.
  						if((mRenderer.opendoor ==0) &&(mRenderer.sw_cnt[0]==2)&&(mRenderer.sw_cnt[1]==1)
  							&&(mRenderer.sw_cnt[2]==0)&&(mRenderer.sw_cnt[3]==2)&&(mRenderer.sw_cnt[4]==1)){
  							mRenderer.opendoor =1;
  							Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
  							break;
  						}
  						else if((mRenderer.opendoor ==1)&&(clearnow==0)){
  							// Reached on a later handle tap once the door is open; a closed door
  							// with another combination only plays the knock.
  							clearnow=1;
							//ステージクリアボイス再生
  							Assets.clear.start();
  							if(clearstage<stageNum)	{	
  								XMLManager.write_xml("conf", "clearstage", stageNum, this );
	    					}
							// Stage36 opens one second after this tap, unless onPause cancels it
							// first.
							handler.postDelayed(nextstage, 1000);
  						}
  						else if(mRenderer.opendoor ==0){
  							Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
  						}
  					}
  					 // The glass areas sit 330 layout units either side of door_pos, so they
  					 // follow the renderer's door position; a hit there skips the switch checks.
  					 if( tap_check_fn(x[i],y[i],mRenderer.door_pos-330, 352, 300, 444)){
							Assets.sp.play(Assets.garasukon, 1, 1, 0, 0, 1);	
					 }
					 else if( tap_check_fn(x[i],y[i],mRenderer.door_pos+330, 352, 300, 444)){
						  Assets.sp.play(Assets.garasukon, 1, 1, 0, 0, 1);	
					 }
					 else if(mRenderer.opendoor ==0){
						// Each switch cycles 0, 1, 2, 0, so a switch at 2 needs one tap to return
						// to 0; switches respond only while the door is closed.
						if( tap_check_fn(x[i],y[i],200, 340, 100, 100)){
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if(mRenderer.sw_cnt[0]<2)	mRenderer.sw_cnt[0]++;
							else						mRenderer.sw_cnt[0]=0;
						}
						if( tap_check_fn(x[i],y[i],140, 220, 100, 100)){
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if(mRenderer.sw_cnt[1]<2)	mRenderer.sw_cnt[1]++;
							else						mRenderer.sw_cnt[1]=0;
						}
						if( tap_check_fn(x[i],y[i],490, 460, 120, 120)){
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if(mRenderer.sw_cnt[2]<2)	mRenderer.sw_cnt[2]++;
							else						mRenderer.sw_cnt[2]=0;
						}
						if( tap_check_fn(x[i],y[i],560, 260, 172, 172)){
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if(mRenderer.sw_cnt[3]<2)	mRenderer.sw_cnt[3]++;
							else				        mRenderer.sw_cnt[3]=0;
						}
						if( tap_check_fn(x[i],y[i],30, 430, 240, 240)){
							Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
							if(mRenderer.sw_cnt[4]<2)	mRenderer.sw_cnt[4]++;
							else						mRenderer.sw_cnt[4]=0;
						}
  					 }
  					 //アイテムをタップすると選択状態になる
  					selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
  					selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
  					selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
  					selectitem(x[i],y[i],11,mRenderer.item11,mRenderer.selectitem);
  					selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);
  					

  		}
	}
  		return true;
}

	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// 変化値の適用
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Cloned so the stored reading is a separate array from the event's.
			gravity = event.values.clone();
			break;
		}
		// Magnetic field events also arrive here; they skip the case and call obj_move again with
		// the last accelerometer reading.
		if((gravity!=null)){
			// タブレットではY軸の加速度でオブジェクトを動かす
			if(Global.tablet==1){
				mRenderer.obj_move(gravity[1]);
				
			}
			else{
			mRenderer.obj_move(gravity[0]);
			}
		}
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 使わないけどオーバーライドする必要あり
	}
	
	/**
	 * Starts Stage36 and finishes this activity, removing it from the back stack.
	 */
	private final Runnable nextstage = new Runnable() {public void run() {
		Intent stage = new Intent(getApplication(),Stage36.class);
		startActivity(stage); 
		finish();
	}};
}
