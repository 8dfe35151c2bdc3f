/*
 * Runs the switch-and-stain stage: onCreate reads progress, builds a Stage17R renderer in a
 * GLSurfaceView and resets items, storing item 9 as not held. onTouchEvent maps a single touch
 * into the 640x960 layout. Taps pick up item 9, cycle four switch counters and try the door, while
 * drags with item 9 selected rub four stains. The door unlocks only when the counters read 2, 4,
 * 1, 5 and item 9 is held. A further tap clears, saves progress and posts nextstage, which opens
 * Stage18 after one second.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.cyranor.Renderer.Stage17R;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

import java.util.ArrayList;

//スイッチの正解は 2,4,1,5


public class Stage17 extends StageBase {

	private final Handler handler = new Handler();
	/**
	 * Guards the clear branch so the clear sound and the delayed post happen once.
	 */
	private int clearnow = 0;
	private int clearstage;
	
	private int stageNum = 17;//ステージナンバーはこのクラスで管理

	//スイッチの状態
	ArrayList <Integer> switchcount = new ArrayList <Integer> (4);
	
	GLSurfaceView mGLSurfaceView;
	private Stage17R mRenderer;

	//ステージクリア時に飛ぶ画面
	private final Runnable nextstage = new Runnable() {
		public void run () {
			//intentの定義
	        Intent intent = new Intent(getApplication(),Stage18.class);//遷移先
			//intentの発行
	        startActivity(intent);
			finish();	//直前の画面のアクティビティを終了させる
		}
	};
	
    //タッチ等での処理
	public boolean onTouchEvent(MotionEvent event) {
    	/* 座標調整済みのxy座標で計算、返します */
    	float touch_x = 0.0f;
    	float touch_y = 0.0f;
    	// Until loading is 0 both coordinates stay 0, so every test below sees the point (0, 0).
    	if(Global.loading == 0){//ファイルから画像読み込み完了したらリアルタイムでxy検出
	    	/* 画面サイズに合わせてOpenGLの描画原点をオフセットします */
			touch_x = (event.getX() - Global.mOffsetX) / Global.mWidth * 640.0f;
			touch_y = (event.getY() - Global.mOffsetY) / Global.mHeight * 960.0f;
    	}
		// The action is not masked, so secondary-finger events fall to default and only the first
		// finger counts.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://タッチしたとき
		    if(touch_y > 280 && touch_y <= 570 && touch_x > 240 && touch_x <= 400){//入口ボタン押したとき
		    	// All four counters and item 9 are checked together; e.g. counters 2, 4, 1, 4
		    	// leave opendoor at 0 and reach the dondon branch instead.
		    	if(mRenderer.opendoor == 0 && mRenderer.sw_cnt[0] == 2 && mRenderer.sw_cnt[1] == 4 && mRenderer.sw_cnt[2] == 1 && mRenderer.sw_cnt[3] == 5 && mRenderer.item9 == 1){//スイッチの正しい場所の条件を満たしたとき
		    		mRenderer.opendoor = 1;
		    		Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
		    	}else if(mRenderer.opendoor == 1 && clearnow == 0){
		    		clearnow = 1;//クリアフラグ	
		    		Assets.clear.start(); //クリア音
		    		if(clearstage < stageNum){//クリアステージが今クリア
		    			XMLManager.write_xml("conf","clearstage",stageNum,this);
		    		}
		    		handler.postDelayed(nextstage, 1000);//次の画面へ
		    	}else if(mRenderer.opendoor == 0){
		    		Assets.sp.play(Assets.dondon, 1.0f, 1.0f, 0, 0, 1.0f);
		    	}
		    }
		    if(tap_check_fn(touch_x,touch_y,570,670,140,100) && mRenderer.item9 == 0){//アイテム9を取得
		    	// Stores whatever item_get_fn returns for item 9; the door test needs it to equal
		    	// 1.
		    	mRenderer.item9 = item_get_fn(9);
		    }
		    // The switches stop responding once the door is unlocked, so the solved combination
		    // cannot be changed afterwards.
		    if(mRenderer.opendoor == 0){//ロックがかかっているとき
				if(tap_check_fn(touch_x,touch_y,74,344,100,100) && mRenderer.sw_state[0] == 0){//スイッチ1押したとき
					mRenderer.sw_alpha[0] = 1.0f;
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					// Each counter cycles through 0 to 5: below 5 it increments and at 5 it wraps,
					// e.g. 4 → 5 → 0. A press counts only while that switch's sw_state is 0.
					if(mRenderer.sw_cnt[0] < 5){
						mRenderer.sw_cnt[0]++;
					}else{
						mRenderer.sw_cnt[0] = 0;
					}
				}
				if(tap_check_fn(touch_x,touch_y,174,444,100,100) && mRenderer.sw_state[1] == 0){//スイッチ2押したとき
					mRenderer.sw_alpha[1] = 1.0f;
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					if(mRenderer.sw_cnt[1] < 5){
						mRenderer.sw_cnt[1]++;
					}else{
						mRenderer.sw_cnt[1] = 0;
					}
				}
				if(tap_check_fn(touch_x,touch_y,466,444,100,100) && mRenderer.sw_state[2] == 0){//スイッチ3押したとき
					mRenderer.sw_alpha[2] = 1.0f;
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					if(mRenderer.sw_cnt[2] < 5){
						mRenderer.sw_cnt[2]++;
					}else{
						mRenderer.sw_cnt[2] = 0;
					}
				}
				if(tap_check_fn(touch_x,touch_y,566,344,100,100) && mRenderer.sw_state[3] == 0){//スイッチ4押したとき
					mRenderer.sw_alpha[3] = 1.0f;
					Assets.sp.play(Assets.puni, 1.0f, 1.0f, 0, 0, 1.0f);
					if(mRenderer.sw_cnt[3] < 5){
						mRenderer.sw_cnt[3]++;
					}else{
						mRenderer.sw_cnt[3] = 0;
					}
				}
		    }
			
		    //アイテムタップしたら選択できるようにする関数
			selectitem (touch_x,touch_y,4,mRenderer.item4,mRenderer.selectitem);
			selectitem (touch_x,touch_y,5,mRenderer.item5,mRenderer.selectitem);
			selectitem (touch_x,touch_y,6,mRenderer.item6,mRenderer.selectitem);
			selectitem (touch_x,touch_y,8,mRenderer.item8,mRenderer.selectitem);
			selectitem (touch_x,touch_y,9,mRenderer.item9,mRenderer.selectitem);
			break;
		case MotionEvent.ACTION_MOVE:
			// Rubbing uses move events and only works with item 9 selected, so the finger must
			// drag across a stain.
			if(mRenderer.selectitem == 9){//アイテム9を選んでいるとき
				// yogorehover lets each stroke count once per stain. yogorestate rises by one per
				// stroke and stops at 11, so from 0 it takes 11 separate strokes.
				if(tap_check_fn(touch_x,touch_y,70,610,140,60) && mRenderer.yogorehover[0] == 0 && mRenderer.yogorestate[0] < 11){//汚れ1をこすったとき
					Assets.sp.play(Assets.burash, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.yogorehover[0] = 1;
					mRenderer.yogorestate[0]++;
				}
				if(tap_check_fn(touch_x,touch_y,220,660,160,80) && mRenderer.yogorehover[1] == 0 && mRenderer.yogorestate[1] < 11){//汚れ2をこすったとき
					Assets.sp.play(Assets.burash, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.yogorehover[1] = 1;
					mRenderer.yogorestate[1]++;
				}
				if(tap_check_fn(touch_x,touch_y,420,660,160,80) && mRenderer.yogorehover[2] == 0 && mRenderer.yogorestate[2] < 11){//汚れ3をこすったとき
					Assets.sp.play(Assets.burash, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.yogorehover[2] = 1;
					mRenderer.yogorestate[2]++;
				}
				if(tap_check_fn(touch_x,touch_y,570,610,140,60) && mRenderer.yogorehover[3] == 0 && mRenderer.yogorestate[3] < 11){//汚れ4をこすったとき
					Assets.sp.play(Assets.burash, 1.0f, 1.0f, 0, 0, 1.0f);
					mRenderer.yogorehover[3] = 1;
					mRenderer.yogorestate[3]++;
				}
			}
			break;
		case MotionEvent.ACTION_UP://タッチを離したとき
			// Lifting the finger re-arms all four stains for the next stroke.
			mRenderer.yogorehover[0] = 0;
			mRenderer.yogorehover[1] = 0;
			mRenderer.yogorehover[2] = 0;
			mRenderer.yogorehover[3] = 0;
			break;
		default:
			break;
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
	    mRenderer = new Stage17R ( this );//レンダラーの定義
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
        // Item 9 is stored as not held, so it must be picked up again each time the stage starts.
        XMLManager.write_xml("item","item9",0,this);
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
		// Cancels a pending nextstage so Stage18 is not opened after destruction.
		handler.removeCallbacks(nextstage);
		super.onDestroy();
	}
}
