/*
 * Draws a puzzle stage with a sliding door, a lock, four switch panels and an item strip through
 * OpenGL ES 1.0, and moves the door from a tilt value. onSurfaceChanged fits a centred 2:3
 * viewport, publishes it in Global and reloads the textures; onDrawFrame then sets a 640x960
 * projection and calls renderMain. renderMain rereads the item flags through XMLManager and paints
 * the layers back to front. The public fields opendoor, sw_cnt and door_pos choose what is drawn,
 * and obj_move changes door_pos between frames.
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

public class Stage41R implements GLSurfaceView.Renderer {
	private Context Stage41; // コンテキスト
	
	private int mBgTexture; // ステージ背景
	private int mainTexture; // メイン
	private int mainTexture2; // 扉
	private int itembgTexture; // アイテム背景
	private int itemALLTexture; // アイテムたち
	private int mCopyrightTexture; // 著作権表示
	/**
	 * Pixel size of the mainTexture sheet; source rectangles are divided by these, so a region
	 * starting at x=141 maps to u=141/1024, about 0.138.
	 */
	private float textureX = 1024.0f;
	private float textureY = 512.0f;

	private FPSClass fps;					// FPS制御クラス

	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int set_item = 0;

	// 操作盤
	public int[] sw_cnt = {0, 0, 0, 0};
	/**
	 * Left edge, in mainTexture pixels, of each 104-wide switch face; sw_cnt entries index this
	 * array, so each must stay in 0..3, and sw_cnt[0]=2 draws the face starting at u=432/1024.
	 */
	public float[] sw_pos_X = {222, 327, 432, 537};

	public int stage_state = 0;
	public int lock_state = 0;

	/**
	 * Horizontal centre of the 800-wide door strip; obj_move keeps it within 40..660, and it
	 * starts at the right-hand limit.
	 */
	public float door_pos = 660;
	
	// Constructor
	public Stage41R(Context ctx){		
		Stage41 = ctx;	
		fps = new FPSClass(10);
	}	

	// ステージメイン
	public void renderMain(GL10 gl){
		// 設定ファイルからアイテムに関する情報を取得する
		selectitem = XMLManager.read_xml("item", "selectitem", Stage41);
		// Reread on every frame, so values assigned to these fields elsewhere last only until the
		// next draw.
		item4 = XMLManager.read_xml("item", "item4", Stage41);
		item6 = XMLManager.read_xml("item", "item6", Stage41);
		item9 = XMLManager.read_xml("item", "item9", Stage41);
		item11 = XMLManager.read_xml("item", "item11", Stage41);
		item12 = XMLManager.read_xml("item", "item12", Stage41);
		
		fps.calcFPS();

		// Layers are painted back to front with no depth test, so the door strip and lock drawn
		// before the 640x720 base show only where that base lets them through.
		gl.glEnable(GL10.GL_BLEND);		// alpha合成
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		// 現在のカラーに加算する
	
		// 壁の下地 (160x420)
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 641.0f/1024.0f, 0.0f/1024.0f, 160.0f/1024.0f, 420.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// 扉の上と下 (800x280)
		GraphicUtil.drawTexture(gl, door_pos, 428, 800, 280, mainTexture2, 0.0f/1024.0f, 0.0f/1024.0f, 800.0f/1024.0f, 280.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		// ロックをかける (140x280)
		if(opendoor == 0) 
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0.0f/textureX, 0.0f/textureY, 140.0f/textureX, 280.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

		// 下地 (640x720)
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0.0f/1024.0f, 0.0f/1024.0f, 640.0f/1024.0f, 720.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// ナイフ刺さった跡 (180x120)
		GraphicUtil.drawTexture(gl, 320, 60, 180, 120, mBgTexture, 802.0f/1024.0f, 0.0f/1024.0f, 180.0f/1024.0f, 120.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);

		// 扉の柱部分 (600x60)
		GraphicUtil.drawTexture(gl, 320, 196, 600, 60, mainTexture, 0.0f/textureX, 321.0f/textureY, 600.0f/textureX, 60.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
	
		// 操作盤 (104x104)
		GraphicUtil.drawTexture(gl, 64,  400, 104, 104, mainTexture, sw_pos_X[sw_cnt[0]]/textureX, 0.0f/textureY, 104.0f/textureX, 104.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Each panel takes its source column from sw_pos_X through the matching sw_cnt entry.
		GraphicUtil.drawTexture(gl, 180, 400, 104, 104, mainTexture, sw_pos_X[sw_cnt[1]]/textureX, 0.0f/textureY, 104.0f/textureX, 104.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 460, 400, 104, 104, mainTexture, sw_pos_X[sw_cnt[2]]/textureX, 0.0f/textureY, 104.0f/textureX, 104.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 576, 400, 104, 104, mainTexture, sw_pos_X[sw_cnt[3]]/textureX, 0.0f/textureY, 104.0f/textureX, 104.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// ロック開くところ (80x320)
		if(opendoor == 1) 
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 141.0f/textureX, 0.0f/textureY, 80.0f/textureX, 320.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);		// 通常のalpha合成

		// アイテム背景部分 (640x240)
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0.0f/1024.0f, 0.0f/1024.0f, 640.0f/1024.0f, 240.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// アイテム
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11,item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0.0f/512.0f, 0.0f/64.0f, 340.0f/512.0f, 36.0f/64.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glDisable(GL10.GL_BLEND);		// alpha合成終了
	}

	// ステージ更新
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);		// マトリックスモードを射影に
		gl.glLoadIdentity();						// マトリックスをリセット
		// Top is 0 and bottom 960, so y grows downward and the item strip at y=840 sits near the
		// bottom.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);	// 正射影の指定
		gl.glMatrixMode(GL10.GL_MODELVIEW);		// マトリックスモードをモデルビューに
		gl.glLoadIdentity();						// マトリックスをリセット
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		// バッファをクリア
	
		renderMain(gl);
		
		// Set after every frame, together with clearing Global.loading.
		loaded = 1;
		Global.loading = 0;
	}

	// 画面サイズ変更時
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 横幅と縦の比率を2:3にする
		int w = 0;
		int h = 0;
		// Grows a 2:3 box in steps of 2 by 3 until either side reaches the surface size, so the
		// game area keeps the 640:960 ratio. For example, 720x1280 stops at w=720, h=1080. A
		// surface with 0 on either side gives 0x0.
		do {
			if (w + 2 > width || h + 3 > height) break;
			w+=2;
			h+=3;
		}while(true);
	
		Global.mWidth = w;
		Global.mHeight = h;
		// Spare space is split evenly to centre the box; for 720x1280 the offsets are 0 and 100,
		// and an odd remainder is rounded down.
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		
		Global.gl = gl;
		loadTextures(gl);		// テクスチャのロード。					
	}

	// テクスチャのロード
	private void loadTextures(GL10 gl) {
		Resources r = Stage41.getResources();
		// Names from the previous load are released first; on the first call all six are 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage41);
		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage40_2);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}

	// ステージ生成
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);		// フラットシェーディング
	}

	// 扉の移動速度
	private double dx = 0;
	// 傾きに応じて扉を左右に動かす
	public void obj_move(float dt){
		
		// The square of dt times 0.001 is added to dx: positive dt pushes the door left, zero or
		// negative pushes it right, capped at 2 per call. For dt=10, dx moves by 0.1 per call and
		// reaches the cap after 20 calls from rest.
		if(dt > 0)	{
			dx += dt*dt * -0.001;
			if(dx < -2)dx = -2;
		}

		else {
			dx += dt*dt * 0.001;
			if(dx > 2)dx = 2;
		}

		door_pos += dx;

		// Reaching either end zeroes dx, so a reversed tilt starts the door from rest.
		if(door_pos < 40){
			door_pos = 40;
			dx = 0;
		}

		if(door_pos > 660){
			door_pos = 660;
			dx = 0;
		}
	}

}
