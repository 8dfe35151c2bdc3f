/*
 * Runs one door puzzle stage as a full-screen OpenGL view whose state lives in the Stage19R
 * renderer, which this activity reads and changes from touch input. onCreate loads the saved clear
 * progress, attaches the renderer and stores item flags, and then every ACTION_DOWN is mapped into
 * a 640×960 layout. The taps drive stage_state between a main view (0) and two sub-views (1, 2).
 * Using item 5 in view 1 unlocks the door, a door tap opens it, and a second door tap clears the
 * stage and queues nextstage.
 */
package com.cyranor.DOOORS2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage19R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage19 extends StageBase {
	
	private Stage19R mRenderer;
    GLSurfaceView mGLSurfaceView;
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler();
    /**
     * Becomes 1 on the first clearing tap, so later door taps cannot replay the clear sound,
     * rewrite progress or post nextstage twice.
     */
    private int clearnow=0;
    private int stageNum=19;
    /**
     * Highest cleared stage read in onCreate; progress is only written when this stage is beyond
     * it, so replaying an earlier stage never lowers it.
     */
    private int clearstage;
    
	@SuppressLint("HandlerLeak")
	final private Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(getApplication(),Stage20.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage=XMLManager.read_xml("conf","clearstage", this);
		mRenderer = new Stage19R(this); 
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);
		XMLManager.write_xml("item","item4",1,this);
		XMLManager.write_xml("item","item5",1,this);
		XMLManager.write_xml("item","item6",1,this);
		XMLManager.write_xml("item","item8",1,this);
		XMLManager.write_xml("item","item9",1,this);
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
		// Drops a still-pending nextstage so a destroyed stage cannot launch Stage20 afterwards.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		float x = 0, y = 0;
		// Until the renderer reports loaded, x and y stay 0, which fails every x > 240 door test.
		// Otherwise screen pixels are scaled into the 640×960 layout; a touch at mOffsetX +
		// mWidth/2 gives x = 320.
		if(mRenderer.loaded==1){
			x=(event.getX()-Global.mOffsetX)/Global.mWidth*640;
			y=(event.getY()-Global.mOffsetY)/Global.mHeight*960;
			}
	      
	     switch (event.getAction()){
	     	case MotionEvent.ACTION_DOWN:
	     		switch(mRenderer.stage_state){
	   			case 0:
	   				// The door area is 240 < x ≤ 400, 280 < y ≤ 570. Its three branches form a
	   				// sequence: first open the door (only after lock_open_state is 1), then clear
	   				// on the next tap.
	   				if((y>280)&&(y<=570)&&(x>240)&&(x<=400)){
	   					if((mRenderer.opendoor==0)&&(mRenderer.lock_open_state==1)){
	   						mRenderer.opendoor=1;
	   						Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
	   						mRenderer.opendoor=1;
	   						}else if((mRenderer.opendoor==1)&&(clearnow==0)){
	   							clearnow=1;
	   							Assets.clear.start();
	   							if(clearstage<stageNum){
	   								XMLManager.write_xml("conf","clearstage",stageNum, this);
	   							}
	   							handler.postDelayed(nextstage, 1000);
	   						}else if((mRenderer.opendoor==0)){
	   							Assets.sp.play(Assets.bou_sp, 1.0f, 1.0f, 0, 0, 1.0f);
	   							mRenderer.fire_end_count=0;
	   							}
	   					}
       				if(tap_check_fn(x, y, 100, 430, 200, 420)){
       					Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
       					mRenderer.stage_state =1;
       					}
       				if(tap_check_fn(x, y, 540, 430, 200, 420)){
       					Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
       					mRenderer.stage_state =2;
       					}
	   				break;
	   			case 1:
	   				if(tap_check_fn(x, y, 540, 430, 200, 420)){
       					// Only with item 5 selected; setting lock_open_state here is the
       					// precondition for the door branch in view 0, and item_end(5) ends the
       					// item.
       					if(mRenderer.selectitem==5){
       						Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
       						mRenderer.lock_open_state=1;
           					item_end(5);
           					}
      					}
       				
       				// The same bottom band (220 < x ≤ 420, 620 < y ≤ 720) returns to view 0 from
       				// either sub-view.
       				if((y>620)&&(y<=720)&&(x>220)&&(x<=420)){
       					Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
       					mRenderer.stage_state =0;
       					}
	   				break;
	   			case 2:
	   				if((y>620)&&(y<=720)&&(x>220)&&(x<=420)){
	   					Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
	   					mRenderer.stage_state =0;
	   					}
	   				break;
	   			}
	       		// Runs on every ACTION_DOWN, whatever stage_state is, so the item bar answers in
	       		// all views.
	       		selectitem(x, y, 4, mRenderer.item4,mRenderer.selectitem);
	       		selectitem(x, y, 5, mRenderer.item5,mRenderer.selectitem);
	       		selectitem(x, y, 6, mRenderer.item6,mRenderer.selectitem);
	       		selectitem(x, y, 8, mRenderer.item8,mRenderer.selectitem);
	       		selectitem(x, y, 9, mRenderer.item9,mRenderer.selectitem);
	     		break;
	     }
		return false;
		}
}
