/*
 * Runs one puzzle stage as an activity: a GL view draws the scene from a Stage31R renderer, and
 * taps write that renderer's public state fields, such as stage_state, fire_state, rope_state and
 * taru_open_state. onCreate loads the saved clear progress, resets the item flags and gets the
 * sensor service, and onResume and onPause attach and detach the sensor listener. A door tap made
 * while fire_state is 1 marks the stage cleared, raises the stored progress if needed and
 * schedules the move to Stage32 one second later.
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
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage31R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage31 extends StageBase implements SensorEventListener{

	GLSurfaceView mGLSurfaceView;
	/* Handle to handle the callback time */
	private final Handler handler = new Handler();
	/**
	 * Highest stage number already saved as cleared; it is compared with stageNum so the stored
	 * value is only ever raised.
	 */
	private int clearstage;
	/**
	 * Set to 1 on the first clearing tap so later door taps cannot replay the clear sound or post
	 * the transition again.
	 */
	private int clearnow = 0;
    private Stage31R mRenderer;
    private int stageNum = 31;
    static final int MULTI_TOUCH_MAX = 5;
    /**
     * Tap positions in a 640 by 960 layout, one slot per pointer index; only the first five slots
     * are ever written.
     */
    private float [] x = new float[10];
    private float [] y = new float[10];
    private float [][] sw_pos = {{220.0f,-340.0f},{320.0f,-340.0f},{420.0f,-340.0f},
    							{220.0f,-240.0f},{320.0f,-240.0f},{420.0f,-240.0f},
    							{220.0f,-140.0f},{320.0f,-140.0f},{420.0f,-140.0f}};
    
    float[] rotationMatrix	= new float[9];
    float[] gravity			= new float[3];
    float[] geomagnetic		= new float[3];
    float[] attitude		= new float[3];

	/**
	 * Radians-to-degrees factor, about 57.2958.
	 */
	protected static final double RAD2DEG = 180 / Math.PI;
	
	// センサーの宣言
    SensorManager sensorManager;

    // 次のステージへ遷移する
    private final Runnable nextstage = new Runnable() {
    	@Override
    	public void run() {
    		// Runs on the main thread one second after the clear; finish() closes this stage so
    		// Back does not return to it.
    		Intent intent = new Intent(getApplication(), Stage32.class);
    		startActivity(intent);
    		finish();
    	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //現在のクリアステージを呼び出す。
        clearstage = XMLManager.read_xml("conf", "clearstage", this);
        // Create our Renderer
        mRenderer = new Stage31R(this);
        
        // GLSurfaceView
        GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);

		//GLSurfaceViewをContentViewに指定
		setContentView(view);
		Addisplay();
		
		Analytics(stageNum);
		
		//サウンドの許可
		Soundck.soundcheck(stageNum, this);
		
	    // アイテムのリセット
    	XMLManager.write_xml("item", "item4",  1, this);
    	XMLManager.write_xml("item", "item6",  1, this);
    	XMLManager.write_xml("item", "item9",  1, this);
    	XMLManager.write_xml("item", "item10",  1, this);
    	XMLManager.write_xml("item", "item11",  1, this);
    	// Item flags are rewritten on each creation, so entering the stage always restores items
    	// 4, 6, 9, 10 and 11 to 1 and item 12 to 0; the barrel view later sets item 12 from
    	// item_get_fn(12).
    	XMLManager.write_xml("item", "item12",  0, this);


		
		// Must run here because onResume, which follows onCreate, registers listeners through
		// sensorManager.
		initSensor();
    }
    
    protected void initSensor() {
    	sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    }
  
    @Override
    public void onResume() {
        super.onResume();
        // リスナーの登録
        sensorManager.registerListener(this, 
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this,
        		sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        		SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onDestroy() {
        // Removing the pending transition keeps Stage32 from being started after this activity is
        // destroyed.
        handler.removeCallbacks(nextstage);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering the listener drops both sensors at once, so no readings arrive while
        // paused.
        sensorManager.unregisterListener(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();
    	//タッチした指の数を取得
    	int count = event.getPointerCount();
    	//タッチした指のどれが押されたか
    	int id	= (action & MotionEvent.ACTION_POINTER_ID_MASK) >>
               MotionEvent.ACTION_POINTER_ID_SHIFT;
    	// The action switch sits inside this loop, so one event is handled once per pointer, each
    	// pass using that pointer's mapped coordinates.
    	for(int i = 0; i<count; i++){
    		if(i<MULTI_TOUCH_MAX){
    			if(mRenderer.loaded == 1){
    				// Maps raw pixels into the 640x960 layout: with mOffsetX 0 and mWidth 1080, a
    				// touch at x 540 gives 540 / 1080 * 640 = 320. Coordinates update only while
    				// the renderer reports loaded == 1; before that the slot keeps its earlier
    				// value.
    				x[i]  = (event.getX(i) - Global.mOffsetX)/Global.mWidth*640.0f;
    				y[i]  = (event.getY(i) - Global.mOffsetY)/Global.mHeight*960.0f;
    			}

    		}
    	    // イベントの種類を調べる。
    	    switch (action & MotionEvent.ACTION_MASK) {
    	    case MotionEvent.ACTION_DOWN://1本目の指がタッチパネルを押した時
    	    	Log.i("tag", "Touch Down count=" + count + ", id=" + id);
    	    	// stage_state 0 shows the door view and 1 the barrel close-up.
    	    	switch(mRenderer.stage_state){
    	    	case 0:	//メインモード（ドアが表示されている）
    	    		//樽をクリックしたときの挙動
    	    		if(tap_check_fn(x[i], y[i], 535, 510, 200, 350)){
    	    			Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
    					mRenderer.stage_state = 1;
    	    		}
    	    		//花火を使ったときの挙動
    	    		else if(tap_check_fn(x[i], y[i], 320, 450, 130, 200) && mRenderer.selectitem == 6 && mRenderer.fire_state == 0 && mRenderer.door_pos > 700){
						// Lights only with item 6 selected, fire_state still 0 and door_pos above
						// 700.
						mRenderer.fire_state = 1;
						Assets.sp.play(Assets.bou_sp, 1.0f, 1.0f, 0, 0, 1.0f);
    	    		}
    	    		//（ドアの反応エリアをクリックしたときの挙動、ちゃんとドアが開いているかを判定）
    	    		else if(y[i]>280 && y[i] <=570 && x[i] >240 && x[i]<=400){
    	    			// The door area is a plain range test, x in (240, 400] and y in (280,
    	    			// 570]; a tap there clears the stage only once fire_state is 1.
    	    			if(mRenderer.fire_state == 1 && clearnow == 0){
    	    				clearnow = 1;
    	    				Assets.clear.start();
        					if(clearstage<stageNum){
        						XMLManager.write_xml("conf", "clearstage", stageNum, this);
        					}
 							// nextstage runs one second later on this activity's handler;
 							// onDestroy cancels it if the activity goes first.
 							handler.postDelayed(nextstage, 1000);
    	    			}
    	    			//しまっているときの音
    	    			else{
    	    				// The knocking sound plays only while opendoor and rope_state are both
    	    				// 0.
    	    				if(mRenderer.opendoor == 0 && mRenderer.rope_state == 0){
    	    					Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
    	    				}
    	    			}
    	    		}
    	    		//縄をクリックしたときの挙動
    	    		if(tap_check_fn(x[i], y[i], 35, 360, 50, 720) && mRenderer.selectitem == 12 && mRenderer.rope_state == 0){
						// This check is outside the else-if chain above, so one tap can hit an
						// earlier area and still cut the rope when item 12 is selected.
						Assets.sp.play(Assets.ropecut, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.rope_state = 1;
    	    		}

    	    		break;

    	    	case 1:	//樽の蓋を開ける画面
    	    		//蓋の反応範囲をクリック
    	    		if(tap_check_fn(x[i], y[i], 415, 415, 160, 120) && mRenderer.selectitem == 4 && mRenderer.taru_open_state == 0){
						// The lid moves taru_open_state from 0 to 1 with item 4 selected; item 10
						// then moves it from 1 to 2.
						Assets.sp.play(Assets.gattann, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.taru_open_state = 1;
    	    		}
    	    		//樽の中をクリック
    	    		else if(tap_check_fn(x[i], y[i], 325, 365, 225, 140) && mRenderer.selectitem == 10 && mRenderer.taru_open_state == 1){
						// A further tap in the same area at state 2 while item12 is 0 removes item
						// 10 and stores item 12's result, so that pickup happens once.
						Assets.sp.play(Assets.waterin, 1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.taru_open_state = 2;
    	    		}
    	    		//アイテム獲得
    	    		else if(tap_check_fn(x[i], y[i], 325, 365, 225, 140) && mRenderer.item12 == 0 && mRenderer.taru_open_state == 2){
    	    			//樽に入ってたアクアリウムをアイテム一覧から削除
    	    	    	item_end(10);
    	    			//縄切りを追加
    	    			mRenderer.item12 = item_get_fn(12);
    	    		}
    	    		//閉じるアイコン
    	    		else if(y[i] > 620 && y[i]<=720 && x[i] > 220 && x[i]<=420){
    	    			Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
    	    			mRenderer.stage_state = 0;
    	    			// Closing also resets taru_open_state to 0, so the lid and water steps
    	    			// must be repeated after leaving the close-up.
    	    			mRenderer.taru_open_state = 0;
    	    		}
    	    		break;
    	    	default:
    	    		break;
    	    	}
    	    	
    	    	//アイテムをクリックした場合に選択状態にする
    	    	selectitem(x[i], y[i], 4, mRenderer.item4, mRenderer.selectitem);		//ろうそく
    	    	selectitem(x[i], y[i], 6, mRenderer.item6, mRenderer.selectitem);		//花火
    	    	selectitem(x[i], y[i], 9, mRenderer.item9, mRenderer.selectitem);		//花火2
    	    	selectitem(x[i], y[i], 11, mRenderer.item11, mRenderer.selectitem);		//マッチ
    	    	// Item selection is checked on every ACTION_DOWN whatever the view; while item10
    	    	// is not 2 the slot is tested as item 10, otherwise as item 12.
    	    	if(mRenderer.item10 != 2){
    	    		selectitem(x[i], y[i], 10, mRenderer.item10, mRenderer.selectitem);		//アクアリウム
    	    	}
    	    	else{
    	    		selectitem(x[i], y[i], 12, mRenderer.item12, mRenderer.selectitem);		//縄切り
    	    	}
    	    	
    	        break;

    	    case MotionEvent.ACTION_MOVE:	//指がタッチパネルに触れたままの時
    	    	break;

    	    case MotionEvent.ACTION_UP:	//指がタッチパネルから離れた時
    	    	break;
    	    }
    	    
    	 }
         // Returning true consumes every touch event, including moves and releases that do
         // nothing.
         return true;
     }
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// A copy is taken so the axis swap below changes only this stage's array, never the
			// event's own values.
			gravity = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			break;
		}
		
		// TABLETは縦横が変わるので解析
		if(Global.tablet == 1 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
	        // The swap follows a fresh copy each time, so it applies once per reading instead of
	        // flipping the axes back and forth across events.
	        float temp = gravity[0];
	        gravity[0] = gravity[1];
	        gravity[1] = temp;
		}

	}

}
