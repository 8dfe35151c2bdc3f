/*
 * Runs stage 15, where the door unlocks after four switches are pressed in the right order.
 * onTouchEvent reads and writes the renderer's fields: switches respond only while opendoor is 0
 * and open_sw is 1. Each press is recorded once in tapswitchstate and appended to switchcount.
 * Once all four are down, the order either sets opendoor to 1 or asks the renderer to reset
 * through tapsw_reset. From 1 a door tap moves opendoor to 2, and a further tap clears and posts
 * nextstage to open Stage16 after one second.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage15R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

import java.util.ArrayList;

public class Stage15 extends StageBase {

	GLSurfaceView mGLSurfaceView;
	private Stage15R mRenderer;
	private final Handler handler = new Handler();
	  

	  private int clearnow = 0;
	  
	  /**
	   * The 4 is only an initial capacity; the list is never cleared here, so after a failed
	   * attempt new presses are appended after the old ones.
	   */
	  ArrayList<Integer> switchcount = new ArrayList<Integer>(4);
	  
	  private int clearstage;
	  private int stageNum = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  clearstage = XMLManager.read_xml("conf", "clearstage",this);

		mRenderer = new Stage15R(this);

		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		XMLManager.write_xml("item", "item4", 1,this);
		XMLManager.write_xml("item", "item5", 1,this);
		XMLManager.write_xml("item", "item6", 1,this);
	    XMLManager.write_xml("item", "item8", 0,this);
	}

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




	public boolean onTouchEvent(MotionEvent event) {
		float x = 0;
		float y = 0;


		// While Global.loading is nonzero, x and y stay 0 and taps are tested at the virtual
		// origin.
		if(Global.loading == 0){
			x = (((event.getX() - Global.mOffsetX) / Global.mWidth) * 640);
			y = (((event.getY() - Global.mOffsetY) / Global.mHeight) * 960);

		}


		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if(y > 280 && y <= 570){
				if(x > 240 && x <= 400) {
					// opendoor is 0 until the switch order matches, 1 after that, and 2 after this
					// tap; a tap at 2 clears once, guarded by clearnow.
					if(mRenderer.opendoor == 1){
						mRenderer.opendoor  =2;
						Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					else if(mRenderer.opendoor ==2 && clearnow == 0) {
					    clearnow = 1;
					    Assets.clear.start();
						if(clearstage < stageNum){
							XMLManager.write_xml("conf", "clearstage", stageNum,this);
						}
						handler.postDelayed(nextstage, 1000);
					}
					else if(mRenderer.opendoor  == 0){
						Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				}
			}
			if(tap_check_fn(x,y,46,482,100,200) &&mRenderer.item8 ==0){
				mRenderer.item8 = item_get_fn(8);
			}
			// Counts only while item 8 is the selected item, and only once, since tenjou_sw stays
			// 1.
			if(tap_check_fn(x,y,320,60,120,100) &&mRenderer.selectitem == 8 &&mRenderer.tenjou_sw == 0){
				mRenderer.tenjou_sw = 1;
				Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
			}
			if(mRenderer.opendoor == 0 && mRenderer.open_sw == 1){
				// The switches sit 100 units apart at y 648. Each tapswitchstate guard stops a
				// second tap on the same switch from appending a duplicate.
				if( tap_check_fn(x,y,170,648,100,100)&& mRenderer.tapswitchstate[0] == 0){
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.tapswitchstate[0] = 1;
					switchcount.add(1);
				}
				if( tap_check_fn(x,y,270,648,100,100)&& mRenderer.tapswitchstate[1] == 0){
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.tapswitchstate[1] = 1;
					switchcount.add(2);
				}
				if( tap_check_fn(x,y,370,648,100,100)&& mRenderer.tapswitchstate[2] == 0){
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.tapswitchstate[2] = 1;
					switchcount.add(3);
				}
				if( tap_check_fn(x,y,470,648,100,100)&& mRenderer.tapswitchstate[3] == 0){
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.tapswitchstate[3] = 1;
					switchcount.add(4);
				}
				if(mRenderer.tapswitchstate[0] == 1 &&mRenderer.tapswitchstate[1] == 1 &&mRenderer.tapswitchstate[2] == 1 &&mRenderer.tapswitchstate[3] == 1 ){

				// the last four switches pressed must be 2, 4, 1, 3 in that order
				final String pattern = ".*" + "2, 4, 1, 3" + ".$";
				// switchcount.toString() gives text such as "[2, 4, 1, 3]". The leading .* lets
				// entries from older attempts stay in front, and the trailing .$ matches the
				// closing bracket, so presses 2, 4, 1, 3 match while 1, 2, 3, 4 fall to the reset
				// branch.
				if(switchcount.toString().matches(pattern)
				&& mRenderer.opendoor  == 0){
					mRenderer.opendoor = 1;
					Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				else{
					mRenderer.tapsw_reset =1;
				}
				}
			}
			selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x,y,5,mRenderer.item5,mRenderer.selectitem);
			selectitem(x,y,6,mRenderer.item6,mRenderer.selectitem);
			selectitem(x,y,8,mRenderer.item8,mRenderer.selectitem);


			break;

		case MotionEvent.ACTION_UP:
		break;
		};

		return false;

	}


	private final Runnable nextstage = new Runnable() {
		public void run() {
			final Intent intent = new Intent(getApplication(), Stage16.class);
			startActivity(intent);
		    finish();
		}
	};
}
