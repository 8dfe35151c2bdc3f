/*
 * Runs one stage as an Android activity. onCreate reads saved progress, builds a Stage16R renderer
 * inside a GLSurfaceView and resets the item flags. onTouchEvent then maps touches to a 640x960
 * layout and changes fields on that renderer, which holds the puzzle state. A door tap clears the
 * stage only once opendoor has reached 2. Clearing saves progress and posts nextstage, which opens
 * Stage17 a second later, and onDestroy removes that pending post.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage16R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;


public class Stage16 extends StageBase {

	private final Handler handler = new Handler();
	/**
	 * Set to 1 on the first clearing tap, so further door taps during the one-second wait neither
	 * replay the clear sound nor post nextstage again.
	 */
	private int clearnow = 0;
	/**
	 * Highest cleared stage, read once in onCreate and compared with stageNum, so saved progress
	 * is only raised, never lowered by replaying.
	 */
	private int clearstage;
	
	private int stageNum = 16;//ステージナンバーはこのクラスで管理

	private float [] x = new float [10];//タッチしたx座標保持
	private float [] y = new float [10];//タッチしたy座標保持
	static final int MULTI_TOUCH_MAX = 5;//読み込む限界値、最大10
	
	GLSurfaceView mGLSurfaceView;
	private Stage16R mRenderer;

	//ステージクリア時に飛ぶ画面
	private final Runnable nextstage = new Runnable() {
		public void run () {
			//intentの定義
	        Intent intent = new Intent(getApplication(),Stage17.class); //遷移先
			//intentの発行
	        startActivity(intent);
			finish();	//直前の画面のアクティビティを終了させる
		}
	};
	
    //タッチ等での処理
	@SuppressWarnings("static-access")
	public boolean onTouchEvent(MotionEvent event) {
		// Raw action; the switch below masks it so ACTION_POINTER_DOWN is recognised whatever
		// pointer index is packed into the upper bits.
		int action = event.getAction();
		int count = event.getPointerCount();
		
		// The action switch runs once per pointer, so each finger is tested against the buttons
		// with its own coordinates.
		for (int i = 0; i < count; i++) {
			if (i < MULTI_TOUCH_MAX && mRenderer.loaded == 1){
	    		// Scales the offset screen position into the 640-wide layout; e.g. with offset 0
	    		// and width 1080, a touch at 540 gives 540 / 1080 * 640 = 320.
	    		x [i] = (event.getX(i) - Global.mOffsetX) / Global.mWidth * 640.0f;
	    		y [i] = (event.getY(i) - Global.mOffsetY) / Global.mHeight * 960.0f;
	    	}
	        
	    	switch (action & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN://タッチしたとき
	    		// stage_state 0 is the door view, and 1 and 2 are the close-ups of the upper and
	    		// lower part; buttons are tested only in the view that shows them.
	    		switch ( mRenderer.stage_state ){
	    		case 0://通常モード
	    		    if(tap_check_fn(x[i],y[i],386,348,100,100) && mRenderer.kanagu_state_t == 0){//上の部品ボタン押したとき
	    		    	Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    	mRenderer.stage_state = 1;
	    		    }else if(tap_check_fn(x[i],y[i],386,508,100,100) && mRenderer.kanagu_state_b == 0){//下の部品ボタン押したとき
	    		    	Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    	mRenderer.stage_state = 2;
	    		    }else if(y[i] > 280 && y[i] <= 570 && x[i] > 240 && x[i] <= 400){//入口ボタン押したとき
	    		    	// opendoor moves from 1 to 2 only when both kanagu states equal 2, a value
	    		    	// this class never sets; unscrewing here only advances them from 0 to 1.
	    		    	if(mRenderer.opendoor == 1 && mRenderer.kanagu_state_t == 2 && mRenderer.kanagu_state_b == 2){//部品のついていないドアであけるとき
	    		    		mRenderer.opendoor = 2;
	    		    		Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    	}else if(mRenderer.opendoor == 2 && clearnow == 0){//ドアをあけてクリアした時
	    		    		clearnow = 1;//クリアフラグ	
	    		    		Assets.clear.start(); //クリア音
	    		    		// Writes only when this stage is beyond the saved value; e.g. a saved
	    		    		// 20 stays 20 when stage 16 is replayed.
	    		    		if(clearstage < stageNum){//クリアステージが今クリア
	    		    			XMLManager.write_xml("conf","clearstage",stageNum,this);
	    		    		}
	    		    		handler.postDelayed(nextstage, 1000);//次の画面へ
	    		    	}else if(mRenderer.opendoor == 0 || mRenderer.opendoor == 1){//何もせずにドアをあけようとした時もしくはアンロックした時
	    		    		Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    	}
	    		    }
    				// The ball buttons are checked apart from the branches above. A ball starts
    				// only from state 0, with speed 15 and the switch highlight at full alpha.
    				if(tap_check_fn(x[i],y[i],120,508,100,100) && mRenderer.ball_state_l == 0){//左ボタン押したとき
    					Assets.sp.play(Assets.pyoiiin, 1.0f, 1.0f, 0, 0, 1.0f);
    					mRenderer.ball_state_l = 1;
    					mRenderer.ball_speed_l = 15;
    					mRenderer.sw_l_alpha = 1;
    				}
    				if(tap_check_fn(x[i],y[i],520,508,100,100) && mRenderer.ball_state_r == 0){//右ボタン押したとき
    					Assets.sp.play(Assets.pyoiiin, 1.0f, 1.0f, 0, 0, 1.0f);
    					mRenderer.ball_state_r = 1;
    					mRenderer.ball_speed_r = 15;
    					mRenderer.sw_r_alpha = 1;
    				}
    				break;
	    		case 1://上部品分解モード
	    		    if(tap_check_fn(x[i],y[i],210,340,100,100)){//部品押したとき
	    		    	// Pressing the part advances it from 0 to 1 only while item 4 is selected;
	    		    	// further presses change nothing.
	    		    	if(mRenderer.selectitem == 4 && mRenderer.kanagu_state_t == 0){//ねじまわし持っているとき
	    		    		Assets.sp.play(Assets.neji, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    		mRenderer.kanagu_state_t = 1;
	    		    	}
	    		    }
	    		    if(y[i] > 620 && y[i] <= 720 && x[i] > 220 && x[i] <= 420){//戻るボタンを押したとき
	    				Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
	    				mRenderer.stage_state = 0;
	    			}
	    		    break;
	    		case 2://下部品分解モード
	    		    if(tap_check_fn(x[i],y[i],210,340,100,100)){//部品押したとき
	    		    	if(mRenderer.selectitem == 4  && mRenderer.kanagu_state_b == 0){//ねじまわし持っているとき
	    		    		Assets.sp.play(Assets.neji, 1.0f, 1.0f, 0, 0, 1.0f);
	    		    		mRenderer.kanagu_state_b = 1;
	    		    	}
	    		    }
	    		    if(y[i] > 620 && y[i] <= 720 && x[i] > 220 && x[i] <= 420){//戻るボタンを押したとき
	    				Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
	    				mRenderer.stage_state = 0;
	    			}
	    		    break;
				}
			    //アイテムタップしたら選択できるようにする関数
				selectitem (x[i],y[i],4,mRenderer.item4,mRenderer.selectitem);
				selectitem (x[i],y[i],5,mRenderer.item5,mRenderer.selectitem);
				selectitem (x[i],y[i],6,mRenderer.item6,mRenderer.selectitem);
				selectitem (x[i],y[i],8,mRenderer.item8,mRenderer.selectitem);
	    		break;
	    	case MotionEvent.ACTION_POINTER_DOWN:
	    		// A later finger acts only in the door view, and only for the pointer that just
	    		// went down, so resting fingers are not re-tested. It can launch a ball but cannot
	    		// use the door or part buttons.
	    		if(mRenderer.stage_state != 0 || i != event.getActionIndex()){
	    			break;
	    		}
				if(tap_check_fn(x[i],y[i],120,508,100,100) && mRenderer.ball_state_l == 0){//左ボタン押したとき
					Assets.sp.play(Assets.pyoiiin, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.ball_state_l = 1;
					mRenderer.ball_speed_l = 15;
					mRenderer.sw_l_alpha = 1;
				}
				if(tap_check_fn(x[i],y[i],520,508,100,100) && mRenderer.ball_state_r == 0){//右ボタン押したとき
					Assets.sp.play(Assets.pyoiiin, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.ball_state_r = 1;
					mRenderer.ball_speed_r = 15;
					mRenderer.sw_r_alpha = 1;
				}
				break;
	    	default:
	    		break;
	    	}
		}
		return false;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//クリアすませたステージ何番かチェックし決定
		clearstage = XMLManager.read_xml("conf","clearstage",this);//取得したステージの何番まで進んでいるかのデータを取得する
	    
		//レンダラーの起動　mRendererに適用するグラフィックスの設定
	    mRenderer = new Stage16R ( this );//レンダラーの定義
		GLSurfaceView view = new GLSurfaceView ( this );
        view.setRenderer ( mRenderer );
		setContentView ( view );
	    Addisplay ();
		Analytics ( stageNum );//アナリティクスでカウント
        Soundck.soundcheck(stageNum,this);//サウンド制御
       
        //アイテムの初期化
        XMLManager.write_xml("item","item4",1,this);
        XMLManager.write_xml("item","item5",1,this);
        XMLManager.write_xml("item","item6",1,this);
        XMLManager.write_xml("item","item8",1,this);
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
		// Drops a pending nextstage so Stage17 is not started after this activity has been
		// destroyed.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}
	
}
