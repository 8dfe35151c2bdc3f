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

public class Stage21R implements GLSurfaceView.Renderer {

	private Context Stage21;
	private int mBgTexture;
	private int mainTexture;
	private float textureX = 1024;
	private float textureY = 512;
	private float textureY2 = 1024;
	private int mainTexture2;

	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;

	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;

	public int item4 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9 = 1;
	public int item10 = 0;

	/**
	 * Horizontal centres of the door and of both trees; renderMain reads them every frame, so a
	 * change moves the sprite on the next frame.
	 */
	public float doorposition =320;
	public float tree_pos_left = 100;
	public float tree_pos_right = 540;
	
	// コンストラクタ
	public Stage21R(Context context) {
		Stage21 = context;
	}

	public void renderMain(GL10 gl) {

		selectitem = XMLManager.read_xml("item", "selectitem", Stage21);
		item4 = XMLManager.read_xml("item", "item4", Stage21);
		item6 = XMLManager.read_xml("item", "item6", Stage21);
		item8 = XMLManager.read_xml("item", "item8", Stage21);
		item9 = XMLManager.read_xml("item", "item9", Stage21);
		item10 = XMLManager.read_xml("item", "item10", Stage21);

		// ブレンド有効化
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 背景の描画
		// (gl,画像のx,画像のy,画像の幅,画像の高さ,materialid,切り出しx,切り出しy,切り出し幅,切り出し高さ,alpha,r,g,b)
		GraphicUtil.drawTexture(gl, 640 / 2, 720 / 2 , 320 / 2,
				840 / 2, mBgTexture, 805 / 1280f, 0 / 720f, 200 / 1280f,
				525 / 1280f, 1, 1, 1, 1);
		// The door is drawn between the two background layers so the full background covers its
		// edges.
		GraphicUtil.drawTexture(gl, doorposition, 854 / 2 ,
				140, 280, mainTexture, 0 / textureX, 0 / textureY,
				140 / textureX, 280 / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 640 / 2, 720 / 2 , 1280 / 2,
				1440 / 2, mBgTexture, 0 / 1280f, 0 / 720f, 800 / 1280f,
				900 / 1280f, 1, 1, 1, 1);

		// 左の木
		GraphicUtil.drawTexture(gl, tree_pos_left, 908 / 2 ,
				240, 280, mainTexture, 144 / textureX, 0 / textureY,
				240 / textureX, 280 / textureY, 1, 1, 1, 1);
		
		// Piece centred at (320, 200), taken from atlas x 388.
		GraphicUtil.drawTexture(gl, 640 / 2, 400 / 2 , 80,
				200, mainTexture, 388 / textureX, 0 / textureY,
				80 / textureX, 200 / textureY, 1, 1, 1, 1);
		// Wide 540x40 strip at y = 428, taken from atlas x 472.
		GraphicUtil.drawTexture(gl, 640 / 2, 856 / 2 , 540,
				40, mainTexture, 472 / textureX, 0 / textureY,
				540 / textureX, 40 / textureY, 1, 1, 1, 1);
		
		

		// 右の木（反転描画）
		GraphicUtil.drawTexture_REF(gl, tree_pos_right, 908 / 2,
				240, 280, mainTexture, 144 / textureX, 0 / textureY,
				240 / textureX, 280 / textureY, 1, 1, 1, 1);
		// Switches from colour-as-is blending to standard alpha blending for the inventory layer.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		// インベントリの描画
		GraphicUtil.drawTexture(gl, 640 / 2, 1680 / 2, 1280 / 2, 480 / 2,
				itembgTexture, 0 / 1280f, 0 / 720f, 800 / 1280f, 300 / 1280f,
				1, 1, 1, 1);

		// アイテムの描画
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);

		// 著作権表示
		GraphicUtil.drawTexture(gl, 640 / 2, 1820 / 2, 680 / 2, 72 / 2,
				mCopyrightTexture, 0 / 768f, 0 / 384f, 510 / 768f, 216 / 384f,
				1, 1, 1, 1);

		// ブレンド無効化
		gl.glDisable(GL10.GL_BLEND);

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Viewport
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		// Projection Matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A top of 0 and a bottom of 960 make y grow downward, the convention every position here
		// uses.
		gl.glOrthof(0f, 640f, 960f, 0, 0.5f, -0.5f);

		// Model view Matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// 画面クリア
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Flags that the stage has finished its first frame.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int w = 0;
		int h = 0;
		// Steps a 2:3 rectangle up to the largest that fits, e.g. 720x1280 gives 720x1080, offset
		// 100 from the top.
		while (w + 2 <= width && h + 3 <= height) {
			w += 2;
			h += 3;
		}
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		Global.gl = gl;
		loadTextures(gl);

	}

	private void loadTextures(GL10 gl) {
		Resources res = Stage21.getResources();
		// Frees the texture names from a previous surface; five names are listed because this
		// stage loads no second atlas or particle texture.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage21);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.copyright);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading suffices for textured quads without lighting.
		gl.glShadeModel(GL10.GL_FLAT);

	}
}
