package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage06R implements GLSurfaceView.Renderer {
	private int mBgTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	
	private static float item_pos_X[] = {0,76,198,320,442,564}; //アイテム位置
	
	/**
	 * Texture atlas size in pixels; dividing pixel coordinates by it gives UV fractions, e.g.
	 * 604/1024 ≈ 0.59.
	 */
	private float textureX = 1024;
	private float textureY = 1024;
	
	/**
	 * Used both for the XMLManager reads and for getting Resources when loading textures.
	 */
	private Context Stage06;
	
	//状態
	public int loaded = 0; //読み込み完了ステータス
	
	public int opendoor = 0; //ドア開く
	public int selectitem = 0; //共通アイテム
	public int item4 = 1; //隠れているアイテム
	public int door_lock_state = 0; //ドアの鍵
	public double dx = 0.0;
	public double dy = 0.0;
	
	//ドア
	public float doorposition1 = 320; //ドア位置
	/**
	 * X centre of the middle door panel; doorposition1 is the front panel, and doorposition3 is
	 * the Y of the panel seen behind the backdrop.
	 */
	public float doorposition2 = 320; //ドア位置
	public float doorposition3 = 427; //ドア位置
	/**
	 * At 0 only the two closed strips show; at 1 or more the upper strip at y 240 gets a half-open
	 * overlay, and at 2 or more the lower one at y 260 does too.
	 */
	public int slide_door_state = 0; //すべり戸状態
	
	public Stage06R(Context context){
		//コンテキスト設定
		Stage06 = context;
	}

	/**
	 * Draw order is the stacking order: each later draw lands on top of the earlier ones.
	 */
	public void renderMain(GL10 gl) {
		//共通アイテムの状態を取得する
		selectitem = XMLManager.read_xml("item", "selectitem", Stage06);
		//隠れているアイテムの状態を取得する
		item4 = XMLManager.read_xml("item", "item4", Stage06);
		//アルファ値有効
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE the source colour is added unscaled, so these textures are blended as if
		// their colour were already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 160.0f, 420.0f, mBgTexture, 0.62890625f, 0.0f, 0.15625f, 0.41015625f, 1.0f, 1.0f, 1.0f, 1.0f);
		// Drawn before the full-screen backdrop, so it shows only where that backdrop is
		// see-through.
		GraphicUtil.drawTexture(gl, 320, doorposition3, 140.0f, 280.0f, mainTexture , 0/textureX, 604/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// UV size 0.625 x 0.703125 is 640/1024 by 720/1024, the upper 640x720 area of the backdrop
		// texture.
		GraphicUtil.drawTexture(gl, 320, 360, 640.0f, 720.0f, mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//閉まってる状態のドア
		GraphicUtil.drawTexture(gl, 320, 240, 100.0f, 20.0f, mainTexture , 144/textureX, 604/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//すべり戸半分
		if(slide_door_state >= 1){
			// Same screen spot as the closed strip above, so it covers that strip.
			GraphicUtil.drawTexture(gl, 320, 240, 100.0f, 20.0f, mainTexture , 248/textureX, 604/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		//閉まってる状態のドア
		GraphicUtil.drawTexture(gl, 320, 260, 100.0f, 20.0f, mainTexture , 144/textureX, 604/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//すべり戸半分
		if(slide_door_state >= 2){
			GraphicUtil.drawTexture(gl, 320, 260, 100.0f, 20.0f, mainTexture , 248/textureX, 604/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//ドア
		GraphicUtil.drawTexture(gl, 180, 320, 40.0f, 560.0f, mainTexture , 228/textureX, 0/textureY, 40/textureX, 560/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Same texture region as the left post at 180; 180 and 460 lie 140 on either side of the
		// centre 320.
		GraphicUtil.drawTexture_REF(gl, 460, 320, 40.0f, 560.0f, mainTexture , 228/textureX, 0/textureY, 40/textureX, 560/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Middle panel is drawn between the two post layers, so the posts drawn next cover its
		// edges.
		GraphicUtil.drawTexture(gl, doorposition2, 324.0f, 312.0f, 520.0f, mainTexture , 272/textureX, 0/textureY, 312/textureX, 520/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 180, 320, 40.0f, 560.0f, mainTexture , 184/textureX, 0/textureY, 40/textureX, 560/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture_REF(gl, 460, 320, 40.0f, 560.0f, mainTexture , 184/textureX, 0/textureY, 40/textureX, 560/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Front panel is drawn after both post layers, so it lies above them.
		GraphicUtil.drawTexture(gl, doorposition1, 322.0f, 344.0f, 560.0f, mainTexture , 588/textureX, 0/textureY, 344/textureX, 560/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//柱
		GraphicUtil.drawTexture(gl, 90, 320.0f, 180.0f, 600.0f, mainTexture , 0/textureX, 0/textureY, 180/textureX, 600/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Pillars at 90 and 550 are likewise 230 on either side of 320.
		GraphicUtil.drawTexture_REF(gl, 550, 320.0f, 180.0f, 600.0f, mainTexture , 0/textureX, 0/textureY, 180/textureX, 600/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//アルファ値有効
		gl.glEnable(GL10.GL_BLEND);
		// From here on, ordinary alpha blending is used for the item area.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//アイテムゾーン
		GraphicUtil.drawTexture(gl, 320, 840, 640.0f, 240.0f, itembgTexture, 0.0f, 0.0f, 0.625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//item1
		GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
		//item2
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
		//item3
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);
		//item4
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		//Copyyright
		GraphicUtil.drawTexture(gl, 320, 910, 340.0f, 36.0f, mCopyrightTexture, 0.0f, 0.0f, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// Blending is turned off so the next frame starts from the same state.
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Uses the area and offset that onSurfaceChanged stored in Global.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom 960 and top 0 make Y grow downward, so the item bar at y 840 sits near the
        // bottom.
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		renderMain(gl);
		
		// Both flags are set again after every frame, not only the first one.
		loaded = 1; //読み込み完了通知
		Global.loading = 0; //読み込み完了通知
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// Grows in 2:3 steps until either side reaches the screen. 720x1280 stops at 720x1080,
		// offsetY 100. 1200x1280 stops at 852x1278 with offsetY 1.
		// A zero width or height gives a 0x0 area.
		int mWidth = 0;
		int mHeight = 0;
		//縦横比保って丁度いいサイズ作成
		while(mWidth + 2 <= width && mHeight + 3 <= height){
			mWidth += 2;
			mHeight += 3;
		}
		Global.mWidth = mWidth;	//横幅
		Global.mHeight	= mHeight;	//縦幅
		
		//ゲーム用セットアップ
		int offsetX = (width - mWidth)/2;
	    int offsetY = (height - mHeight)/2;
		Global.mOffsetX = offsetX;
		Global.mOffsetY = offsetY;
		// Keeps this surface's GL handle in Global.
		Global.gl = gl;
		
		//テクスチャ読み込み
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl) {
        // Frees the previous ids before loading new ones; GL skips any id that is 0, as the ids
        // are on the first call.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        final Resources r = Stage06.getResources();
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1); //背景
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage06);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg); //アイテム背景
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1); //アイテム
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only the shade model is set here and ids from an earlier context are dropped; textures wait for onSurfaceChanged.
		mBgTexture = mainTexture = itembgTexture = itemALLTexture = mCopyrightTexture = 0;
		gl.glShadeModel(GL10.GL_FLAT); //フラットシェーディング
    }
}
