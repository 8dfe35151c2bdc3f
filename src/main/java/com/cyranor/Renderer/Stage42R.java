/*
 * Draws a stage whose door piece slides vertically behind the wall art, with a message panel, a
 * timed hint and the item strip, through OpenGL ES 1.0. onSurfaceChanged fits a centred 2:3
 * viewport into the surface and reloads textures; onDrawFrame sets a 640x960 projection and calls
 * renderMain. Other code sets door_pos and hint_state, and renderMain clamps door_pos and times
 * the open hint itself.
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

public class Stage42R implements GLSurfaceView.Renderer {
	private Context Stage42; // コンテキスト
	
	private int mBgTexture; // ステージ背景
	private int mainTexture; // メイン
	private int mainTexture2;// 床下
	
	private int itembgTexture; // アイテム背景
	private int itemALLTexture; // アイテムたち
	private int mCopyrightTexture; // 著作権表示
	
	private float textureX = 1024.0f; // テクスチャサイズX=1024
	private float textureY = 512.0f; // テクスチャサイズY=512
	
	private FPSClass fps;					// FPS制御クラス
	
	public int loaded = 0;
	public int opendoor = 0; // ステージクリアかどうか
	public int selectitem = 0; // 選択アイテムの番号
	// 各アイテムをゲットしたか
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int set_item = 0;
	
	// 操作盤のロックの座標
	public int[] sw_cnt = {0, 0, 0, 0};
	public float[] sw_pos_X = {222, 327, 432, 537};
	
	public int stage_state = 0;
	public int lock_state = 0;
	
	/**
	 * Vertical centre of the 140x280 door piece; since y grows downward, the start value 427 is
	 * the lowest allowed position.
	 */
	public float door_pos = 427;
	
	/**
	 * 0 shows the small hint and 1 the large one, which starts the timer; other values show
	 * neither.
	 */
	public int hint_state = 0; // ヒントステート
	public int hint_state_cnt = 0; // ヒントカウント変数

	
	// Constructor
	public Stage42R(Context ctx){		
		Stage42 = ctx;	
		fps = new FPSClass(10);
	}	
	
	// ステージメイン
	public void renderMain(GL10 gl){
		
		// 取得したアイテムの情報を設定ファイルから取得する
		selectitem = XMLManager.read_xml("item", "selectitem", Stage42);
		// Reread on every frame, so values assigned to these fields elsewhere last only until the
		// next draw.
		item4 = XMLManager.read_xml("item", "item4", Stage42);
		item6 = XMLManager.read_xml("item", "item6", Stage42);
		item9 = XMLManager.read_xml("item", "item9", Stage42);
		item11 = XMLManager.read_xml("item", "item11", Stage42);
		item12 = XMLManager.read_xml("item", "item12", Stage42);
	
		fps.calcFPS();

		gl.glEnable(GL10.GL_BLEND);		// alpha合成
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		// 現在のカラーに加算する
	
		// 壁の下地 (160x420)
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 641.0f/1024.0f, 0.0f/1024.0f, 160.0f/1024.0f, 420.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);

		// Values set elsewhere are pulled back before drawing: 500 becomes 427 and 100 becomes
		// 170.
		if(door_pos > 427) door_pos = 427;
		else if(door_pos < 170) door_pos = 170;
		// 扉の上 (140x280)
		GraphicUtil.drawTexture(gl, 320, door_pos, 140, 280, mainTexture, 0.0f/textureX, 0.0f/textureY, 140.0f/textureX, 280.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// 下地 (640x720)
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0.0f/1024.0f, 0.0f/1024.0f, 640.0f/1024.0f, 720.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// ナイフ刺さった跡 (180x120)
		GraphicUtil.drawTexture(gl, 320, 60, 180, 120, mBgTexture, 802.0f/1024.0f, 0.0f/1024.0f, 180.0f/1024.0f, 120.0f/1024.0f, 1.0f, 1.0f, 1.0f, 1.0f);

		// メッセージ (460x400)
		GraphicUtil.drawTexture(gl, 320, 360, 460, 400, mainTexture,  141.0f/textureX, 0.0f/textureY, 460.0f/textureX, 400.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// ヒント (280x100) or (220x180)
		if(hint_state == 0) 
			GraphicUtil.drawTexture(gl, 140, 670, 280, 100, mainTexture,  0.0f/textureX, 401.0f/textureY, 280.0f/textureX, 100.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		else if(hint_state == 1) {
			GraphicUtil.drawTexture(gl, 110, 590, 220, 180, mainTexture,  602.0f/textureX, 0.0f/textureY, 220.0f/textureX, 180.0f/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			// Counts drawn frames: the large hint is drawn 121 times before the count exceeds 120
			// and the state returns to 0 with a sound, so its time in seconds depends on the frame
			// rate.
			hint_state_cnt++;
			if(hint_state_cnt > 120) {
				hint_state_cnt = 0;
				hint_state = 0;
				Assets.sp.play(Assets.bosu, 1, 1, 0, 0, 1);
			}
		}
		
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
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);	// 正射影の指定
		gl.glMatrixMode(GL10.GL_MODELVIEW);		// マトリックスモードをモデルビューに
		gl.glLoadIdentity();						// マトリックスをリセット
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		// バッファをクリア
	
		renderMain(gl);
		
		loaded = 1;
		Global.loading = 0;
	}

	// 画面サイズ変更時
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 横幅と縦の比率を2:3にする
		int w = 0;
		int h = 0;
		// For a 1080x1920 surface the width limit stops the loop first, giving w=1080 and h=1620.
		do {
			if (w + 2 > width || h + 3 > height) break;
			w+=2;
			h+=3;
		}while(true);
	
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		// Centres the box: 1080x1920 gives offsets 0 and 150.
		Global.mOffsetY = (height - h) / 2;
		
		Global.gl = gl;
		loadTextures(gl);		// テクスチャのロード。					
		
	}

	// テクスチャのロード
	private void loadTextures(GL10 gl) {
		Resources r = Stage42.getResources();
		// Old names are released before reloading; on the first call they are 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage42);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}
	
	// ステージ生成
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);		// フラットシェーディング
	}
	
}
