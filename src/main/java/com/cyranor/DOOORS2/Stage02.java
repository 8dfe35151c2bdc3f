/*
 * Runs the second door puzzle, in which the door unlocks only when the two collectable items sit
 * on green boxes 4 and 6, in either order. onCreate builds the Stage02R renderer behind a
 * GLSurfaceView and zeroes the saved item2 and item3 entries. onTouchEvent maps each press into a
 * 640x960 logical space, then changes the renderer's public fields (opendoor, item2/item3, their
 * set positions). Clearing the stage saves progress and posts nextstage, which opens Stage03 a
 * second later; onDestroy removes that posted callback.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage02R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage02 extends StageBase {

	//タッチ検出の最大数
	static final int MULTI_TOUCH_MAX = 5;
	/**
	 * Posts the delayed nextstage transition on the thread that created the activity; onDestroy
	 * cancels it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set to 1 once the clear sequence starts, so further door taps cannot replay the clear sound
	 * or post a second transition.
	 */
	private int clearnow = 0;
	/**
	 * Per-pointer logical coordinates; only indices below MULTI_TOUCH_MAX are ever written, and
	 * the old values are kept while the renderer is not loaded.
	 */
	private float[] x = new float[10];//x_pos
	private float[] y = new float[10];//y_pos
	//アイテムがセットできる緑ボタンのx座標
	private static float[] greenbox_pos_X = {0,120,120,120,120,520,520,520,520};
	//アイテムがセットできる緑ボタンのy座標
	private static float[] greenbox_pos_Y = {0,278,354,430,506,278,354,430,506};
	private int stageNum = 2;
	GLSurfaceView mGLSurfaceView;
	private Stage02R mRenderer;
	/**
	 * Highest cleared stage, read once in onCreate; it is compared with stageNum so this class
	 * only ever raises the saved progress.
	 */
	private int clearstage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    clearstage = XMLManager.read_xml("conf","clearstage",this);
	    mRenderer = new Stage02R(this);
	    GLSurfaceView view = new GLSurfaceView(this);
	    view.setRenderer(mRenderer);
	    setContentView(view);
	    Addisplay();
	    Analytics(stageNum);
	    //サウンドチェック
		Soundck.soundcheck(stageNum, this);
		//アイテム初期化
    	XMLManager.write_xml("item", "item2", 0, this);
    	XMLManager.write_xml("item", "item3", 0, this);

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
		// Removing the pending runnable stops a clear made just before destruction from starting
		// Stage03 after this activity is gone.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int pointercount = event.getPointerCount();
		// Index of the pointer that changed; it is used only in the log messages.
		final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		
		   for (int i = 0; i < pointercount; i++) {
		       if (MULTI_TOUCH_MAX > i && mRenderer.loaded == 1) {
		    	   // Scales the raw touch into the 640x960 logical screen: with mOffsetX 0 and
		    	   // mWidth 1080, a raw x of 540 gives 540/1080*640 = 320, the horizontal centre.
		    	   x[i] = (event.getX(i)-Global.mOffsetX)/(Global.mWidth)*640;
		    	   y[i] = (event.getY(i)-Global.mOffsetY)/(Global.mHeight)*960;
		       }

		       // The same masked action is applied to every pointer in the loop; only ACTION_DOWN
		       // changes game state, and ACTION_POINTER_DOWN for extra fingers falls through
		       // unhandled.
		       switch (action & MotionEvent.ACTION_MASK) {
		       case MotionEvent.ACTION_DOWN:
		           Log.i("tag", "Touch Down " + "count=" + pointercount + ", id=" + pointerIndex);
		           //ドアを押したら
		           if(y[i]>280&&y[i]<=570&&x[i]>240&&x[i]<=400){
		        	   // Box 4 is (120,506) in the left column and box 6 is (520,354) in the
		        	   // right, and either item may be on either box. Because of the else-if
		        	   // chain, unlocking and clearing take separate taps.
		        	   if(mRenderer.opendoor == 0&&(mRenderer.item2_set_pos == 4&&mRenderer.item3_set_pos == 6||mRenderer.item2_set_pos == 6&&mRenderer.item3_set_pos == 4)){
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
		           
	        	   //アイテムの取得と緑ボタンへの配置（取得・回収時はアイテム選択を行わない）
	        	   if(mRenderer.opendoor == 0){
		        	   // Picks up item2 from its spot below the door. Each break in this chain
		        	   // leaves the switch, so the selectitem calls at the end are skipped for
		        	   // that tap.
		        	   if(x[i] > 116 && x[i] <296 && y[i] > 580 && y[i] < 720 && mRenderer.item2 == 0){
		        		   mRenderer.item2 = item_get_fn(2);
		        		   break;
		        	   }else if(x[i] >greenbox_pos_X[mRenderer.item2_set_pos]-60&& x[i] <greenbox_pos_X[mRenderer.item2_set_pos]+60 && y[i] >greenbox_pos_Y[mRenderer.item2_set_pos]-36 && y[i] < greenbox_pos_Y[mRenderer.item2_set_pos]+36 && mRenderer.item2 == 2){
		        		   mRenderer.item2 = item_get_fn(2);
		        		   mRenderer.item2_set_pos = 0;
		        		   break;
		        	   }else if(x[i] >greenbox_pos_X[7]-60&& x[i] <greenbox_pos_X[7]+60 && y[i] >greenbox_pos_Y[7]-36 && y[i] < greenbox_pos_Y[7]+36 && mRenderer.item3 == 0){
		        		   mRenderer.item3 = item_get_fn(3);
		        		   mRenderer.item3_set_pos = 0;
		        		   break;
		        	   }else if(x[i] >greenbox_pos_X[mRenderer.item3_set_pos]-60&& x[i] <greenbox_pos_X[mRenderer.item3_set_pos]+60 && y[i] >greenbox_pos_Y[mRenderer.item3_set_pos]-36 && y[i] < greenbox_pos_Y[mRenderer.item3_set_pos]+36 && mRenderer.item3 == 2){
		        		   mRenderer.item3 = item_get_fn(3);
		        		   mRenderer.item3_set_pos = 0;
		        		   break;
		        	   }else{
			        	   // Each of boxes 1 to 8 spans 120x72 units around its centre. A box
			        	   // already holding the other item is skipped, so the two items never
			        	   // share one.
			        	   for(int ii = 1;ii < 9; ii++){
			        		   if( x[i] >greenbox_pos_X[ii]-60 && x[i] <greenbox_pos_X[ii]+60 && y[i] >greenbox_pos_Y[ii]-36 && y[i] < greenbox_pos_Y[ii]+36){
			        			   //選択状態がitem2の場合
			        			   if(mRenderer.selectitem == 2 &&mRenderer.item3_set_pos != ii){
			        				   Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
			        				   mRenderer.item2_set_pos = ii;
			        				   item_end(2);
			        			   //選択状態がitem3の場合
			        			   }else if(mRenderer.selectitem == 3 &&mRenderer.item2_set_pos != ii){
				        			   Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
			        				   mRenderer.item3_set_pos = ii;
			        				   item_end(3);
			        			   }
			        		   }
			        	   }
		        	   }
	        	   }
		           // Reached only by taps that did not pick up or take back an item; the tap and
		           // each item's state are passed to selectitem.
		           selectitem(x[i],y[i],2,mRenderer.item2,mRenderer.selectitem);
		           selectitem(x[i],y[i],3,mRenderer.item3,mRenderer.selectitem);
		           break;
		       case MotionEvent.ACTION_MOVE:
		           Log.i("tag", "Touch PTR Down " + "count=" + pointercount + ", id=" + pointerIndex);
		           
		           break;
		       }
		   }
				
		return false;
	}
    /**
     * Runs once, 1000 ms after the clear, launching Stage03 and finishing this activity.
     */
    private final Runnable nextstage = new Runnable() {
        public void run() {
            //ステージ3へ移行
            Intent intent = new Intent(getApplication(), Stage03.class);
            startActivity(intent);
    		finish();
        }
       
    };

}
