/*
 * Runs one puzzle screen drawn with OpenGL ES in a fixed 640×960 space: each frame it rereads item
 * values through XMLManager, advances two balls, then draws the scene. ballmove and ballmove2 take
 * a float x and slide the balls while the board is level; a ball pushed past the right edge is set
 * to falling. ball_drop then drops it each frame and may engage the lock. While sw_state is 1,
 * ball_return moves both balls back, reversing their states, and resets sw_state to 0 once both
 * are home.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage25R implements GLSurfaceView.Renderer{
	
	private Context Stage25;                 // ステージへのコンテキスト
	private int 	mBgTexture;
	private int 	mainTexture;
	private int 	itembgTexture;
	private int 	itemALLTexture;
	private int 	mCopyrightTexture;
	/**
	 * Atlas size in pixels; source rectangles are given in pixels and divided by these to get
	 * texture coordinates in 0..1.
	 */
	private		float textureX = 1024;
	private		float textureY = 1024;
	
	public int loaded = 0;      // 読み込み終了チェック
	public int opendoor = 0;  	// 扉開閉判定
	public int selectitem = 0;  // アイテム選択判定
	
	public int item4 = 1;		// アイテム
	public int item6 = 1;		// アイテム
	public int item9 = 1;		// アイテム
	public int item10 = 1;		// アイテム
	
	/**
	 * Per-call X velocities of the green and red balls, added to their positions in ballmove and
	 * ballmove2 and zeroed when a ball hits a wall.
	 */
	public double	dx = 0;
	public double	dx2 = 0;
	public float	ballposition = 70f;     // 緑玉のX座標
	public float	ballposition2 = 210f;   // 赤玉のX座標
	public float	ballposition_Y = 70f;   // 緑玉のY座標
	public float	ballposition_Y2 = 190f; // 赤玉のY座標
	
	public int	 	green_ball_state = 0;   // 玉1の状態 （0:台の上 1:落下中 2:溝 3:落下中 4:着地）
	public int	 	red_ball_state = 0;		// 玉2の状態 （0:台の上 1:落下中 2:着地）
	/**
	 * No code in this class sets this to 1; it is only reset to 0 by ball_return.
	 */
	public int sw_state = 0;				// 台の状態 （0:水平 1:戻し中）
	public int lock_state = 0;				// 鍵状態
	
	private FPSClass fps;
	
	//**********************************************************************
	// Stage25Rのコンストラクタ
	//**********************************************************************
	public Stage25R(Context context) {
		Stage25     = context;
		fps         = new FPSClass(10);
	}
	
	//**********************************************************************
	// 画面に表示するものを記述する
	//**********************************************************************
	public void renderMain(GL10 gl) {
		// データの読み出し処理
		selectitem = XMLManager.read_xml("item", "selectitem", Stage25);
		
		// Read every frame, so item changes made elsewhere show up on the next frame.
		item4 = XMLManager.read_xml("item", "item4", Stage25);
		item6 = XMLManager.read_xml("item", "item6", Stage25);
		item9 = XMLManager.read_xml("item", "item9", Stage25);
		item10 = XMLManager.read_xml("item", "item10", Stage25);
		
		// 台の状態
		if(sw_state == 0){
			// Ball states are advanced before any drawing, so the positions drawn are those of
			// this frame.
			ball_drop();
		}
		else if(sw_state == 1){
			ball_return();
		}
		
		// ロード画面描画 *********************************************************************************************

		gl.glEnable(GL10.GL_BLEND);
        // With GL_ONE as the source factor, colours are added without alpha scaling, i.e. treated
        // as premultiplied.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 背景描画
		GraphicUtil.drawTexture(gl, 320f, 360f, 160f, 420f, mBgTexture, 644f/1024f, 0f/1024f,160f/1024f, 420f/1024f, 1f, 1f, 1f, 1f);

		// 扉下地描画
		if(opendoor == 0){
			// 駒
			GraphicUtil.drawTexture(gl, 320f, 427f, 140f, 280f, mainTexture, 0f/textureX, 0f/textureY , 140f/textureX, 280f/textureY, 1f, 1f, 1f, 1f);
		}

		// The full background is drawn after the narrow strip and the door piece, so it layers
		// over them.
		GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, mBgTexture, 0f/1024f, 0f/1024f,640f/1024f, 720f/1024f, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, 260f, 540f, 460f, mainTexture, 0f/textureX, 324f/textureY, 540f/textureX, 460f/textureY, 1f, 1f, 1f, 1f);
		
		// 木台
		if(sw_state == 0){
			GraphicUtil.drawTexture(gl, 320f, 650f, 180f, 140f, mainTexture, 356f/textureX, 0f/textureY, 180f/textureX, 140f/textureY, 1f, 1f, 1f, 1f);
		}
		else if(sw_state == 1){
			GraphicUtil.drawTexture(gl, 320f, 650f, 180f, 140f, mainTexture, 540f/textureX, 0f/textureY, 180f/textureX, 140f/textureY, 1f, 1f, 1f, 1f);
		}
		
		// 鍵
		GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 544f/textureX, 324f/textureY, 100f/textureX, 20f/textureY, 1f, 1f, 1f, 1f);
		
		// 錠前下地
		if(lock_state == 1){
			// Drawn at the same place and size as the key piece, over it, only while the lock is
			// engaged.
			GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 648f/textureX, 324f/textureY, 100f/textureX, 20f/textureY, 1f, 1f, 1f, 1f);
		}
		
		// 緑玉
		GraphicUtil.drawTexture(gl, ballposition, ballposition_Y, 60f, 60f, mainTexture, 228f/textureX, 0f/textureY, 60f/textureX, 60f/textureY, 1f, 1f, 1f, 1f);

		// 赤玉
		GraphicUtil.drawTexture(gl, ballposition2, ballposition_Y2, 60f, 60f, mainTexture, 292f/textureX, 0f/textureY, 60f/textureX, 60f/textureY, 1f, 1f, 1f, 1f);

		// 扉 
		if(opendoor == 1){
			// The open door is drawn after the balls, so it covers them where they overlap.
			GraphicUtil.drawTexture(gl, 228f, 437f, 80f, 320f, mainTexture, 144f/textureX, 0f/textureY, 80f/textureX, 320f/textureY, 1f, 1f, 1f, 1f);

		}
		
        // The item area below uses ordinary alpha blending instead of the premultiplied mode
        // above.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
		// アイテムBG
        GraphicUtil.drawTexture(gl, 320f, 840f, 640f, 240f, itembgTexture, 0f/1024f, 0f/1024f,640f/1024f, 240f/1024f, 1f, 1f, 1f, 1f);
		
		// アイテム欄
        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        // Slot 8 always gets the fixed value 2 instead of a value read from XML.
        GraphicUtil.item_display(8, 2, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);

        // 著作権
        GraphicUtil.drawTexture(gl, 320f, 910f, 340f, 36f, mCopyrightTexture, 0f/1024f, 0f/1024f,680f/1024f, 576f/1024f, 1f, 1f, 1f, 1f);
		
        gl.glDisable(GL10.GL_BLEND);

		// ロード画面描画終了 *********************************************************************************************
	}
	
	//**********************************************************************
	// GLSurfaceViewのライフサイクルメソッドをオーバーライドしたもの
	// 毎フレームの描画処理
	//**********************************************************************
	@Override
	public void onDrawFrame(GL10 gl) {
		// ビューポートの設定(glOrthofの前に記述のこと)
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		// 射影変換
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top-left origin with Y growing downward; the 640×960 space has the same 2:3 ratio as the
		// viewport from onSurfaceChanged.
		gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f, -0.5f);
		//シーンへの視点設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// バックバッファをクリア
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);
        
		// Set after the first full frame, marking the screen as loaded.
		loaded = 1;
		Global.loading = 0;
	}
	
	//**********************************************************************
	// GLSurfaceViewのライフサイクルメソッドをオーバーライドしたもの
	// 画面が変わるときの画面比率を設定
	//**********************************************************************
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Grows by 2×3 steps while both fit; for a 1080×1920 surface width limits first, giving
		// 1080×1620.
		int mWidth = 0;
		int mHeight = 0;
		// 2:3の比率で画面に収まる最大サイズを求める
		while((mWidth + 2 <= w) && (mHeight + 3 <= h))
		{
			mWidth +=2;
			mHeight +=3;
		}
		Global.mWidth  = mWidth;
		Global.mHeight = mHeight;
		// Centres the area; for the example above the offsets are 0 and (1920−1620)/2 = 150.
		Global.mOffsetX = (w - Global.mWidth )/2;
		Global.mOffsetY = (h - Global.mHeight)/2;
		
		Global.gl = gl;
		// Textures are reloaded on every surface change, not only on creation.
		loadTextures(gl);
	}
	
	//**********************************************************************
	// リアルタイムにかかわらないテクスチャの読み込み
	//**********************************************************************
	private void loadTextures(GL10 gl) {
		// リソースへのアクセス手段を取得
		final Resources r = Stage25.getResources();
		// Frees the previous texture names first; on the first call they are all 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage25);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
    	mCopyrightTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}
	
	//**********************************************************************
	// GLSurfaceViewのライフサイクルメソッドをオーバーライドしたもの
	// サーフェス生成時に呼ばれる
	//**********************************************************************
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);    // シェードモデルの設定
	}
	
	//**********************************************************************
	// 玉の移動処理(台が水平の時)
	//**********************************************************************
	public void ball_drop(){
		
		// 玉移動（緑）
		if(green_ball_state == 1){
			// Falls 10 per call: from 70 it passes 130 on the seventh call, is clamped to 130 and
			// rests in the groove.
			ballposition_Y = ballposition_Y + 10;
			if(ballposition_Y > 130){
				ballposition_Y = 130f;
			    green_ball_state = 2;
			}
		}
		if(green_ball_state == 3){
			ballposition_Y = ballposition_Y + 10;
			if(ballposition_Y > 470){
				ballposition_Y = 470f;
			    green_ball_state = 4;
			}
		}
		
		// 玉移動（赤）
		if(red_ball_state == 1){
			ballposition_Y2 = ballposition_Y2 + 10;
			if(ballposition_Y2 > 470){
				ballposition_Y2 = 470f;
			    red_ball_state = 2;
			}
		}
		
		// 鍵掛かり
		if(green_ball_state == 4 && red_ball_state != 2){
			// The lock engages only while green has landed and red has not; in any other case it
			// releases, but only while the door is closed, so once the door opens it stays
			// engaged.
			if(lock_state == 0){
				lock_state = 1;
			    // 鍵カチャ音
			    Assets.sp.play( Assets.onoff, (float) 1.0f, (float) 1.0f, 0, 0, 1 );
			}
		}
		else{
			if(lock_state == 1 && opendoor == 0){
				lock_state = 0;
			    // 鍵カチャ音
			    Assets.sp.play( Assets.onoff, (float) 1.0f, (float) 1.0f, 0, 0, 1 );
			}
		}
	}
	
	//**********************************************************************
	// 玉の戻し処理
	//**********************************************************************
	public void ball_return(){

		// 玉移動（赤）
		if(red_ball_state == 2){
			// Each check below sees the state set by the one above, so a ball can finish one leg
			// and start the next in the same call; red rises back to 190, then slides left to 210.
			ballposition_Y2 = ballposition_Y2 - 18;
			if(ballposition_Y2 < 190){
				ballposition_Y2 = 190f;
			    red_ball_state = 1;
			}
		}
		
		if(red_ball_state == 1){
			ballposition2 = ballposition2 - 18;
			if(ballposition2 < 210){
				ballposition2 = 210f;
			    red_ball_state = 0;
			}
		}
		
		// 玉移動（緑）
		if(green_ball_state == 4){
			// Green retraces its path at 18 per call: up to 130, right to 570, up to 70, left to
			// 70.
			ballposition_Y = ballposition_Y - 18;
			if(ballposition_Y < 130){
				ballposition_Y = 130f;
			    green_ball_state = 3;
			}
		}
		if(green_ball_state == 3){
			ballposition = ballposition + 18;
			if(ballposition > 570){
				ballposition = 570f;
			    green_ball_state = 2;
			}
		}
		if(green_ball_state == 2){
			ballposition_Y = ballposition_Y - 18;
			if(ballposition_Y < 70){
				ballposition_Y = 70f;
			    green_ball_state = 1;
			}
		}
		if(green_ball_state == 1){
			ballposition = ballposition - 18;
			if(ballposition < 70){
				ballposition = 70f;
			    green_ball_state = 0;
			}
		}
		
		// 全ての玉が戻ってくるとSwリセット
		if(green_ball_state == 0 && red_ball_state == 0){
			// Level again only when both balls are home, so tilt input is ignored until then.
			sw_state = 0;
		}
	}
	
	//**********************************************************************
	// 緑玉の移動量演算(台が水平の時のみ)
	//**********************************************************************
	public void ballmove(float x) {
		// 基準FPS
		float taiki = 60.0f;
		// The FPS is measured only here; ballmove2 reuses this value without measuring again.
		fps.calcFPS();
		// Scales acceleration to 60 frames per second: at 30 FPS the factor is 2, so each call
		// adds twice as much.
		double Deltatime = taiki / fps.getFPS();

		// 慣性定数
		double kansei = 0.00085;
		double mchl = 12.0;
		
		if((green_ball_state == 0 || green_ball_state == 2) && sw_state == 0){
			// X軸を使う
			if(x > 0){
				// Positive x pushes the ball left: with x = 5 at 60 FPS, dx drops by 25 × 0.00085
				// ≈ 0.021 per call, down to at most −12.
				dx = dx + (-(x * x)) * (kansei * Deltatime);
				if(dx < -mchl){
					dx = -mchl;
				}
			}else{
				dx += ((x * x) * (kansei * Deltatime));
				if(dx > mchl){
					dx = mchl;
				}
			}

			// Movement applies only on the platform (state 0) or in the groove (state 2) and only
			// while the board is level.
			ballposition = (float) (ballposition + dx);
			
			// 壁判定
			if(ballposition < 70f){
				// Hitting the left wall in the groove drops the ball to the floor (state 3); on
				// the platform it just stops.
				ballposition = 70f;
				if(green_ball_state == 2){
					green_ball_state = 3;
				    // 落下音
				    Assets.sp.play( Assets.otiru, (float) 1.0f, (float) 1.0f, 0, 0, 1 );
				}
				dx = 0;
			}
			// Reaching the right edge from the platform starts the first fall into the groove.
			if(ballposition > 570f){
				ballposition = 570f;
				if(green_ball_state == 0){
					green_ball_state = 1;
				    // 落下音
				    Assets.sp.play( Assets.otiru, (float) 1.0f, (float) 1.0f, 0, 0, 1 );
				}
				dx = 0;
			}
		}
	}

	//**********************************************************************
	// 赤玉の移動量演算(台が水平の時のみ)
	//**********************************************************************
	public void ballmove2(float x) {
		// 基準FPS
		float taiki = 60.0f;
		double Deltatime = taiki / fps.getFPS();

		// 慣性定数
		double kansei = 0.00055;
		// The limit used is half of this, so red's speed is capped at ±3 per call against green's
		// ±12.
		double mchl = 6.0f;
		
		if(red_ball_state == 0 && sw_state == 0){
			// X軸を使う
			if(x > 0){
				dx2 = dx2 + (-(x * x)) * (kansei * Deltatime);
				if(dx2 < -mchl / 2f){
					dx2 = -mchl / 2f;
				}
			}else{
				dx2 += ((x * x) * (kansei * Deltatime));
				if(dx2 > mchl / 2f){
					dx2 = mchl / 2f;
				}
			}

			// Red never changes state at its left wall of 210, it only stops there.
			ballposition2 = (float) (ballposition2 + dx2);
			
			// 壁判定
			if(ballposition2 < 210f){
				ballposition2 = 210f;
				dx2 = 0;
			}
			// The right edge always starts red's single fall to the floor at 470.
			if(ballposition2 > 570f){
				ballposition2 = 570f;
				red_ball_state = 1;
			    // 落下音
			    Assets.sp.play( Assets.otiru, (float) 1.0f, (float) 1.0f, 0, 0, 1 );
				dx2 = 0;
			}
		}
	}
	
}
