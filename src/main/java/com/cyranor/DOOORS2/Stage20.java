/*
 * Runs a door puzzle stage whose door opens only when six cycling switches show the pattern
 * 2,1,2,0,2,1 and item 10 has been obtained. The Stage20R renderer holds all puzzle state, and
 * this activity updates it from touches mapped into a 640×960 layout. ACTION_DOWN handles the
 * door, the side panels, picking up item 10, the switches and entering stage_state 3. ACTION_UP
 * and ACTION_MOVE together count separate scrubbing strokes made with item 9. onCreate stores
 * item10 as 0, so item 10 has to be picked up again in this stage.
 */
package com.cyranor.DOOORS2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage20R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage20 extends StageBase {
	
	private Stage20R mRenderer;
    GLSurfaceView mGLSurfaceView;
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler();
    private int clearnow=0;
    private int stageNum=20;
    private int clearstage;
    
	@SuppressLint("HandlerLeak")
	final private Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(getApplication(),Stage21.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage=XMLManager.read_xml("conf","clearstage", this);
		mRenderer = new Stage20R(this); 
        GLSurfaceView view = new GLSurfaceView(this);
        view.setRenderer(mRenderer);
        setContentView(view);
		Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);
		XMLManager.write_xml("item","item4",1,this);
		XMLManager.write_xml("item","item6",1,this);
		XMLManager.write_xml("item","item8",1,this);
		XMLManager.write_xml("item","item9",1,this);
		XMLManager.write_xml("item","item10",0,this);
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
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		float x = 0, y = 0;
		if(mRenderer.loaded==1){
			x=(event.getX()-Global.mOffsetX)/Global.mWidth*640;
			y=(event.getY()-Global.mOffsetY)/Global.mHeight*960;
			}
		// Left x of each of the six switch hit boxes, indexed like sw_cnt, sw_state and sw_alpha.
		float[] sw_tap_x = {48,120,192,448,520,612};
	      
	     switch (event.getAction()){
	     	case MotionEvent.ACTION_DOWN:
	     		switch(mRenderer.stage_state){
	     			case 0:
	     				if((y>280)&&(y<=570)&&(x>240)&&(x<=400)){
	     					// The door opens only when every sw_cnt matches its required value and
	     					// item10 is non-zero. The clear branch below needs opendoor 1, so
	     					// clearing always takes a second tap.
	     					if((mRenderer.opendoor==0)&&(mRenderer.sw_cnt[0]==2)&&(mRenderer.sw_cnt[1]==1)&&(mRenderer.sw_cnt[2]==2)&&(mRenderer.sw_cnt[3]==0)&&(mRenderer.sw_cnt[4]==2)&&(mRenderer.sw_cnt[5]==1)&&(mRenderer.item10!=0)){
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
	     							Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
	     							}
	     					}
	     					
	     				// Selecting item 10 and tapping this spot moves to stage_state 1 and
	     				// replaces all panel and pickup handling for that tap.
	     				if(tap_check_fn(x, y, 320, 640, 200, 100)&&(mRenderer.selectitem==10)){
	     					Assets.sp.play(Assets.waterin, 1.0f, 1.0f, 0, 0, 1.0f);
	     					mRenderer.stage_state =1;
	     				}else{
	     					// opening a side panel skips the switches for this tap
	     					if(tap_check_fn(x, y, 80, 660, 160, 100)&&(mRenderer.left_open_state==0)){
	     						Assets.sp.play(Assets.tap_f, 1.0f, 1.0f, 0, 0, 1.0f);
	     						mRenderer.left_open_state =1;
	     						break;
	     						}
	     					if(tap_check_fn(x, y, 560, 660, 160, 100)&&(mRenderer.right_open_state==0)){
	     						Assets.sp.play(Assets.tap_f, 1.0f, 1.0f, 0, 0, 1.0f);
	     						mRenderer.right_open_state =1;
	     						break;
	     						}
	     					// Closing taps use their own, smaller hit boxes and need the panel to
	     					// be open. Opening and closing therefore cannot both happen in one
	     					// tap.
	     					if(tap_check_fn(x, y, 50, 540, 100, 120)&&(mRenderer.left_open_state==1)){
	     						Assets.sp.play(Assets.bosu, 1.0f, 1.0f, 0, 0, 1.0f);
	     						mRenderer.left_open_state =0;
	     						}
	     					if(tap_check_fn(x, y, 590, 540, 100, 120)&&(mRenderer.right_open_state==1)){
	     						Assets.sp.play(Assets.bosu, 1.0f, 1.0f, 0, 0, 1.0f);
	     						mRenderer.right_open_state =0;
	     						}else if(tap_check_fn(x, y, 590, 670, 100, 100)&&(mRenderer.item10==0)){
	     							mRenderer.item10=item_get_fn(10);
	     							}
	     				}
	     				for(int i=0;i<6;i++){
	     					// Switches respond only while the door is closed, so the pattern
	     					// cannot change after opening. A switch also responds only when its
	     					// sw_state is 0.
	     					if((tap_check_fn(x, y, sw_tap_x[i], 414, 72, 100))&&(mRenderer.opendoor==0)){
	     						if(mRenderer.sw_state[i]==0){
	     							mRenderer.sw_alpha[i]=1.0f;
	     							Assets.sp.play(Assets.powawa, 1.0f, 1.0f, 0, 0, 1.0f);
	     							// Each tap cycles the count 0 → 1 → 2 → 0; a switch at 2 wraps
	     							// back to 0, so reaching the next value from 2 takes three
	     							// taps.
	     							if(mRenderer.sw_cnt[i]<2){
	     								mRenderer.sw_cnt[i]+=1;
	     								}else{
	     									mRenderer.sw_cnt[i]=0;
	     									}
	     							}
	     						}
	     					}
	     				}
	     				// Tested after the inner switch, so it does not depend on case 0 being
	     				// reached or on its break.
	     				if((mRenderer.stage_state==2)&&tap_check_fn(x, y, 320, 130, 240, 100)){
	     					Assets.sp.play(Assets.waterin, 1.0f, 1.0f, 0, 0, 1.0f);
	     					mRenderer.stage_state =3;
	     					mRenderer.warterin_count=0;
	     				}
	     				selectitem(x, y, 4, mRenderer.item4,mRenderer.selectitem);
	     				selectitem(x, y, 6, mRenderer.item6,mRenderer.selectitem);
	     				selectitem(x, y, 8, mRenderer.item8,mRenderer.selectitem);
	     				selectitem(x, y, 9, mRenderer.item9,mRenderer.selectitem);
	     				selectitem(x, y, 10, mRenderer.item10,mRenderer.selectitem);
	     		break;
	     	case MotionEvent.ACTION_UP:
	     		// Lifting the finger re-arms the scrub check, so each stroke can count once.
	     		mRenderer.yogorehover=0;
	     		break;
	     	case MotionEvent.ACTION_MOVE:
	     		// With item 9 selected in stage_state 2, a drag over this area raises yogorestate
	     		// by one. yogorehover then blocks further counts until ACTION_UP, so getting from
	     		// 0 to 5 takes five separate strokes.
	     		if((mRenderer.stage_state==2)&&(mRenderer.selectitem==9)&&(tap_check_fn(x, y, 320, 360, 320, 100))&&(mRenderer.yogorehover==0)&&(mRenderer.yogorestate<5)){
	     			Assets.sp.play(Assets.burash, 1.0f, 1.0f, 0, 0, 1.0f);
	     			mRenderer.yogorehover=1;
	     			mRenderer.yogorestate+=1;
	     		}
	     		break;
	     	}
		return false;
		}
}
