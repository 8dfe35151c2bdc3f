/*
 * Runs stage 8, which switches between a door view (stage_state 0) and a box close-up (stage_state
 * 1), both held in renderer fields. It marks item 4 held and resets item 5 to not held. Item 5 is
 * found in the box and must be selected when tapping the opened door. Door steps: a number_count
 * of 2 opens it, item 5 moves it to state 2 and sets obake_state, and a further tap clears the
 * stage and posts a one-second move to Stage09.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage08R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage08 extends StageBase {

	GLSurfaceView mGLSurfaceView;
	private Stage08R mRenderer;

	private int stageNum = 8;
	private int clearstage;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		
		mRenderer = new Stage08R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		XMLManager.write_xml("item", "item4", 1, this);
		XMLManager.write_xml("item", "item5", 0, this);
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
		handler.removeCallbacks(nextstage);
		super.onDestroy();
		
	}
	
	
	private int clearnow = 0;
	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(getApplication(), Stage09.class);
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

			switch (mRenderer.stage_state){
			
			case 0:
				//扉周辺
				if(tap_check_fn(x, y, 320, 427, 140, 280)){
					// The item-5 step uses a smaller area than this outer door check.
					if (mRenderer.opendoor == 0 && mRenderer.number_count==2){
						//扉が開く
						mRenderer.opendoor = 1;
						//効果音鳴らす
						Assets.sp.play(Assets.kacya,
								1.0f, 1.0f, 0, 0, 1.0f);
						mRenderer.opendoor = 1;
					}else if (mRenderer.opendoor == 1 && tap_check_fn(x, y, 320, 420, 140, 140) && mRenderer.selectitem == 5){
						//扉
						mRenderer.opendoor = 2;
						//効果音鳴らす
						Assets.sp.play(Assets.obake,
								1.0f, 1.0f, 0, 0, 1.0f);
						//おばけ発動
						mRenderer.obake_state = 1;
						// Leaves the stage_state switch, so this tap cannot also hit the box
						// button. The item selection calls below still run.
						break;
						
					}else if (mRenderer.opendoor == 2){
						// Guards against a second transition while the one-second delay runs.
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
				
				// Enters the box close-up.
				if(tap_check_fn(x, y, 560, 552, 160, 140)){
					//効果音鳴らす
					Assets.sp.play(Assets.sentaku,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					mRenderer.stage_state = 1;
				}
				
				break;
			case 1:
				
				// The first tap only opens the box. The next branch needs box_open_state 1, so the
				// same tap cannot also take the item. The item5 == 0 check prevents a second
				// pickup.
				if(tap_check_fn(x, y, 320, 320, 440, 260) && mRenderer.box_open_state==0){
					Assets.sp.play(Assets.gattann,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					mRenderer.box_open_state = 1;
				}else if(tap_check_fn(x, y, 320, 350, 180, 120) && mRenderer.box_open_state==1 && mRenderer.item5 == 0) {
					//アイテム5取得
					mRenderer.item5 = item_get_fn(5);					
				}
				
				if(tap_check_fn(x, y, 320, 670, 200, 100)){
					//効果音鳴らす
					Assets.sp.play(Assets.sentaku,
							1.0f, 1.0f, 0, 0, 1.0f);
				//タッチ判定1
					mRenderer.stage_state = 0;
					// Leaving also closes the box, so coming back needs another opening tap. Item
					// 5 stays held.
					mRenderer.box_open_state = 0;
				}
				
				break;
				
			}


			//アイテム選択
			selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
			// Item slots 4 and 5 are checked on every ACTION_DOWN in either view.
			selectitem(x,y,5,mRenderer.item5,mRenderer.selectitem);
			
			break;	
			
			
		case MotionEvent.ACTION_UP:
			
			
		}
		return false;
	}
}
