/*
 * Runs a stage in which the door is slid sideways with a two-finger drag and clears once it has
 * moved past 430 and is tapped. Each touch event updates the x/y arrays for up to five pointers in
 * 640×960 layout space, then runs the action switch once per pointer. ACTION_DOWN handles the door
 * and the two tree taps, and ACTION_UP gives feedback for a plain door tap. ACTION_MOVE moves the
 * renderer's doorposition by the change in the midpoint between pointers 0 and 1, clamped to
 * 320–450.
 */
package com.cyranor.DOOORS2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage21R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

public class Stage21 extends StageBase {
	final static int MULTI_TOUCH_MAX = 5;
	private Stage21R mRenderer;
    GLSurfaceView mGLSurfaceView;
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler();
    private int clearnow=0;
    private int stageNum=21;
    private int clearstage;
    /**
     * 0 means idle, 1 means the door was tapped while closed (feedback on ACTION_UP), and 2 means
     * a two-finger drag is moving the door.
     */
    private int taphold=0;
    /**
     * Set to 1 on each ACTION_DOWN and cleared once the drag sound plays. This allows at most one
     * drag sound per touch and also silences the door-tap sound after a drag.
     */
    private int soundallow;
    private float tapx;
    /**
     * Last known position per pointer index, kept between events. Only indices below
     * MULTI_TOUCH_MAX are written, and only after the renderer has loaded.
     */
    private float[] x=new float[10];
	private float[] y=new float[10];
	
	@SuppressLint("HandlerLeak")
	final private Runnable nextstage = new Runnable() {
		@Override
		public void run() {
			Intent intent=new Intent(getApplication(),Stage22.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearstage=XMLManager.read_xml("conf","clearstage", this);
		mRenderer = new Stage21R(this); 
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
		XMLManager.write_xml("item","item10",1,this);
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
		
		int act = event.getAction();        // アクション
		int count = event.getPointerCount();// タッチしている点の数
		for (int i = 0; i < count; i++) {
			if ( i < MULTI_TOUCH_MAX ) {
				if(mRenderer.loaded==1){
					x[i]=(event.getX(i)-Global.mOffsetX)/Global.mWidth*640;
					y[i]=(event.getY(i)-Global.mOffsetY)/Global.mHeight*960;
					
		        }
			}
			switch (act & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				soundallow=1;
	     			if((y[i]>280)&&(y[i]<=570)&&(x[i]>240)&&(x[i]<=400)){
	     				// Clearing depends only on doorposition, so the door has to be dragged
	     				// past 430 (the cap is 450) before a tap counts.
	     				if((mRenderer.doorposition>430)&&(clearnow==0)){
	     					clearnow=1;
	     					Assets.clear.start();
	     					if(clearstage<stageNum){
	     						XMLManager.write_xml("conf","clearstage",stageNum, this);
	     						}
	     					handler.postDelayed(nextstage, 1000);
	     					}else if((mRenderer.opendoor==0)){
	     						taphold=1;
	     						}
	     				}
	     			// Each tap pushes the tapped tree 5 units outward; the hit box follows its
	     			// current position.
	     			if(tap_check_fn(x[i], y[i], mRenderer.tree_pos_left, 454, 240, 280)){
	     					Assets.sp.play(Assets.tap_f, 1.0f, 1.0f, 0, 0, 1.0f);
	     					mRenderer.tree_pos_left-=5;
	     				}
	     			if(tap_check_fn(x[i], y[i], mRenderer.tree_pos_right, 454, 240, 280)){
	     					Assets.sp.play(Assets.tap_f, 1.0f, 1.0f, 0, 0, 1.0f);
	     					mRenderer.tree_pos_right+=5;
	     					}
	     				selectitem(x[i], y[i], 4, mRenderer.item4,mRenderer.selectitem);
	     				selectitem(x[i], y[i], 6, mRenderer.item6,mRenderer.selectitem);
	     				selectitem(x[i], y[i], 8, mRenderer.item8,mRenderer.selectitem);
	     				selectitem(x[i], y[i], 9, mRenderer.item9,mRenderer.selectitem);
	     				selectitem(x[i], y[i], 10, mRenderer.item10,mRenderer.selectitem);
	     				tapx=0;
	     				break;
	     	case MotionEvent.ACTION_UP:
	     		Log.d("1toutch","アップ！");
	     		if((taphold==1)&&(soundallow==1)){
	     			Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
	     			}
	     		taphold=0;
	     		tapx=0;
	     		break;
	     	case MotionEvent.ACTION_MOVE:
	     		// Only the last pointer index acts, so a move is processed once per event, after
	     		// every pointer's coordinates are updated.
	     		if(i!=count-1){break;}
	     		// Pointer 0 has to be inside a 360-wide box and pointer 1 inside a 140-wide box,
	     		// both at the current doorposition. Otherwise the drag stops and tapx is reset.
	     		if((tap_check_fn(x[0], y[0], mRenderer.doorposition, 427, 360, 320)&&(tap_check_fn(x[1], y[1], mRenderer.doorposition, 427, 140, 320)))){
	   				taphold=2;
	   			}else{
	   				taphold=0;
	   				tapx=0;
	   				}
	     		if(taphold==2){
	     			float hosei;
	     			// tapx holds the midpoint of the previous move, so every move adds only the
	     			// offset since then.
	     			hosei=(x[0]+x[1])/2;
	     			// tapx 0 means no previous midpoint, so the first move moves nothing. Later
	     			// moves add the change; with tapx 300 and hosei 305 the door moves by 5.
	     			if(tapx==0){
	     				tapx=hosei;
	     				}
	     			// With a squared change of 25 > 10, the sound plays once; changes of about 3
	     			// units or less stay silent.
	     			if(((soundallow==1)&&(((hosei-tapx)*(hosei-tapx))>10))){
	     				Assets.gaa.start();
	     				soundallow=0;
	     			}
		     		mRenderer.doorposition+=hosei-tapx;
		     		tapx=hosei;
		     			// Clamped after each move, so doorposition stays within 320–450.
		     			if(mRenderer.doorposition>450){
		     				mRenderer.doorposition=450;
		     			}else if(mRenderer.doorposition<320){
		     				mRenderer.doorposition=320;
		     			}
	     		}
	     		break;
	     	}
		}
		// Returns true, so the event counts as handled by this activity.
		return true;
	}

}
