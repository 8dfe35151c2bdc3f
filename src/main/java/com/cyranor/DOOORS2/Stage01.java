/*
 * Runs stage 1. onCreate builds the GL view and resets the saved key to not held, and onTouchEvent
 * maps each touch-down into the 640x960 space to drive the door, the key and the item bar. Touches
 * set the renderer's fields opendoor, selectitem and item1, and clearing posts nextstage, which
 * opens stage 2 one second later.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage01R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

/**
 * Stage 1: the key (item1) lies by the door. Tapping the door with it selected unlocks it, and a
 * second door tap clears the stage.
 */
public class Stage01 extends StageBase {

	//タッチ検出の最大数
	static final int MULTI_TOUCH_MAX = 5;
	private final Handler handler = new Handler();
	/**
	 * Set to 1 by the tap that clears, so further taps neither replay the clear sound nor post
	 * nextstage again.
	 */
	private int clearnow = 0;
	private float[] x = new float[10];//x_pos
	private float[] y = new float[10];//y_pos
	private int stageNum = 1;
	private Stage01R mRenderer;
	private int clearstage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The highest stage saved as cleared; clearing writes stageNum only when it is larger.
	    clearstage = XMLManager.read_xml("conf","clearstage",this);
	    mRenderer = new Stage01R(this);
	    GLSurfaceView view = new GLSurfaceView(this);
	    view.setRenderer(mRenderer);
	    setContentView(view);
	    Addisplay();
	    Analytics(stageNum);
	    //サウンドチェック
		Soundck.soundcheck(stageNum, this);
		//アイテム初期化
    	XMLManager.write_xml("item", "item1", 0, this);

	}

	@Override
	public void onDestroy() {
		// Drops a pending nextstage so that it cannot start stage 2 after this screen is gone.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int pointercount = event.getPointerCount();

		   for (int i = 0; i < pointercount; i++) {
		       if (MULTI_TOUCH_MAX > i && mRenderer.loaded == 1) {
		    	   // Maps screen pixels into the 640x960 area. With mOffsetX 0 and mWidth 320, a
		    	   // touch at 160 gives (160-0)/320*640 = 320.
		    	   x[i] = (event.getX(i)-Global.mOffsetX)/(Global.mWidth)*640;
		    	   y[i] = (event.getY(i)-Global.mOffsetY)/(Global.mHeight)*960;
		       }

		       // Only the first finger's down acts; a move, a lift or ACTION_POINTER_DOWN masks to
		       // another value.
		       if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
		           //ドアを押したら
		           if(y[i]>280&&y[i]<=570&&x[i]>240&&x[i]<=400){
		        	   // One tap does one thing in this chain: the unlocking tap does not also
		        	   // clear, so a second tap on the open door is needed.
		        	   if(mRenderer.opendoor == 0&&mRenderer.selectitem == 1){
			        	   Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
			        	   mRenderer.opendoor = 1;//鍵開きパターン
			        	   item_end(1);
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
		           //鍵の取得（取得時はアイテム選択を行わない）
		           if(tap_check_fn(x[i], y[i], 590, 670, 100, 100) && mRenderer.item1 == 0){
		        	   // Picking up the key uses the whole tap, so it is not also read as an
		        	   // item-bar selection.
		        	   mRenderer.item1 = item_get_fn(1);
		        	   mRenderer.itemfirst = 1;
		           }else{
		        	   selectitem(x[i],y[i],1,mRenderer.item1,mRenderer.selectitem);
		           }
		       }
		   }

		return false;
	}
    private final Runnable nextstage = new Runnable() {
        public void run() {
            //ステージ2へ移行
            Intent intent = new Intent(getApplication(), Stage02.class);
            startActivity(intent);
    		finish();
        }
       
    };

}
