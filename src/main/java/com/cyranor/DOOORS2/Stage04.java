/*
 * Runs the fourth stage as three views chosen by the renderer's stage_state: 0 is the door with
 * two drawer hotspots, 1 the left drawer and 2 the right drawer. The right drawer yields item4.
 * With item4 selected, the left drawer sets neji_left and neji_right, then cover_state, then
 * left_switch_state, and that last flag is what lets the door unlock in view 0. onTouchEvent
 * handles only ACTION_DOWN, and a clear saves progress and posts the delayed move to Stage05.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage04R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage04 extends StageBase {

	private final Handler handler = new Handler();
	private int clearnow = 0;
	private int stageNum = 4;
	GLSurfaceView mGLSurfaceView;
	private Stage04R mRenderer;
	private int clearstage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Read once here; a clear writes stageNum only if it is higher, so stored progress is not
	    // lowered.
	    clearstage = XMLManager.read_xml("conf","clearstage",this);
	    mRenderer = new Stage04R(this);
	    GLSurfaceView view = new GLSurfaceView(this);
	    view.setRenderer(mRenderer);
	    setContentView(view);
	    Addisplay();
	    Analytics(stageNum);
	    //サウンドチェック
		Soundck.soundcheck(stageNum, this);
    	//アイテム初期化
    	XMLManager.write_xml("item", "item4", 0, this);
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
		
	       float moveX = 0;
	       float moveY = 0; 
	       
	       if(mRenderer.loaded == 1){
	    	   moveX = (event.getX()-Global.mOffsetX)/(Global.mWidth)*640;
	    	   moveY = (event.getY()-Global.mOffsetY)/(Global.mHeight)*960;
	       }
		   switch (event.getAction()) {
   	       //画面に触れた時
   	       case MotionEvent.ACTION_DOWN:
   	    	   // stage_state is read once per press, so a tap that changes it takes effect only
   	    	   // from the next press.
   	    	   switch(mRenderer.stage_state){
	            case 0:
   	    	   
		        	   if(moveY>280&&moveY<=570&&moveX>240&&moveX<=400){
		        		   // One tap unlocks once left_switch_state is 1 and the next tap clears;
		        		   // with the switch off, the tap only knocks.
		        		   if(mRenderer.opendoor == 0&&mRenderer.left_switch_state == 1){
		        		   mRenderer.opendoor = 1;
			        	   Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
			        	   mRenderer.opendoor = 1;//鍵開きパターン
		        	   }else if(mRenderer.opendoor == 1 && clearnow == 0){
		        		   clearnow = 1;
		        		   Assets.clear.start();
		        		   if(clearstage < stageNum)
		        		   XMLManager.write_xml("conf", "clearstage", stageNum, this); 
		        		   handler.postDelayed(nextstage, 1000);
		        	   }else if (mRenderer.opendoor == 0){
		        		   Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1); 
		        	   }
		           }
		           
		           // The two drawer hotspots (x 60..180 and 460..580, y 330..450) lie outside the
		           // door area, so one tap never both opens a view and hits the door.
		           if(moveY>330&&moveY<=450&&moveX>60&&moveX<=180){
		        	   Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
		        	   mRenderer.stage_state = 1;
		           }
		           
		           if(moveY>330&&moveY<=450&&moveX>460&&moveX<=580){
		        	   Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
		        	   mRenderer.stage_state = 2;
		           }
		           break;
   	    	   case 1://左の引き出しの場合
			        	   // Tapping the drawer front opens it, and the else-if means the opening
			        	   // tap cannot also work a screw.
			        	   if(moveY>190&&moveY<=300&&moveX>170&&moveX<=510 && mRenderer.left_open_state == 0){
			        		   mRenderer.left_open_state = 1;
			        		   Assets.sp.play(Assets.bosu, 1, 1, 0, 0, 1);
				           }else if(mRenderer.left_open_state == 1){
				        	   // Each screw needs item4 selected and is set only once;
				        	   // tap_check_fn tests the tap against the given centre and sizes.
				        	   if(tap_check_fn(moveX, moveY, 214, 360, 100,100) == true&& mRenderer.neji_left == 0&& mRenderer.selectitem == 4){
				        		   mRenderer.neji_left = 1;
				        		   Assets.sp.play(Assets.neji, 1, 1, 0, 0, 1);
				        	   }else if(tap_check_fn(moveX, moveY, 426, 360, 100,100) == true && mRenderer.neji_right == 0&& mRenderer.selectitem == 4){
				        		   mRenderer.neji_right = 1;
				        		   Assets.sp.play(Assets.neji, 1, 1, 0, 0, 1);
				        	   }else if(mRenderer.neji_left == 1 && mRenderer.neji_right == 1 && tap_check_fn(moveX, moveY, 320, 360, 260,220)==true && mRenderer.cover_state == 0){
				        		   mRenderer.cover_state = 1;
				        		   Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
				        	   }else if(tap_check_fn(moveX, moveY, 320, 360, 100,100) == true && mRenderer.cover_state == 1 && mRenderer.left_switch_state == 0){
				        		   mRenderer.left_switch_state = 1;
				        		   Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
				        	   }
			        	   }
			        	   
			        	   // The back button returns to view 0 and closes this drawer, while the
			        	   // screws, cover and switch keep their state for the next visit.
			        	   if(moveY>620&&moveY<=720&&moveX>220&&moveX<=420){
			        		   Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
			        		   mRenderer.stage_state = 0;
			        		   mRenderer.left_open_state = 0;
				           }
			        	   
   	    		   break;
   	    	   case 2://右の引き出しの場合
			        	   if(moveY>190&&moveY<=300&&moveX>170&&moveX<=510 && mRenderer.right_open_state == 0){
			        		   mRenderer.right_open_state = 1;
			        		   Assets.sp.play(Assets.bosu, 1, 1, 0, 0, 1);
				           }else{
				        	   if(mRenderer.right_open_state == 1){
				        		   // item4 is taken only while it is still 0, so repeat taps do
				        		   // not call item_get_fn again.
				        		   if(tap_check_fn(moveX, moveY, 342, 384, 140,140) == true && mRenderer.item4 == 0){
				        			   mRenderer.item4 = item_get_fn(4);
				        		   }
				        		   
				        	   }
				           }
			        	   
			        	   if(moveY>620&&moveY<=720&&moveX>220&&moveX<=420){
			        		   Assets.sp.play(Assets.sentaku, 1, 1, 0, 0, 1);
			        		   mRenderer.stage_state = 0;
			        		   mRenderer.right_open_state = 0;
				           }
		        	   break;
   	    	   default:break;
   	    	   	}
   	    	   
   	    	   // Runs for every press in every view, after the view handling.
   	    	   selectitem(moveX,moveY,4,mRenderer.item4,mRenderer.selectitem);
   	           break;
	       default:
	    	   break;
		   } 
				
		return false;
	}
	
	    /**
	     * Launches Stage05 one second after the clear and finishes this activity; onDestroy
	     * removes it if it is still pending.
	     */
	    private final Runnable nextstage = new Runnable() {
	        public void run() {
	            //ステージ5へ移行
	            Intent intent = new Intent(getApplication(), Stage05.class);
	            startActivity(intent);
	    		finish();
	        }
	       
	    };

}
