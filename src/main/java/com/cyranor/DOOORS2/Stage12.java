/*
 * Runs stage 12. onCreate sets up a Stage12R renderer in a GLSurfaceView and records items 4, 5
 * and 6 as held. onTouchEvent reacts only to ACTION_DOWN and drives the puzzle through the
 * renderer's fields. In stage_state 0 the door is shown, and a tap at the right switches to
 * stage_state 1, where a panel is opened and three buttons pass their index to sw_tap. Door taps
 * move opendoor from 1 to 2 and then clear the stage, posting nextstage to open Stage13.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage12R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage12 extends StageBase 
{
private final Handler handler = new Handler();
	GLSurfaceView mGLSurfaceView;
	private Stage12R mRenderer;
	private int clearnow=0;
	private int clearstage;
    private int stageNum=12;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        clearstage=XMLManager.read_xml("conf","clearstage", this);
        mRenderer = new Stage12R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);
        XMLManager.write_xml("item","item4",1,this);
        XMLManager.write_xml("item","item5",1,this);
        XMLManager.write_xml("item","item6",1,this);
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
		// Touches before loading land at (0,0); after that they are scaled into the 640x960 space
		// used by every hit test below.
		if(mRenderer.loaded==1){
			//スマホ画面とopenGeESの座標合わせ
			x= ((event.getX()-Global.mOffsetX)/Global.mWidth)*640.0f;
			y= ((event.getY()-Global.mOffsetY)/Global.mHeight)*960.0f;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			switch(mRenderer.stage_state){
			case 0:
				if(y>280&&y<=570&&x>240&&x<=400){
					// opendoor must already be 1 before a door tap here does anything. This tap
					// makes it 2, and the next one clears the stage.
					if(mRenderer.opendoor==1){
						//カキーン
						mRenderer.opendoor=2;
						Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					}
					else if(mRenderer.opendoor==2&&clearnow==0){
						//クリア
						clearnow=1;
						Assets.clear.start();
						if(clearstage<stageNum)XMLManager.write_xml("conf", "clearstage", stageNum, this);
						handler.postDelayed(nextstage, 1000);
					}
					else if(mRenderer.opendoor==0){
						Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
					}
				}
				if(tap_check_fn(x,y,520,428,200.0f,200.0f)){
					Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
					mRenderer.stage_state=1;
				}
			break;
			case 1:
				// Opening the panel and pressing a button are exclusive within one press, so the
				// tap that opens the panel never also hits a button.
				if(tap_check_fn(x,y,320,300,240,240)&&mRenderer.right_open_state==0){
					Assets.sp.play(Assets.gattann, 1, 1, 0, 0, 1);	
					mRenderer.right_open_state=1;
				}
				else if(mRenderer.right_open_state==1&&mRenderer.opendoor!=2){
					// The three buttons sit 110 apart at x 210, 320 and 430, and each passes its
					// index to sw_tap.
					if(tap_check_fn(x,y,210,360,100,100)){
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						mRenderer.sw_tap(0);	
					}
					if(tap_check_fn(x,y,320,360,100,100)){
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						mRenderer.sw_tap(1);	
					}
					if(tap_check_fn(x,y,430,360,100,100)){
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						mRenderer.sw_tap(2);	
					}
				}
				//戻る
				if(y>620&&y<=720&&x>220&&x<=420){
					Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
					mRenderer.stage_state=0;
					// Leaving resets right_open_state, so the panel must be opened again on the
					// next visit.
					mRenderer.right_open_state=0;
				}
				break;
			default:
				break;
			}
			// Item slots are checked on every press in either state.
			selectitem(x, y, 4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x, y, 5,mRenderer.item5,mRenderer.selectitem);
			selectitem(x, y, 6,mRenderer.item6,mRenderer.selectitem);
			
			break;
			
		}
		return false;
	}
	
	/**
	 * Starts Stage13 and ends this activity; onDestroy removes this runnable if it is still
	 * pending.
	 */
	private final Runnable nextstage = new Runnable() {
        public void run() {
			Intent intent = new Intent(getApplication(), Stage13.class);
			startActivity(intent);
			Stage12.this.finish();
        }
    };

}
