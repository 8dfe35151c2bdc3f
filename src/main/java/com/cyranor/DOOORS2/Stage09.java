/*
 * Runs stage 9. It shows a GLSurfaceView drawn by Stage09R, marks items 4 and 5 held and handles a
 * two-switch door. Each switch cycles 0–3 on tap while the door is shut. With left at 1 and right
 * at 3, a door tap opens it. The next door tap clears the stage, saves progress and posts a
 * one-second delayed move to Stage10.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage09R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage09 extends StageBase {

	GLSurfaceView mGLSurfaceView;
	private Stage09R mRenderer;

	private int stageNum = 9;
	private int clearstage;
	
	//マルチタッチポイントの数
	static final int MULTI_TOUCH_MAX = 5;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		
		mRenderer = new Stage09R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item5", 1, this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	
	@Override
	public void onDestroy() {
		// Drops a pending move to Stage10 so it cannot start after this activity is destroyed.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
		
	}
	
	
	/**
	 * Set by the first clearing tap, so later taps during the delay post no second transition.
	 */
	private int clearnow = 0;
	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(getApplication(), Stage10.class);
			startActivity(i);
			finish();	
		}
	};

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = 0,y= 0;
		if(mRenderer.loaded==1){
			x = ((event.getX()-Global.mOffsetX)/Global.mWidth)*640;
			y = ((event.getY()-Global.mOffsetY)/Global.mHeight)*960;
		}

		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:

			if(tap_check_fn(x, y, 320, 427, 140, 280)){
				// The switch states are read before this tap can change them. Once opendoor is 1,
				// the switch block below is skipped.
				if (mRenderer.opendoor == 0 && mRenderer.sw_left_state==1 && mRenderer.sw_right_state == 3){
					//扉が開く
					mRenderer.opendoor = 1;
					//効果音鳴らす
					Assets.sp.play(Assets.kacya,
							1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.opendoor = 1;
				}else if (mRenderer.opendoor == 1){
					if (clearnow == 0){
						clearnow = 1;
						Assets.clear.start();
						if(clearstage < this.stageNum){
							XMLManager.write_xml("conf", "clearstage", this.stageNum, this);
						}
						handler.postDelayed(nextstage, 1000);
						}
				}else if (mRenderer.opendoor == 0){
					//開かないドア
					Assets.sp.play(Assets.dondon,
							1.0f, 1.0f, 0, 0, 1.0f);
				}
			}
			
			
			
			// Switches respond only while the door is shut.
			if(mRenderer.opendoor == 0){
				//スイッチ
				if(tap_check_fn(x, y, 120, 428, 160, 160)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.sw_left_state<3){
						// Four positions per switch. At 3, a tap wraps to 0, so going from 3 to 1
						// takes two taps.
						mRenderer.sw_left_state++;
					}else{
						mRenderer.sw_left_state = 0;
					}
				}
				if(tap_check_fn(x, y, 520, 428, 160, 160)){
					//効果音鳴らす
					Assets.sp.play(Assets.puni,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					if (mRenderer.sw_right_state<3){
						mRenderer.sw_right_state++;
					}else{
						mRenderer.sw_right_state = 0;
					}
				}
				
			}

			//アイテム選択
			selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x,y,5,mRenderer.item5,mRenderer.selectitem);
			
			break;	
		case MotionEvent.ACTION_UP:

			
			break;
			
			
		}
		return false;
	}
}
