/*
 * Runs the stage-6 screen. It reads the highest cleared stage, shows a GLSurfaceView drawn by
 * Stage06R and marks item 4 as held. Touches drag three doors whose positions and unlock progress
 * live in renderer fields. The doors unlock in order through slide_door_state: door 1 is dragged
 * left to 0 (state 1), door 2 right to 630 (state 2), then door 3 vertically. Once door 3 is above
 * 250, a tap on the exit area plays the clear sound, saves progress and posts a one-second delayed
 * move to Stage07.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage06R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage06 extends StageBase {

	GLSurfaceView mGLSurfaceView;
	private Stage06R mRenderer;

	private int stageNum = 6;
	private int clearstage;

	/**
	 * Which door the finger holds: 0 for none, 1 to 3 for the door. It is set only when that
	 * door's slide_door_state matches, and cleared on ACTION_UP or when door 1 or 2 locks.
	 */
	private int taphold = 0;

	//タッチ座標
	private float tapx;
	private float tapy;

	
	//サウンドを鳴らすかどうか
	private int soundallow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		clearstage = XMLManager.read_xml("conf", "clearstage", this);
		
		mRenderer = new Stage06R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);

		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);

		XMLManager.write_xml("item", "item4", 1, this);
		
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
		// Drops a still-pending move to Stage07 so it cannot start an activity after this one is
		// destroyed.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
		
	}
	
	
	/**
	 * Set by the first exit tap, so repeated taps during the one-second delay neither replay the
	 * clear sound nor post a second transition.
	 */
	private int clearnow = 0;
	private final Handler handler = new Handler();
	private final Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(getApplication(), Stage07.class);
			startActivity(i);
			finish();	
		}
	};

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = 0,y= 0;
		// Maps screen pixels into the 640×960 layout used by the hit areas. For example, with an
		// offset of 0 and Global.mWidth of 1080, a touch at 540 gives x = 320. Until the renderer
		// reports loaded, x and y stay 0.
		if(mRenderer.loaded==1){
			x = ((event.getX()-Global.mOffsetX)/Global.mWidth)*640;
			y = ((event.getY()-Global.mOffsetY)/Global.mHeight)*960;
		}
		
		switch(event.getAction()){
		
		case MotionEvent.ACTION_DOWN:

			if(tap_check_fn(x, y, mRenderer.doorposition1, 322, 344, 560) && mRenderer.slide_door_state == 0){

					taphold = 1;
					tapx = x;
					tapy = y;
			}else if(tap_check_fn(x, y, mRenderer.doorposition2, 324, 312, 520) && mRenderer.slide_door_state == 1){

					taphold = 2;
					tapx = x;
					tapy = y;
			}else if(tap_check_fn(x, y, 320, mRenderer.doorposition3, 140, 280) && mRenderer.slide_door_state == 2){

					taphold = 3;
					tapx = x;
					tapy = y;
			}else if(tap_check_fn(x, y, 320, 427, 140, 280)){
				if (mRenderer.slide_door_state == 2 && mRenderer.doorposition3<250){
					if (clearnow == 0){
						clearnow = 1;
						Assets.clear.start();
						if(clearstage < this.stageNum){
							XMLManager.write_xml("conf", "clearstage", this.stageNum, this);
						}
						handler.postDelayed(nextstage, 1000);
						}	
				}
			}
			// Arms a one-shot drag sound for this touch. The first move more than √10 (about 3.2
			// units) from the grab point plays gaa: a step of 3 squares to 9 and stays silent, a
			// step of 4 squares to 16 and plays.
			soundallow = 1;
			//アイテム選択
			selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
			

			break;
			
		case MotionEvent.ACTION_MOVE:
			if(taphold==1){
				//効果音鳴らす
				if (soundallow == 1){
					if((x-tapx)*(x-tapx)>10){
						Assets.gaa.start();
						soundallow = 0;
					}
				}	
				//スライドさせる
				mRenderer.doorposition1 = mRenderer.doorposition1 + (x-tapx);
				
				// Reaching the left edge locks door 1 at 0, ends the drag and unlocks door 2. The
				// right side is only clamped at 320, so the door can go back and forth in between.
				if(mRenderer.doorposition1<=0){
					taphold = 0;
					mRenderer.doorposition1 = 0;
					mRenderer.slide_door_state = 1;
					//効果音鳴らす
					Assets.sp.play(Assets.kacya,
							1.0f, 1.0f, 0, 0, 1.0f);

				}else if(mRenderer.doorposition1>=320){
					mRenderer.doorposition1 = 320;
			
				}
			}
			if(taphold==2){
				//効果音鳴らす
				if (soundallow == 1){
					if((x-tapx)*(x-tapx)>10){
						Assets.gaa.start();
						soundallow = 0;
					}
				}	
				mRenderer.doorposition2 = mRenderer.doorposition2 + (x-tapx);
				
				// Door 2 stays between 320 and 630. Reaching 630 locks it, ends the drag and hands
				// over to door 3, which is clamped to 200..427 and never locks.
				if(mRenderer.doorposition2<=320){
					mRenderer.doorposition2 = 320;
										
				}else if(mRenderer.doorposition2>=630){
					taphold = 0;
					mRenderer.slide_door_state = 2;
					mRenderer.doorposition2 = 630;
					//効果音鳴らす
					Assets.sp.play(Assets.kacya,
							1.0f, 1.0f, 0, 0, 1.0f);
			
				}
			}
			if(taphold==3){
				//効果音鳴らす
				if (soundallow == 1){
					if((y-tapy)*(y-tapy)>10){
						Assets.gaa.start();
						soundallow = 0;
					}
				}	
				
				mRenderer.doorposition3 = mRenderer.doorposition3 + (y-tapy);
				
				if(mRenderer.doorposition3<=200){
					mRenderer.doorposition3 = 200;
				}else if(mRenderer.doorposition3>=427){
					mRenderer.doorposition3 = 427;
			
				}
			}

			
			// Re-grabs the door under the finger on every move, so a drag can begin by sliding
			// onto a door. It also resets tapx and tapy, so the next move adds only its own step.
			if(tap_check_fn(x, y, mRenderer.doorposition1, 322, 344, 560)){
				if (mRenderer.slide_door_state == 0){

					taphold = 1;
					tapx = x;
					tapy = y;
				}
			}
			if(tap_check_fn(x, y, mRenderer.doorposition2, 324, 312, 520)){
				if (mRenderer.slide_door_state == 1){

					taphold = 2;
					tapx = x;
					tapy = y;
				}
			}
			if(tap_check_fn(x, y, 320, mRenderer.doorposition3, 140, 280)){
				if (mRenderer.slide_door_state == 2){

					taphold = 3;
					tapx = x;
					tapy = y;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// A grab that never moved far enough for the drag sound plays a tap sound instead:
			// garasukon for doors 1 and 2, dondon for door 3.
			if(taphold==1 && soundallow == 1){
				Assets.sp.play(Assets.garasukon,
						1.0f, 1.0f, 0, 0, 1.0f);
			}else if(taphold==2 && soundallow == 1){
				Assets.sp.play(Assets.garasukon,
						1.0f, 1.0f, 0, 0, 1.0f);
			}else if(taphold==3 && soundallow == 1){
				Assets.sp.play(Assets.dondon,
						1.0f, 1.0f, 0, 0, 1.0f);
			}
			// Clears the drag so the next touch starts with no door held.
			soundallow = 0;
			taphold = 0;
			tapx = 0;
			tapy = 0;
			break;
		}
		return false;
	}
}
