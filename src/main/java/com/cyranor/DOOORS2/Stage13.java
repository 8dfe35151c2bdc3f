/*
 * Runs stage 13, where two fingers drag the door halves apart and a single tap on the opened door
 * clears the stage. onCreate builds the GL view around a Stage13R renderer and stores 1 for items
 * 4 to 6. onTouchEvent then moves the renderer's doorposition, which it keeps between -130 and 0.
 * A clearing tap saves progress and posts nextstage, which opens Stage14 one second later unless
 * onDestroy removes it first.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage13R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage13 extends StageBase {

	GLSurfaceView mGLSurfaceView;
	private Stage13R mRenderer;
	private final Handler handler = new Handler();
	private float tapy;
	
	  static final int MULTI_TOUCH_MAX = 5;

	  /**
	   * Set once the clear tap is accepted, so further taps during the one-second delay cannot
	   * replay the sound or post nextstage again.
	   */
	  private int clearnow = 0;
	  
	  private int clearstage;
	  private int stageNum = 13;
	  
	  private int taphold = 0;
	  private int soundallow;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  clearstage = XMLManager.read_xml("conf", "clearstage",this);

		mRenderer = new Stage13R(this);

		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum, this);
		
		XMLManager.write_xml("item", "item4", 1,this);
		XMLManager.write_xml("item", "item5", 1,this);
		XMLManager.write_xml("item", "item6", 1,this);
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
		if (event.getPointerCount() == 1) {
			// Maps screen pixels to a 640 by 960 virtual space; with zero offset and a 1080-pixel
			// width, x 540 becomes 320.
			float x = (((event.getX() - Global.mOffsetX) / Global.mWidth) * 640);
			float y = (((event.getY() - Global.mOffsetY) / Global.mHeight) * 960);
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				Log.d("1toutch","一本指");
				if(y > 280 && y <= 570){
					if(x > 240 && x <= 400) {
						// The door counts as open once dragged past -80. Otherwise, while opendoor
						// is 0, the tap arms taphold and soundallow, so lifting the finger without
						// a drag plays dondon in ACTION_UP.
						if(mRenderer.doorposition < -80 && clearnow == 0) {
						    clearnow = 1;
						    Assets.clear.start();
							if(clearstage < stageNum){
								XMLManager.write_xml("conf", "clearstage", stageNum,this);
							}
							handler.postDelayed(nextstage, 1000);
						}
						else if(mRenderer.opendoor == 0){
							taphold = 1;
							soundallow = 1;
						}
					}
				}




				selectitem(x,y,4,mRenderer.item4,mRenderer.selectitem);
				selectitem(x,y,5,mRenderer.item5,mRenderer.selectitem);
				selectitem(x,y,6,mRenderer.item6,mRenderer.selectitem);


				break;

			case MotionEvent.ACTION_UP:
				Log.d("1toutch","アップ！");
				if(taphold==1 && soundallow == 1){
					Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
				}
				taphold = 0;
				// Clearing tapy marks the next two-finger drag as fresh, so its first move sets
				// the reference instead of jumping the door.
				tapy = 0;
			break;
			};


		} else {



int pointaId = event.getPointerId(0);
int pointbId = event.getPointerId(1);
int indexa = event.findPointerIndex(pointaId);
int indexb = event.findPointerIndex(pointbId);
float xa = (((event.getX(indexa) - Global.mOffsetX) / Global.mWidth) * 640);
float ya = (((event.getY(indexa) - Global.mOffsetY) / Global.mHeight) * 960);
float xb = (((event.getX(indexb) - Global.mOffsetX) / Global.mWidth) * 640);
float yb = (((event.getY(indexb) - Global.mOffsetY) / Global.mHeight) * 960);


				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// both fingers must be on the two door halves
					if((tap_check_fn(xa,ya,320,mRenderer.doorposition + 288,140,140)
							&& tap_check_fn(xb,yb,320,568 - mRenderer.doorposition,140,140))
					|| (tap_check_fn(xb,yb,320,mRenderer.doorposition + 288,140,140)
							&& tap_check_fn(xa,ya,320,568 - mRenderer.doorposition,140,140))){
						taphold = 2;
						Log.d("2toutch","両方扉に触ってるよ！");
					}
					else{
						taphold = 0;
					}

					if(taphold == 2){
						if(ya < yb){
							yb = ya;
						}
						if(tapy == 0){
							tapy = yb;
						}

						// A squared movement above 10 means more than about 3.2 units since the
						// previous move event. gaa plays only once per armed tap, because
						// soundallow is cleared here and is set again only by a new single-finger
						// tap on the door.
						if(soundallow == 1 && (yb-tapy)*(yb-tapy)>10){
							Assets.gaa.start();
							soundallow = 0;
						}

						// Example: doorposition -50, tapy 400 and yb 380 give -70, which moves the
						// half centres checked above from 238 and 618 to 218 and 638.
						mRenderer.doorposition = (mRenderer.doorposition + (yb - tapy));
						tapy = yb;

						if(mRenderer.doorposition <= -130){
							mRenderer.doorposition = -130;
						}
						else if(mRenderer.doorposition >= 0){
							mRenderer.doorposition = 0;
						}

					}
				}

		}
		return true;

	}

	private final Runnable nextstage = new Runnable() {
		public void run() {
			final Intent intent = new Intent(getApplication(), Stage14.class);
			startActivity(intent);
		    finish();
		}
	};
}
