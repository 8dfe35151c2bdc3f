/*
 * Runs one puzzle room: an OpenGL view is drawn by a Stage22R renderer, and onTouchEvent turns
 * touches into changes of the renderer's public state (switch counters, smoke flags and the door
 * flag). Two switches each cycle through 0–6. When the left reads 1 and the right reads 6, a tap
 * on the door opens it. A second door tap clears the stage, saves progress and posts nextstage,
 * which starts Stage23 one second later; onDestroy cancels that post if it is still pending.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage22R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage22 extends StageBase{
	
    /** 座標を取得するタッチ数の上限 */
    static final int MULTI_TOUCH_MAX = 5;
    GLSurfaceView mGLSurfaceView;
    private final Handler handler = new Handler();
    /**
     * Highest cleared stage, read at creation; compared with stageNum so that saved progress is
     * only ever raised.
     */
    private int clearstage;
    /**
     * Set to 1 on the first clearing tap so further door taps cannot replay the clear sound or
     * post nextstage again.
     */
    private int clearnow = 0;
    private int stageNum = 22;
   
    /**
     * Touch positions in a 640×960 layout, indexed by pointer index; only the first
     * MULTI_TOUCH_MAX slots are ever refreshed.
     */
    private float[] x = new float[10];
	private float[] y = new float[10];
	private Stage22R mRenderer; 
	/**
	 * Pointer id that started each smoke effect, or -1 before any has started; lets a lifted
	 * finger stop only its own side.
	 */
	private int kemuri_left_action_point_id = -1;
	private int kemuri_right_action_point_id = -1;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    clearstage = XMLManager.read_xml("conf", "clearstage", Stage22.this); //init用に必要
	    // Create our Renderer 
        mRenderer = new Stage22R(this); 
    
        // Create an OpenGL view. 
        GLSurfaceView view = new GLSurfaceView(this); 
    
        // Assigns our renderer. 
        view.setRenderer(mRenderer); 
        setContentView(view);

	    Addisplay();
		Analytics(stageNum);
		Soundck.soundcheck(stageNum,this);
		// Writes 1 under each of these item keys before any touch is handled.
		XMLManager.write_xml("item","item4", 1,Stage22.this);
		XMLManager.write_xml("item","item6", 1,Stage22.this);
		XMLManager.write_xml("item","item8", 1,Stage22.this);
		XMLManager.write_xml("item","item9", 1,Stage22.this);
		XMLManager.write_xml("item","item10", 1,Stage22.this);
	}
	
	 public void onPause() {
	    	super.onPause();

	    }
	    public void onStop() {
	    	super.onStop();

	    }
	   public void onDestroy(){
		   super.onDestroy();
		   // Cancels a pending jump to Stage23 so that a destroyed activity does not start the
		   // next stage a second later.
		   handler.removeCallbacks(nextstage);

	    }

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int count = event.getPointerCount();
		// PointerIDの取得
	    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
	            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int i = 0; i < count; i++) {
			if (i < MULTI_TOUCH_MAX) {
				if (mRenderer.loaded == 1) {
					// Maps raw pixels into the 640×960 layout; for example, a touch at mOffsetX +
					// mWidth/2 gives x = 320. Stored coordinates stay unchanged until the renderer
					// reports loaded == 1.
					x[i] = (event.getX(i) - Global.mOffsetX) / Global.mWidth * 640;
					y[i] = (event.getY(i) - Global.mOffsetY) / Global.mHeight * 960;
				}
			}
	    
        // This switch runs once for every pointer index, but a down action handles only the
        // finger that just landed.
        switch (action & MotionEvent.ACTION_MASK) {
            
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        	if (i != pointerIndex) break;
        	// The door area is x in (240,400] and y in (280,570].
        	if(y[i]>280&&y[i]<=570&&x[i]>240&&x[i]<=400){//ドキドキ条件
        		// The door opens only while it is closed, the left counter is 1 and the right
        		// counter is 6. The break leaves the switch, so this tap does not also start
        		// smoke, step a switch or select an item.
        		if(mRenderer.opendoor==0&&mRenderer.sw_cnt[0]==1&&mRenderer.sw_cnt[1]==6){
        			mRenderer.opendoor=1;
        			Assets.sp.play(Assets.kacya,1,1,0, 0, 1);   	//ドアオープンの音
        	        mRenderer.opendoor=1;
        	        break;
        		}else if (mRenderer.opendoor==1&&clearnow==0){
        			clearnow = 1;
        			Assets.clear.start();
        			// Progress is written only when this stage is beyond the saved one, so
        			// replaying an earlier stage never lowers it.
        			if(clearstage < stageNum){
        				XMLManager.write_xml("conf","clearstage", stageNum,Stage22.this);
        			}
            		handler.postDelayed(nextstage, 1000);
        		}else if(mRenderer.opendoor==0){//ドアクローズの音
        			Assets.sp.play(Assets.dondon,1,1,0, 0, 1);
        		}
        	}
        	
        	// Left smoke starts only if it is not already running, so a second finger on the same
        	// spot does not overwrite the stored pointer id.
        	if(tap_check_fn(x[i],y[i],140,660,120,120)&&mRenderer.kemuri_state_left == 0){
        		Assets.sp.play(Assets.tap_f,1,1,0, 0, 1);
  	    		mRenderer.kemuri_state_left = 1;
  	    		// Remembers which pointer id started the left smoke, so that finger lifting
  	    		// stops only this side.
  	    		kemuri_left_action_point_id = event.getPointerId(i);
        	}
        	if(tap_check_fn(x[i],y[i],500,660,120,120)&&mRenderer.kemuri_state_right == 0){
        		Assets.sp.play(Assets.tap_f,1,1,0, 0, 1);
  	    		mRenderer.kemuri_state_right = 1;
  	    		kemuri_right_action_point_id = event.getPointerId(i);

        	}
        	
        	 if(mRenderer.opendoor==0){//スイッチの処理
     			// Each switch steps 0, 1, …, 6 and then wraps, so a tap at 6 gives 0. Switches
     			// respond only while the door is closed.
     			if(tap_check_fn(x[i],y[i],108,438,100,100)){//左の点灯
     	    		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
     	    		if(mRenderer.sw_cnt[0] < 6){
     	    			mRenderer.sw_cnt[0] ++;
     	    		}else{
     	    			mRenderer.sw_cnt[0] = 0;
     	    		}
     	    		
     	    		
     	    	}
     			if(tap_check_fn(x[i],y[i],532,438,100,100)){//右の点灯
     	    		Assets.sp.play(Assets.puni,1,1,0, 0, 1);
     	    		if(mRenderer.sw_cnt[1] < 6){
     	    			mRenderer.sw_cnt[1] ++;
     	    		}else{
     	    			mRenderer.sw_cnt[1] = 0;
     	    		}

     	    	}
     		    	
     	}
        //アイテム選択
	selectitem(x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
	selectitem(x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
	selectitem(x[i],y[i],8,mRenderer.item8,mRenderer.selectitem);
	selectitem(x[i],y[i],9,mRenderer.item9,mRenderer.selectitem);
	selectitem(x[i],y[i],10,mRenderer.item10,mRenderer.selectitem);



        	break;
        	
        case MotionEvent.ACTION_OUTSIDE:
        	break;
        	
        case MotionEvent.ACTION_MOVE:
        	
        	break;
        	
        // The last finger has lifted, so both smoke effects stop whichever pointers started them.
        case MotionEvent.ACTION_UP:
        	mRenderer.kemuri_state_left = 0;
    		mRenderer.kemuri_state_right = 0;
    		break;

        case MotionEvent.ACTION_POINTER_UP:
        	// pointerIndex holds the index of the finger being lifted.
        	if (pointerIndex == i){
	  	  		// Compares pointer ids rather than indices, because a finger's index can shift as
	  	  		// other fingers lift while its id stays fixed.
	  	  		if(kemuri_left_action_point_id == event.getPointerId(i))
	  	  		{
	  	  			mRenderer.kemuri_state_left = 0;
	  	  		}
	  	  		if(kemuri_right_action_point_id == event.getPointerId(i))
	  	  		{
	  	    		mRenderer.kemuri_state_right = 0;
	  	  		}
        	}

        	break;
        }
	}
        return true;
	}
	private final Runnable nextstage = new Runnable(){
		public void run(){
		// Runs on the main thread one second after clearing; finish() removes this stage from the
		// back stack.
		Intent intent = new Intent(getApplication(), Stage23.class);
		startActivity(intent);
		finish();
	}

};
}
