/*
 * Runs the stage 36 screen, a door puzzle with two switches and an item window. onCreate loads
 * saved progress, builds the OpenGL renderer and marks items 4, 6, 9, 11 and 12 as held; onResume
 * and onPause attach and detach the sensor listener. Touches are scaled into a 640×960 layout and
 * routed by the renderer's stage_state: state 0 handles the item button, door handle and switches,
 * and state 1 handles the item window's use and cancel buttons. Opening the door and tapping it
 * again saves progress, and one second later a runnable opens Stage37.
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

import com.cyranor.Renderer.Stage36R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage36 extends StageBase implements SensorEventListener {
	static final int MULTI_TOUCH_MAX=5;
	SensorManager sensorManager;
	private final Handler handler = new Handler();
	/**
	 * Set on the clearing tap so repeated taps on the open door do nothing more.
	 */
	private int clearnow=0;
	private Stage36R  mRenderer;
	/**
	 * Highest cleared stage at creation; it is compared with 36 before saving.
	 */
	private int clearstage;
	private int stageNum=36;

	/**
	 * Only the first MULTI_TOUCH_MAX slots are written.
	 */
	private float x[] = new float[10];
	private float y[] = new float[10];

	GLSurfaceView mGLSurfaceView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage =XMLManager.read_xml("conf", "clearstage", this);
		mRenderer = new Stage36R(this);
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

    protected void initSensor() {
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    }
    
	@Override
	public void onResume(){
		// Unlike the pause handling, the pending transition is not touched here.
		super.onResume();
		// センサマネージャへリスナーを登録(implements SensorEventListenerにより、thisを指定)
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_GAME);
		
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
				SensorManager.SENSOR_DELAY_GAME);
		
	}
	@Override
	public void onDestroy() {
		// The queued transition is cancelled only here; onPause leaves it, so it still fires if
		// the activity is merely paused during the one-second wait.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// センサマネージャへリスナーを登録解除(implements SensorEventListenerにより、thisを指定)
	    sensorManager.unregisterListener(this);
	}
	  @Override
	public 
	boolean onTouchEvent(MotionEvent event) {
			int i;
			int action = event.getAction();
			int pcount = event.getPointerCount();
			
			for(i = 0 ; i < pcount ; ++i) {
				// Pointers past MULTI_TOUCH_MAX, and any tap before the renderer has loaded, are
				// tested with earlier or initial values.
				if((i<MULTI_TOUCH_MAX)&&(mRenderer.loaded==1)) {
					x[i] = (float)(event.getX(i) - Global.mOffsetX)/Global.mWidth*640f;
					// Example: with offset 0 and a 1920-pixel-tall view, raw y 960 gives
					// 960/1920*960 = 480.
					y[i] = (float)(event.getY(i) - Global.mOffsetY)/Global.mHeight*960f;
				}
					switch(action & MotionEvent.ACTION_MASK)
					{
					//■指押し時処理
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
							// Only the pointer that just went down is handled; the loop still
							// visits the others.
							if (i != event.getActionIndex()) break;
							// 0 is the stage image and 1 is the open item window.
							switch(mRenderer.stage_state){
							//IMAGE画面時の処理
								case 0:
								//アイテムにタッチしたら
								if( tap_check_fn(x[i], y[i], 50, 475, 100,130)){
									// Tapping the item button opens the window; the else keeps
									// that same tap from also testing the handle.
									Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
									//ステータスを変更する
									mRenderer.stage_state = 1;
								}
								else
								//■取っ手を押した
								  if((y[i]>(280)) && (y[i]<=(290+280))
								  && (x[i]> 240) && (x[i]<=(160+240))){
									  // The handle area is x in (240, 400] and y in (280, 570].
									  // The lock opens with switch counts 7 and 3, and because
									  // opendoor is set first, the switch block below is skipped
									  // for this tap.
									  if((mRenderer.opendoor ==0) && (mRenderer.sw_cnt[0]==7)&&(mRenderer.sw_cnt[1]==3)){
										  mRenderer.opendoor =1;
										  Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
									  }
									  else if((mRenderer.opendoor ==1)&&(clearnow==0)){
										  // Reached on a later handle tap once the door is open; a
										  // closed door with another combination only plays the
										  // knock.
										  clearnow=1;
										  //ステージクリアボイス再生
										  Assets.clear.start();
										  if(clearstage<stageNum)	{	
											  XMLManager.write_xml("conf", "clearstage", stageNum, this );
										  }
										  // Stage37 opens one second after this tap.
										  handler.postDelayed(nextstage, 1000);
									  }
									  else if(mRenderer.opendoor ==0){
										Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
									  }
								  }
								 //スイッチがタッチされたら
								 if(mRenderer.opendoor ==0){
									// Each switch counts 0 through 7 and wraps to 0, giving eight
									// positions; switches stop responding once the door is open.
									if( tap_check_fn(x[i],y[i],120, 326, 120, 120)){
										Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
										if(mRenderer.sw_cnt[0]<7)		 mRenderer.sw_cnt[0]++;
										else							 mRenderer.sw_cnt[0]=0;
									}
									if( tap_check_fn(x[i],y[i],520, 326, 120, 120)){
										Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
										if(mRenderer.sw_cnt[1]<7)		 mRenderer.sw_cnt[1]++;
										else							 mRenderer.sw_cnt[1]=0;
									}
								}
								// Ends state 0; the item selection calls after the switch still
								// run.
								break;
								//アイテムウィンドウが開いている時のタッチ
								case 1:
									//アイテム取得？ボタンタッチ
									if( tap_check_fn(x[i],y[i],320, 260, 260, 260)){
										// Use button. With an item selected and none set, item_end
										// runs for it and it becomes set_item. A later press, or a
										// press with nothing selected, passes set_item to
										// item_get_fn, stores the result in that item's renderer
										// field and clears set_item.
										Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
										//何か選択してたら
										if(mRenderer.selectitem!=0){
											//何もセットされてない場合
											if(mRenderer.set_item==0){
												int selected = mRenderer.selectitem;
												//アイテムごとの初期処理
												item_end(selected);
												//アイテムをセット
												mRenderer.set_item = selected;
											}
											else{
												//アイテムごとの処理へ移行
												switch(mRenderer.set_item){
												case 4:
													mRenderer.item4 =item_get_fn(mRenderer.set_item);
													break;
												case 6:
													mRenderer.item6 =item_get_fn(mRenderer.set_item);
													break;
												case 9:
													mRenderer.item9 =item_get_fn(mRenderer.set_item);
													break;
												case 11:
													mRenderer.item11 =item_get_fn(mRenderer.set_item);
													break;
												case 12:
													mRenderer.item12 =item_get_fn(mRenderer.set_item);
													break;
												}
												// IDs other than 4, 6, 9, 11 and 12 match no case
												// but are still cleared here.
												mRenderer.set_item =0;
											}
										}
										else{
											//アイテムをセットしていたら
											if(mRenderer.set_item!=0){
												//アイテムごとの処理へ移行
												switch(mRenderer.set_item){
												case 4:
													mRenderer.item4 =item_get_fn(mRenderer.set_item);
													break;
												case 6:
													mRenderer.item6 =item_get_fn(mRenderer.set_item);
													break;
												case 9:
													mRenderer.item9 =item_get_fn(mRenderer.set_item);
													break;
												case 11:
													mRenderer.item11 =item_get_fn(mRenderer.set_item);
													break;
												case 12:
													mRenderer.item12 =item_get_fn(mRenderer.set_item);
													break;
												}
												mRenderer.set_item =0;
											}
										}
									}
									//やめるボタンタッチ
									if((y[i]>(620)) && (y[i]<=(100+620))
									&& (x[i]> 220) && (x[i]<=(200+220))){
										// The cancel area is x in (220, 420] and y in (620, 720].
										// It closes the window, drops the set item and restores
										// all five items to 1 both on the renderer and in storage,
										// matching onCreate.
										Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
										///アイテム初期化のための処理
										mRenderer.stage_state =0;
										//アイテムセット解除
										mRenderer.set_item =0;
										//アイテムを元に状態に戻す
										mRenderer.item4 =1;
										XMLManager.write_xml("item", "item4", 1, this);										
	
										mRenderer.item6 =1;
										XMLManager.write_xml("item", "item6", 1, this);										
										
										mRenderer.item9 =1;
										XMLManager.write_xml("item", "item9", 1, this);										
										
										mRenderer.item11 =1;
										XMLManager.write_xml("item", "item11", 1, this);										
										
										mRenderer.item12 =1;
										XMLManager.write_xml("item", "item12", 1, this);
									}
									break;
							}
							//アイテムをタップすると選択状態になる
							selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
							// Selection runs in both states after the state handling, so a tap
							// inside the item window also reaches these checks.
							selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
							selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
							selectitem(x[i],y[i],11,mRenderer.item11,mRenderer.selectitem);
							selectitem(x[i],y[i],12,mRenderer.item12,mRenderer.selectitem);
							
							// Ends the down case; other actions only rescale coordinates.
							break;
							
						}
					}
					
	  		
			return true;
	}
	  
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		 // 変化値の適用
	    switch (event.sensor.getType()) {
	      case Sensor.TYPE_ACCELEROMETER:
				// Cloned so the swap below changes a separate array, not the event's values.
				gravity = event.values.clone();
			break;
	    }
	    	// タブレットではX軸とY軸の値を入れ替える
	    	if(Global.tablet==1 && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
	    		float temp= gravity[0];
	    		gravity[0]= gravity[1];
	    		gravity[1]= temp;

	    	}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// 使わないけどオーバーライドする必要あり
	}
	/**
	 * Starts Stage37 and finishes this activity, removing it from the back stack.
	 */
	private final Runnable nextstage = new Runnable() {public void run() {
		Intent stage = new Intent(getApplication(),Stage37.class);
		startActivity(stage); 
		finish();
	}};
}
