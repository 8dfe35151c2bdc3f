/*
 * Runs stage 11. onCreate sets up a Stage11R renderer in a GLSurfaceView, marks items 4 and 5 as
 * held and resets item 6, and onTouchEvent drives the puzzle through the renderer's fields. A
 * switch at the left is dragged vertically between y 264 and 588, and each arrival at the opposite
 * end raises sw_up_down_cnt. After twelve such arrivals, item 6 can be picked up. With item 6
 * selected, a tap below the door sets fire_state; after that one door tap opens the door and
 * another clears the stage, posting nextstage to open Stage12.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage11R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage11 extends StageBase 
{
private final Handler handler = new Handler();
	GLSurfaceView mGLSurfaceView;
	private Stage11R mRenderer;
	private int clearnow=0;
	private int clearstage;
    private int stageNum=11;
    private int soundallow;
    private int taphold=0;
    /**
     * Y of the last touch on the switch; each move shifts obj_position by the change since then.
     */
    private float tapy;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        clearstage=XMLManager.read_xml("conf","clearstage", this);
        mRenderer = new Stage11R(this);
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        glSurfaceView.setRenderer(mRenderer);
        setContentView(glSurfaceView);
        Addisplay();
        Analytics(stageNum);
        Soundck.soundcheck(stageNum, this);
        XMLManager.write_xml("item","item4",1,this);
        XMLManager.write_xml("item","item5",1,this);
        XMLManager.write_xml("item","item6",0,this);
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
		if(mRenderer.loaded==1){
			//スマホ画面とopenGeESの座標合わせ
			x= ((event.getX()-Global.mOffsetX)/Global.mWidth)*640.0f;
			y= ((event.getY()-Global.mOffsetY)/Global.mHeight)*960.0f;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Setting fire_state takes priority: when this branch fires, the same press is not
			// also treated as a door tap.
			if(tap_check_fn(x,y,320,560,280,100.0f)&&mRenderer.selectitem==6&&mRenderer.fire_state==0){
				mRenderer.fire_state=1;
				Assets.bou.start();
			}
			else if(y>280&&y<=570&&x>240&&x<=400){
				// Door taps step through opendoor. At 0 with fire_state 1 it becomes 1, at 1 the
				// stage clears, and at 0 without fire_state only the dondon sound plays.
				if(mRenderer.opendoor==0&&mRenderer.fire_state==1){
					//カキーン
					mRenderer.opendoor=1;
					Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
					mRenderer.opendoor=1;
				}
				else if(mRenderer.opendoor==1&&clearnow==0){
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
			//強制起動スイッチ
			if(tap_check_fn(x,y,68,mRenderer.obj_position,120,120)){
				taphold=1;
				tapy=y;
				soundallow=1;
			}
			// Pickup needs twelve counted switch ends. Until then, or once item 6 is held, a tap
			// in the wider rectangle only plays a sound.
			if(tap_check_fn(x,y,508,604,160.0f,140.0f)&&mRenderer.sw_up_down_cnt>11&&mRenderer.item6==0){
			 mRenderer.item6=item_get_fn(6);
			}
			else if(tap_check_fn(x,y,508,604,200.0f,180.0f)){
				Assets.sp.play(Assets.garasukon, 1, 1, 0, 0, 1);
			}
			
			selectitem(x, y, 4,mRenderer.item4,mRenderer.selectitem);
			selectitem(x, y, 5,mRenderer.item5,mRenderer.selectitem);
			selectitem(x, y, 6,mRenderer.item6,mRenderer.selectitem);
			
			break;
			
		case MotionEvent.ACTION_UP:
			
			soundallow=0;
			taphold=0;
			tapy=0;

			
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(taphold==1){
				if(soundallow==1&&(float)(y-tapy)*(y-tapy)>20){
					Assets.gaa.start();
					soundallow=0;
				}
				// For example, with obj_position 500 and tapy 400, a move to y 380 gives 480.
				mRenderer.obj_position=mRenderer.obj_position+(y-tapy);
				tapy=y;
				// Clamping to 264..588 also detects that an end was reached. sw_up_down_state
				// alternates, so only reaching the opposite end counts, and the count stops at 12.
				if(mRenderer.obj_position<264){
					mRenderer.obj_position=264;
					if(mRenderer.sw_up_down_state==0){
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						mRenderer.sw_up_down_state=1;
						if(mRenderer.sw_up_down_cnt<12){
							mRenderer.sw_up_down_cnt++;
							mRenderer.fake_down=0;
						}
						else mRenderer.fake_down=0;
						
					}
				}
				else if(mRenderer.obj_position>588){
					mRenderer.obj_position=588;
					if(mRenderer.sw_up_down_state==1){
						Assets.sp.play(Assets.puni, 1, 1, 0, 0, 1);
						mRenderer.sw_up_down_state=0;
						if(mRenderer.sw_up_down_cnt<12)mRenderer.sw_up_down_cnt++;
						else mRenderer.fake_down=0;
					}
				}
			}
			// Re-arms the drag and its sound whenever the finger is over the switch at its new
			// position, so a move that enters the switch also starts a drag.
			if(tap_check_fn(x,y,68,mRenderer.obj_position,120,120)){
				taphold=1;
				tapy=y;
				soundallow=1;
			}
			
			break;
		}
		return false;
	}
	
	private final Runnable nextstage = new Runnable() {
        public void run() {
			Intent intent = new Intent(getApplication(), Stage12.class);
			startActivity(intent);
			Stage11.this.finish();
        }
    };

}
