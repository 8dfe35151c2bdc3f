/*
 * Runs the third stage, where the door is a panel dragged sideways rather than unlocked.
 * onTouchEvent keeps a small drag state in taphold, tapx and soundallow. A press on the door
 * starts a hold, and each move shifts the renderer's doorposition by the finger's horizontal
 * change, clamped to 210..320. A release without a drag knocks while the door is still closed.
 * Tapping the uncovered part of the door once doorposition is 230 or less clears the stage and
 * posts a delayed switch to Stage04.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage03R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage03 extends StageBase {

	/**
	 * Logical x of the last handled touch during a hold; each move adds only the change since this
	 * value, then updates it.
	 */
	private float tapx;
	private int taphold = 0;
	/**
	 * 1 while the current hold may still play a sound. The slide sound or the release clears it,
	 * so one gesture plays either the slide or the knock, not both.
	 */
	private int soundallow;
	private int stageNum = 3;
	private final Handler handler = new Handler();
	private int clearnow = 0;
	GLSurfaceView mGLSurfaceView;
	private Stage03R mRenderer;
	private int clearstage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    clearstage = XMLManager.read_xml("conf","clearstage",this);
	    mRenderer = new Stage03R(this);
	    GLSurfaceView view = new GLSurfaceView(this);
	    view.setRenderer(mRenderer);
	    setContentView(view);
	    Addisplay();
	    Analytics(stageNum);
	    //サウンドチェック
		Soundck.soundcheck(stageNum, this);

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
   	    	   //ドアを押したら
    	       if(moveY>280&&moveY<=570&&moveX>240&&moveX<=400){
    	    		   taphold = 1;
    	    		   tapx = moveX;
    	    		   soundallow = 1;
    	    		   
    	    		   //（クリック位置がドアを開いていない位置&&クリック位置がドア&&クリック位置がスライドしたドアの上&&クリアしていなかったら）
    	    		   if(mRenderer.doorposition <= 230 && moveY>280&&moveY<=570&&moveX>240-mRenderer.doorposition+240&&moveX<=400 && clearnow == 0 ){
    	            		   clearnow = 1;
    	            		   Assets.clear.start();
    	            		   if(clearstage < stageNum)
    	            		   XMLManager.write_xml("conf", "clearstage", stageNum, this); 
    	            		   handler.postDelayed(nextstage, 1000);
    	               	   }
   	       		}
	       		break;
   	       //画面から離れた時
   	       case MotionEvent.ACTION_UP:
   	    	   //ドアが開いていなければドンドンと鳴る 
   	    	   if(taphold == 1&&soundallow == 1&&!(mRenderer.doorposition <= 230)){
   	    		   Assets.sp.play(Assets.dondon, 1, 1, 0, 0, 1);
   	    	   }
   	    	   soundallow = 0;
   	    	   taphold = 0;
   	    	   tapx = 0;
	       		break;
	       //画面を触っているときと移動しているとき
   	       case MotionEvent.ACTION_MOVE:
   	    	   if(taphold == 1){
   	    		   //タッチ座標をタップしたx座標を比較してスライドしたドアのx座標を算出
   	    		   if(soundallow == 1 && ((moveX-tapx)*(moveX-tapx)) > 10){
   	    			   Assets.gaa.start();
   	    			   soundallow = 0;
   	    		   }
   	    		   // Example: with doorposition 230, a finger moving from x 300 to 270 gives 200,
   	    		   // which is then clamped to 210.
   	    		   mRenderer.doorposition += moveX-tapx;
   	    		   tapx = moveX;    		   
   	    		   if(mRenderer.doorposition <= 210){
   	    			   mRenderer.doorposition = 210;
   	    		   }else if(mRenderer.doorposition >= 320){
   	    			   mRenderer.doorposition = 320;
   	    		   }
   	    	   }
   	    	   
   	    	   // A drag that starts off the door can still take hold, without a fresh press, once
   	    	   // tap_check_fn accepts the point for the door at doorposition.
   	    	   if(taphold == 0 && tap_check_fn(moveX,moveY,mRenderer.doorposition,322,140,280)){
   	    		   taphold = 1;
   	    		   tapx = moveX;
   	    		   soundallow = 1;    		   
	    	   }
	       		break;
	       default:
	    	   break;
		   } 
				
		return false;
	}
    /**
     * Posted once by the clear branch; launches Stage04 and finishes this activity.
     */
    private final Runnable nextstage = new Runnable() {
        public void run() {
            //ステージ4へ移行
            Intent intent = new Intent(getApplication(), Stage04.class);
            startActivity(intent);
    		finish();
        }
       
    };

}
