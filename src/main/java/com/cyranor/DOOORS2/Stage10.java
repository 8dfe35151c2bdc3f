/*
 * Runs stage 10 as an activity. onCreate puts a Stage10R renderer into a GLSurfaceView and records
 * items 4 and 5 as held. onTouchEvent then reads and writes the renderer's public fields to drive
 * the puzzle. A press on the door followed by a drag must give eight short swipes in a fixed order
 * of directions, and each accepted swipe raises slide_door_state by one. Once it reaches 8, a
 * plain tap on the door clears the stage and posts nextstage, which opens Stage11 a second later;
 * onDestroy cancels that post if it has not run yet.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage10R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage10 extends StageBase 
{
    private final Handler handler = new Handler();
	GLSurfaceView mGLSurfaceView;
	private Stage10R mRenderer;
	/**
	 * Set to 1 on the first clearing tap, so later taps cannot replay the clear sound or post
	 * nextstage a second time.
	 */
	private int clearnow=0;
	private int clearstage;
    private int stageNum=10;
    /**
     * taphold, tapx/tapy and soundallow track one drag on the door. They are armed on ACTION_DOWN
     * and reset on ACTION_UP or when a swipe is accepted.
     */
    private int taphold=0;
    private float tapx,tapy;
    private int soundallow;
    

    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        clearstage=XMLManager.read_xml("conf","clearstage", this);
        mRenderer = new Stage10R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);
        XMLManager.write_xml("item","item4",1,this);
        XMLManager.write_xml("item","item5",1,this);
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
	public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		
		float x=0;
		float y=0;
		// Until the renderer reports loaded, x and y stay 0. After that the touch is scaled into a
		// 640x960 space: with offset 0 and mWidth 1080, a touch at 540 px gives x = 540/1080*640 =
		// 320.
		if(mRenderer.loaded==1){
			//スマホ画面とopenGeESの座標合わせ
			x= ((event.getX()-Global.mOffsetX)/Global.mWidth)*640.0f;
			y= ((event.getY()-Global.mOffsetY)/Global.mHeight)*960.0f;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			if(mRenderer.stage_state==0){

				// The door clears only when all eight swipes are done and no slide animation is
				// running. Otherwise a door press just starts drag tracking in the branch below.
				if(tap_check_fn(x,y,320,427,140.0f,280.0f)&&mRenderer.slide_door_animated==0&&mRenderer.slide_door_state==8){
					//クリア
					if(clearnow==0){
						clearnow=1;
						Assets.clear.start();
						// Writes only when this stage is higher than the saved value, so replaying
						// an earlier stage never lowers clearstage.
						if(clearstage<stageNum)XMLManager.write_xml("conf", "clearstage", stageNum, this);
						handler.postDelayed(nextstage, 1000);
					}
				}
				else if(tap_check_fn(x,y,320,427,140.0f,280.0f)){
					taphold=1;
					tapx=x;
					tapy=y;
					soundallow=1;
				}
				
				
				if(tap_check_fn(x,y,600.0f,470.0f,80.0f,120.0f)){
					Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
					mRenderer.stage_state=1;
				}
			}
			else if(mRenderer.stage_state==1){
				if(tap_check_fn(x,y,320,670,200.0f,100.0f)){
					Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
					mRenderer.stage_state=0;
				}
				
				
			}
			
			// Item slots are checked on every press, whatever stage_state is.
			selectitem(x, y, 4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x, y, 5,mRenderer.item5,mRenderer.selectitem);
			
			break;
			
		case MotionEvent.ACTION_UP:
			if(mRenderer.stage_state==0){
				// If soundallow is still 1, the press ended without an accepted swipe, so the
				// dondon sound is played instead.
				if(taphold==1&&soundallow==1){
					Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
				}
				soundallow=0;
				taphold=0;
				tapx=0;
				tapy=0;
				}
			
			break;
		case MotionEvent.ACTION_MOVE:
			if(mRenderer.stage_state==0){
				if(mRenderer.slide_door_animated==0){
					switch(mRenderer.slide_door_state){
					case 0:
						// Deltas are measured from the previous move event, not from the press,
						// because tapx/tapy are updated at the end of every move. Case 0 needs dx²
						// > 20, dx < 10 and a horizontal delta larger than the vertical one.
						// Moving from x=300 to 294 with dy=2 gives 36 > 20, -6 < 10 and 36 > 4, so
						// the state advances.
						if(soundallow==1&&(float)(x-tapx)*(x-tapx)>20&&(x-tapx)<10&&(float)((x-tapx)*(x-tapx))>(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							// Clearing soundallow allows at most one step per press, so the next
							// step needs a new ACTION_DOWN on the door.
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 1:
						// Cases 1, 4 and 5 test vertical moves, needing dy < 10 first and then dy
						// > 10. Cases 2–3 need dx > 10 and cases 6–7 need dx < 10, which fixes the
						// eight-step order.
						if(soundallow==1&&(float)(y-tapy)*(y-tapy)>20&&(y-tapy)<10&&(float)((x-tapx)*(x-tapx))<(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 2:
						if(soundallow==1&&(float)(x-tapx)*(x-tapx)>20&&(x-tapx)>10&&(float)((x-tapx)*(x-tapx))>(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 3:
						if(soundallow==1&&(float)(x-tapx)*(x-tapx)>20&&(x-tapx)>10&&(float)((x-tapx)*(x-tapx))>(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 4:
						if(soundallow==1&&(float)(y-tapy)*(y-tapy)>20&&(y-tapy)>10&&(float)((x-tapx)*(x-tapx))<(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 5:
						if(soundallow==1&&(float)(y-tapy)*(y-tapy)>20&&(y-tapy)>10&&(float)((x-tapx)*(x-tapx))<(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 6:
						if(soundallow==1&&(float)(x-tapx)*(x-tapx)>20&&(x-tapx)<10&&(float)((x-tapx)*(x-tapx))>(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					case 7:
						if(soundallow==1&&(float)(x-tapx)*(x-tapx)>20&&(x-tapx)<10&&(float)((x-tapx)*(x-tapx))>(float)((y-tapy)*(y-tapy))){
							Assets.gaa.start();
							mRenderer.slide_door_state++;
							soundallow=0;
							taphold=0;
							tapx=0;
							tapy=0;
						}
						break;
					default:
						break;
					}
				}
				tapx=x;
				tapy=y;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Posted with a 1000 ms delay so the clear sound starts before Stage11 opens. Calling finish
	 * ends this activity.
	 */
	private final Runnable nextstage = new Runnable() {
        public void run() {
        	
        	Intent intent = new Intent(getApplication(), Stage11.class);
			startActivity(intent);
			Stage10.this.finish();
        }
    };



	

}
