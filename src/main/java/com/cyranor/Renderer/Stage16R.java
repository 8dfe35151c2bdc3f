/*
 * Draws one escape-room stage with OpenGL ES 1.0 and animates its puzzle: two balls on vertical
 * rails and two keys in keyholes. onSurfaceChanged fits a 2:3 viewport into the screen, stores its
 * size and offsets in Global, and reloads every texture. onDrawFrame then maps a 640x960 virtual
 * canvas onto that viewport and calls renderMain. Each renderMain call rereads inventory values
 * through XMLManager, advances the animations by one step, and paints back to front: door, room,
 * puzzle parts, an optional zoomed keyhole view, inventory and credit. Nothing in this class sets
 * a key state to 1, a ball state to nonzero, a ball speed or opendoor to 2, so those must be set
 * from outside.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage16R implements GLSurfaceView.Renderer {
	
	private static float[] item_pos_X={0,76,198,320,442,564};//アイテムの座標
	
	private int mBgTexture;//画像のID
	private int itembgTexture;//インベントリのテクスチャID 
	private int stage11_20_windowbg;//窓の背景のテクスチャID 
	private int mainTexture;//扉となる画像のID
	private int mainTexture2;//窓となる画像のID
	private int itemALLTexture;//アイテム全てのテクスチャID
	private int mCopyrightTexture;
	
	/**
	 * Set to 1 once a frame has been drawn; it is never reset here.
	 */
	public int loaded=0;
	public int opendoor=0;//0 = 閉じている, 1 = 開いている, 2  =  出て行った
	public int selectitem=0;
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 1;
	public int item8 = 1;
	
	/**
	 * At 0 only the room is shown. At 1 or 2 a zoomed view of the upper or lower keyhole is laid
	 * over it, and any nonzero value also draws the item background on top.
	 */
	public int stage_state=0;
	
	/**
	 * At 0 the key stays inside. At 1 renderMain turns it each frame, and at 2 it is fixed at -90
	 * degrees. The room view changes the keyhole sprites as soon as the value is nonzero.
	 */
	public int kanagu_state_t = 0;//上の鍵穴から出た鍵
	public int kanagu_state_b = 0;//下の鍵穴から出た鍵
	public float kanagu_rotate_t = 0;//上の鍵の角度
	public float kanagu_rotate_b = 0;//下の鍵の角度
	/**
	 * Nonzero while the ball is in flight; renderMain sets it back to 0 when the ball falls past y
	 * 440.
	 */
	public int ball_state_l =0;//左のボールの状態
	public int ball_state_r =0;//右のボールの状態
	/**
	 * Vertical centre in canvas pixels, where y grows downward, so 440 is the rest position and
	 * smaller values are higher.
	 */
	public float ball_pos_l =440;//左のボールの座標
	public float ball_pos_r =440;//右のボールの座標
	public float sw_l_alpha=1f;//まだ押されていない方のスイッチの光の強さ
	public float sw_r_alpha=1f;//まだ押されていない方のスイッチの光の強さ
	
	/**
	 * Upward speed in pixels per frame. Gravity subtracts 0.4 each frame, so the speed turns
	 * negative and the ball falls back.
	 */
	public float ball_speed_l = 0;//左の鍵穴のボールの速さ
	public float ball_speed_r = 0;//右の鍵穴のボールの速さ
	
	private int sound_allow = 1;
		
	
	private FPSClass fps;
	private Context Stage16;//コンテキスト
	
	/**
	 * Divisors that turn pixel positions in the atlas into 0..1 texture coordinates; for example
	 * 436/textureX and 0/textureY address the button sprite.
	 */
	private float textureX = 1024;//メインテクスチャの横幅（テクスチャ座標用）
	private float textureY= 512;//メインテクスチャの縦幅（テクスチャ座標用）
	private float textureX2 = 1024;//テクスチャ2の横幅（テクスチャ座標用）
	private float textureY2= 1024;//テクスチャ2の縦幅（テクスチャ座標用）


	public Stage16R(Context context) {//コンストラクタ


		Stage16 = context;
		// The frame counter sets the size of the key rotation step in renderMain.
		this.fps = new FPSClass(10);

	}
	
	public void renderMain(GL10 gl) {
		
		// The selection and item values are reread on every frame, so a value written to the item
		// store shows up on the next frame.
		selectitem = XMLManager.read_xml("item","selectitem",Stage16);
		item4 = XMLManager.read_xml("item","item4",Stage16);
		item5 = XMLManager.read_xml("item","item5",Stage16);
		item6 = XMLManager.read_xml("item","item6",Stage16);
		item8 = XMLManager.read_xml("item","item8",Stage16);
		
		fps.calcFPS();
		
        gl.glEnable(GL10.GL_BLEND);
		// Starts with a blend that adds the source colour unscaled. The translucent buttons switch
		// to GL_SRC_ALPHA for a moment and then restore this blend, so later sprites are
		// unaffected.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		if(kanagu_state_t==1 && kanagu_rotate_t  > -90){//上の鍵穴から出た鍵の角度を変える
			// The step scales with the frame rate: at 60 fps the key turns 8 degrees per frame, so
			// from 0 it passes -90 on the 12th frame (-96). It is then clamped to -90, and state 2
			// ends the rotation.
			kanagu_rotate_t =  kanagu_rotate_t-(60/fps.getFPS()*8);
			if(kanagu_rotate_t <= -90){
				kanagu_rotate_t = -90;
				kanagu_state_t=2;//壁に対して垂直になった鍵.これ以降は角度はそのまま.これ以上回転させない.
			}
		}
		
		if(kanagu_state_b==1 &&  kanagu_rotate_b  > -90){//下の鍵穴から出た鍵の角度を変える
			kanagu_rotate_b =  kanagu_rotate_b-(60/fps.getFPS()*8);
			if(kanagu_rotate_b <= -90){
				kanagu_rotate_b  = -90;
				kanagu_state_b=2;//壁に対して垂直になった鍵.これ以降は角度はそのまま.これ以上回転させない.
			}
		}
		
		if(ball_state_l!=0){//ボールが出たら
			// The glow of the unpressed switch fades by 0.02 per frame while the ball moves,
			// reaching about 0 after 50 frames; nothing here raises it again.
			sw_l_alpha = sw_l_alpha-0.02f;
			// Position uses the speed before the speed drops. For example, a starting speed of 10
			// moves the ball to 430, then 420.4, then 411.2, and it peaks once the speed has
			// fallen to 0.
			ball_pos_l = ball_pos_l-ball_speed_l;
			ball_speed_l = ball_speed_l-0.4f;
			
			// Landing test: once the ball drops below the rest line it snaps back to 440 and
			// stops, and sound_allow is set to 1 again.
			if(ball_pos_l>440){
				ball_pos_l = 440;
				ball_state_l=0;
				sound_allow = 1;
			}
		}
		
		if(ball_state_r!=0){//ボールが出たら
			sw_r_alpha = sw_r_alpha-0.02f;
			ball_pos_r = ball_pos_r-ball_speed_r;
			ball_speed_r = ball_speed_r-0.4f;
			if(ball_pos_r>440){
				ball_pos_r = 440;
				ball_state_r=0;
				sound_allow = 1;
			}

		}
		
		// Both balls must be above y 220 in the same frame. The door opens only from 0 and closes
		// only from 1, so the balls never undo state 2.
		if(ball_pos_r<220 && ball_pos_l<220){//ボールが既定の位置に来たら
			if(opendoor==0)opendoor=1;//扉を開く
		}else{
			if(opendoor==1)opendoor=0;
		}
		
		// Drawn first so that the door and the room can cover it.
		GraphicUtil.drawTexture(gl,320,360,160,420, mBgTexture,0.62890625f,0,0.15625f,0.41015625f,1,1,1,1);//背後の扉背景
		
		if(opendoor!=2)//開いてない場合
		GraphicUtil.drawTexture(gl,320,427,140,280, mainTexture,0/textureX,0/textureY,140/textureX,280/textureY,1,1,1,1);//扉
		
		// The room is painted after the door, so wherever the room texture is opaque it covers the
		// door.
		GraphicUtil.drawTexture(gl,320,360,640,720, mBgTexture,0,0,0.625f,0.703125f,1,1,1,1);//背景
		
		//以下室内要素
		GraphicUtil.drawTexture(gl,120,508,100,100, mainTexture,436/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//左ボタン背景
		
		//ここに押されていない方のボタンの透けてるやつを表示
		if(ball_state_l!=0){
			// Switches to alpha-scaled blending so that sw_l_alpha actually fades the sprite, then
			// restores the default blend.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GraphicUtil.drawTexture(gl,120,508,100,100, mainTexture,540/textureX,0/textureY,100/textureX,100/textureY,1,1,1,sw_l_alpha);//左ボタン透けてる背景
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		GraphicUtil.drawTexture(gl,520,508,100,100, mainTexture,436/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//右ボタン背景
		
		if(ball_state_r!=0){
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GraphicUtil.drawTexture(gl,520,508,100,100, mainTexture,540/textureX,0/textureY,100/textureX,100/textureY,1,1,1,sw_r_alpha);//右ボタン透けてる背景
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		GraphicUtil.drawTexture(gl,320,219,640,20, mainTexture,0/textureX,324/textureY,640/textureX,20/textureY,1,1,1,1);//横のレール
		
		GraphicUtil.drawTexture(gl,120,290,20,320, mainTexture,852/textureX,0/textureY,20/textureX,320/textureY,1,1,1,1);//左レール
		GraphicUtil.drawTexture(gl,520,290,20,320, mainTexture,852/textureX,0/textureY,20/textureX,320/textureY,1,1,1,1);//右レール
		
		GraphicUtil.drawTexture(gl,120,ball_pos_l,80,80, mainTexture,644/textureX,324/textureY,80/textureX,80/textureY,1,1,1,1);//左球
		GraphicUtil.drawTexture(gl,520,ball_pos_r,80,80, mainTexture,644/textureX,324/textureY,80/textureX,80/textureY,1,1,1,1);//右球
		
		GraphicUtil.drawTexture(gl,320,260,100,20, mainTexture,228/textureX,0/textureY,100/textureX,20/textureY,1,1,1,1);//上のレール(扉ギミック）
		
		// The lower rail piece appears whenever opendoor is 1 or 2.
		if(opendoor!=0)
		GraphicUtil.drawTexture(gl,320,260,100,20, mainTexture,332/textureX,0/textureY,100/textureX,20/textureY,1,1,1,1);//下のレール(扉ギミック）
		
		
		if(kanagu_state_t==0) GraphicUtil.drawTexture(gl,386,348,100,100, mainTexture,644/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//上の鍵穴背景　
		
		if(kanagu_state_b==0) GraphicUtil.drawTexture(gl,386,508,100,100, mainTexture,644/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//下の鍵穴背景
		
		GraphicUtil.drawTexture(gl,386,348,100,100, mainTexture,728/textureX,324/textureY,100/textureX,100/textureY,1,1,1,1);//上の鍵穴
		
		GraphicUtil.drawTexture(gl,386,508,100,100, mainTexture,728/textureX,324/textureY,100/textureX,100/textureY,1,1,1,1);//下の鍵穴
		
		if(kanagu_state_t!=0) GraphicUtil.drawTexture(gl,386,348,100,100, mainTexture,748/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//上の鍵穴の金
		
		if(kanagu_state_b!=0) GraphicUtil.drawTexture(gl,386,508,100,100, mainTexture,748/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//下の鍵穴の金
				
		//ここまで室内要素
		
		if(opendoor==2)//開いてたら
		GraphicUtil.drawTexture(gl,228,437,80,320, mainTexture,144/textureX,0/textureY,80/textureX,320/textureY,1,1,1,1);//扉

		
		// Zoomed upper keyhole; the key sprite uses kanagu_rotate_t, so the rotation advanced
		// earlier in this frame is visible here.
		if(stage_state==1){
			
			GraphicUtil.drawTexture(gl,320,360,540,540,stage11_20_windowbg,0,0/1024f,540/1024f,540/1024f,1,1,1,1);//鍵穴拡大表示
			
			GraphicUtil.drawTexture(gl,190,360,280,540, mainTexture2,0/textureX2,0/textureY2,280/textureX2,540/textureY2,1,1,1,1);//窓
			
			
				// Translating and then rotating makes the key turn about (430, 340), the keyhole
				// centre. Push and pop keep this transform from moving later sprites.
				gl.glPushMatrix();
				gl.glTranslatef(430, 340, 0);
				gl.glRotatef(kanagu_rotate_t, 0, 0, 1);		
				GraphicUtil.drawTexture(gl,0,0,580,140, mainTexture2, 284/1024f,0/1024f,580/1024f,140/1024f, 1,1,1,1);//回転する鍵
				gl.glPopMatrix();
			
			GraphicUtil.drawTexture(gl,430,340,80,80, mainTexture2,868/1024f,0/1024f,80/1024f,80/1024f, 1,1,1,1);//鍵穴
			
			if(kanagu_state_t==0)  GraphicUtil.drawTexture(gl,210,340,100,100, mainTexture2,0/1024f,544/1024f,100/1024f,100/1024f,1,1,1,1);//鍵穴の金
	
			
		}
		
		
		// Same layout as the upper view, but driven by the lower key's angle and state.
		if(stage_state==2){

			GraphicUtil.drawTexture(gl,320,
					360,540,540,stage11_20_windowbg,0,0/1024f,540/1024f,540/1024f,1,1,1,
					1);//鍵穴拡大表示
			
			GraphicUtil.drawTexture(gl,190,360,280,540, mainTexture2,0/textureX2,0/textureY2,280/textureX2,540/textureY2,1,1,1,1);//窓
			
			
				gl.glPushMatrix();
				gl.glTranslatef(430, 340, 0);
				gl.glRotatef(kanagu_rotate_b, 0, 0, 1);		
				GraphicUtil.drawTexture(gl,0,0,580,140, mainTexture2, 284/1024f,0/1024f,580/1024f,140/1024f, 1,1,1,1);//回転する鍵
				gl.glPopMatrix();
			
			GraphicUtil.drawTexture(gl,430,340,80,80, mainTexture2,868/1024f,0/1024f,80/1024f,80/1024f, 1,1,1,1);//鍵穴
			
			if(kanagu_state_b==0)  GraphicUtil.drawTexture(gl,210,340,100,100, mainTexture2,0/1024f,544/1024f,100/1024f,100/1024f,1,1,1,1);//鍵穴の金
	
			
		}
		
		//ここまで
		
		if(stage_state!=0){
			// Drawn after the zoom view, so this frame and the restore-data button sit on top of
			// it.
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0f, 0.23828125f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);//背景表示
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100,itembgTexture, 0.62890625f, 0.23828125f, 0.1953125f, 0.09765625f, 1, 1, 1, 1);//データ復元ボタン背景

		}

		// From here on every sprite uses standard alpha blending, for the inventory and the
		// credit.
		gl.glEnable(GL10.GL_BLEND);//blend設定 透過処理を有効に（α(透明度)値により透過) 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f, 0f, 0.625f, 0.234375f, 1f, 1f, 1f, 1f);//持ち物（インベントリ）背景


		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		// Item 7 gets a fixed state of 2 instead of a value read from the item store.
		GraphicUtil.item_display(7, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);

		//クレジット表示
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,0f,0f, 0.6640625f, 0.5625f, 1f, 1f, 1f, 1f);//クレジット

		// Blending is left disabled; the next renderMain call enables it again at its start.
		gl.glDisable(GL10.GL_BLEND);
	
	}


	@Override
	public void onDrawFrame(GL10 gl) {

		// The viewport and offsets come from onSurfaceChanged, so drawing stays 2:3 and centred,
		// with empty bars on the longer axis.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Setting top to 0 and bottom to 960 flips y, so the origin is the upper-left corner and
		// every position in renderMain lies in a 640x960 canvas.
		gl.glOrthof(0, 640,  960,0, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// 基本となる描画
		renderMain(gl);

		// Both flags are set after each completed frame, so they change as soon as the first frame
		// has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// /////////Open GL初期化
		int mWidth = 0;
		int mHeight = 0;
		
		// アスペクト比2:3を保ったまま大きさを求める
		int widthAspect = 2;
		int heightAspect = 3;

		// Grows the size in 2:3 steps until either side reaches the screen. Example: on 720x1280 it stops at 720x1080, so the offsets are 0
		// and 100.
		for (; mWidth + widthAspect <= width && mHeight + heightAspect <= height; mWidth += widthAspect, mHeight += heightAspect) {
		}

		Global.mWidth = mWidth;
		Global.mHeight = mHeight;

		// Integer division puts an odd leftover pixel on the far side.
		Global.mOffsetX = (width - mWidth) / 2;
		Global.mOffsetY = (height - mHeight) / 2;

		Global.gl = gl;

		// テクスチャの読み込み
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		
		Resources r = Stage16.getResources(); //リソースを取得
		
		// Frees the seven previous texture names before reloading, so a repeated surface change
		// does not keep old textures. On the first call all names are 0, which glDeleteTextures
		// ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, stage11_20_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg2);
		mainTexture =  GraphicUtil.loadTexture(gl, r, R.drawable.stage16_1);
		mainTexture2 =  GraphicUtil.loadTexture(gl, r, R.drawable.stage16_2);
		stage11_20_windowbg = GraphicUtil.loadTexture(gl, r, R.drawable.stage11_20_windowbg);//鍵穴の窓拡大の背景
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only sets flat shading; textures are loaded in onSurfaceChanged, which GLSurfaceView
		// calls after surface creation.
		gl.glShadeModel(GL10.GL_FLAT);
	}

}
