/*
 * Draws a room whose two door sprites slide vertically in opposite directions by doorposition,
 * behind the room background, two shelves and the item bar. onSurfaceChanged fits a 2:3 viewport
 * into the surface and reloads five textures. onDrawFrame rebuilds the 640x960 projection with y
 * growing downward and calls renderMain. renderMain reads the selected item and three item flags
 * from XML storage on every frame.
 */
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

public class Stage13R implements GLSurfaceView.Renderer {

	private Context Stage13;

	public Stage13R(Context context) {
		Stage13 = context;
	}


	private static float[] item_pos_X =   {    0,   76,  198,  320,   442, 564};      //アイテムボックス処理

	private int    mainTexture;
	private float textureX = 1024;
	private float textureY = 512;
	private int    mBgTexture;

	private int    mainTexture2;

	private float textureX2 = 1024;
	private float textureY2 = 1024;

	private int    mCopyrightTexture;
	private int    itembgTexture;
	private int    itemALLTexture;


	private int stage11_20_windowbg;

	public int     loaded = 0;
	public int   opendoor = 0;
	public int   selectitem  =  0;
	public int   item4 = 1;
	public int   item5 = 1;
	public int   item6 = 1;
	/**
	 * Vertical offset in projection units. At 0 both doors sit at y 428; at 20 the left one moves
	 * down to 448 and the right one up to 408.
	 */
	public float doorposition = 0.0f;
	public void renderMain(GL10 gl) {

		selectitem = XMLManager.read_xml("item", "selectitem", Stage13);
		item4   =  XMLManager.read_xml("item","item4",  Stage13);
		item5   =  XMLManager.read_xml("item","item5", Stage13);
		item6   =  XMLManager.read_xml("item","item6", Stage13);

		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled by alpha for the room layers; the item bar below uses
		// alpha-scaled blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


		GraphicUtil.drawTexture(gl,320,360,160,420,mBgTexture,  (float)161/256,(float)0/256,(float)40/256,(float)105/256,1.0f,1.0f,1.0f,1.0f);// 右扉枠
		// Both door sprites are drawn before the room background, so they appear only through its
		// transparent pixels.
		GraphicUtil.drawTexture(gl, 320, 428+doorposition, 140, 280, mainTexture, 0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);// 左扉表示
		GraphicUtil.drawTexture(gl, 320, 428-doorposition, 140, 280, mainTexture, 144 / textureX, 0 / textureY, 140 / textureX, 280 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);// 右扉表示
		GraphicUtil.drawTexture(gl,320,360,640,720,mBgTexture,0/256.0f,0/256.0f,(float)160/256,(float)180/256,1.0f,1.0f,1.0f,1.0f);// 部屋背景
		GraphicUtil.drawTexture(gl, 312, 197, 160, 160, mainTexture, 288 / textureX, 0 / textureY, 160 / textureX, 160 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);// rightしたドア
		GraphicUtil.drawTexture(gl, 140, 380, 280, 460, mainTexture, 452 / textureX, 0 / textureY, 280 / textureX, 460 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);// 左棚
		// Uses the same source rectangle as the left shelf through drawTexture_REF, placed at x
		// 500, which mirrors x 140 about the centre line at 320.
		GraphicUtil.drawTexture_REF(gl, 500, 380, 280, 460, mainTexture, 452 / textureX, 0 / textureY, 280 / textureX, 460 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);// 右棚

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//描画部分
		GraphicUtil.drawTexture(gl,320,840,640,240,itembgTexture,0/256.0f,0/256.0f,(float)160/256,(float)60/256,1.0f,1.0f,1.0f,1.0f);             //枠

		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);//アイテム表示
		// Slots 2 and 3 always receive 2, while slots 4 to 6 use the values read above.
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);//アイテム表示

		GraphicUtil.drawTexture(gl,320,910,340,36,mCopyrightTexture,0/256.0f,0/256.0f,(float)170/256,(float)144/256,1.0f,1.0f,1.0f,1.0f);// 枠表示

		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Viewport and projection are reset every frame, so changes that onSurfaceChanged makes to
	 * Global take effect on the next draw.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		//Viewポートを設定する
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		//プロジェクション行列のモードをグローバル空間に変更
		gl.glMatrixMode(GL10.GL_PROJECTION);
		//プロジェクション行列初期化
		gl.glLoadIdentity();
		//平行投影設定
		gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);

		//モデルビュー行列のモードをローカル空間に変更
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		//モデルビュー行列初期化
		gl.glLoadIdentity();

		//画面をクリアする
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		//メイン描画
		renderMain(gl);



		// Set only after renderMain has finished the first complete frame.
		loaded = 1;
		Global.loading = 0;

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int canvasX = 0;
		int canvasY = 0;

		// Grows a 2:3 box in steps of 2 by 3 until a side would exceed the surface. A 1080x1920
		// surface yields 1080x1620, with offsets 0 and 150.
		while(canvasX + 2 <= width && canvasY + 3 <= height) {
			canvasX += 2;
			canvasY += 3;
		}
		Global.mWidth = canvasX;
		Global.mHeight = canvasY;
		Global.mOffsetX = (width - Global.mWidth) / 2;
		Global.mOffsetY = (height - Global.mHeight) / 2;
		Global.gl = gl;


		// Texture names belong to the GL context, so textures are reloaded on every surface
		// change.
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources res = Stage13.getResources();
		// Frees the five previous handles first. On the first call they are 0, which
		// glDeleteTextures ignores. The count must match the array length.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage13);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}

	//サーフェイスの初期化処理（Viewport設定前に実行）
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//シェーディングの設定
		gl.glShadeModel(GL10.GL_FLAT);
	}


}
