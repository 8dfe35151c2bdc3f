package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage22R implements GLSurfaceView.Renderer {
	private Context Stage22;
	private int mainTexture;
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;
	private ParticleSystem_smog mParticleSystem;

	/**
	 * Atlas size used to turn pixel rectangles of mainTexture into 0..1 texture coordinates, e.g.
	 * 140/1024 ≈ 0.137 for the closed door's width.
	 */
	private float textureX = 1024;
	private float textureY = 1024;

	/**
	 * Stays 0 until the first frame has been drawn, then stays 1.
	 */
	public int loaded = 0;

	public int opendoor = 0;

	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9 = 1;
	public int item10 = 0;
	Random rand = Global.rand;

	/**
	 * While a state is 0, renderMain adds two smoke particles per frame at that fan. Any other
	 * value stops new smoke, and particles already added still run through update and draw.
	 */
	public int kemuri_state_left = 0;
	public int kemuri_state_right = 0;

	/**
	 * One row index into sw_color per scope, left then right. Each must stay within 0..6 because
	 * sw_color has seven rows; the start value {0,0} tints both scopes white (1,1,1).
	 */
	public int[] sw_cnt = {0,0};
	public float[][] sw_color = {{1,1,1},{1,0,1},{0,0,0},{0.95f,0.6f,0},{0.65f,0.65f,0.9f},{0.6f,0.3f,0},{0,1,1}};
	public float[] sw_color_R = {0.3f,0.9f,0.6f,0f,1f};
	public float[] sw_color_G = {0.8f,0f,0.2f,0.7f,1f};
	public float[] sw_color_B = {0.1f,0f,0.8f,1f,1f};

	public Stage22R(Context context) {
		Stage22 = context;

		// パーティクルシステムの初期化
		mParticleSystem = new ParticleSystem_smog(400, 80);
	}

	/**
	 * The item fields are reloaded from XML on every call, so their start values only matter until
	 * the first frame. Later draws cover earlier ones, so the order of the calls below is the
	 * layering order.
	 */
	public void renderMain(GL10 gl) {
		selectitem = XMLManager.read_xml("item", "selectitem", Stage22);
		item4 = XMLManager.read_xml("item", "item4", Stage22);
		item6 = XMLManager.read_xml("item", "item6", Stage22);
		item8 = XMLManager.read_xml("item", "item8", Stage22);
		item9 = XMLManager.read_xml("item", "item9", Stage22);
		item10 = XMLManager.read_xml("item", "item10", Stage22);

		gl.glEnable(GL10.GL_BLEND);
		// A source factor of GL_ONE adds texture colour without scaling it by its alpha, while the
		// destination is still reduced by that alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
				161f / 256f, 0f, 40f / 256f, 210f / 512f, 1, 1, 1, 1);
		// The closed door is drawn before the full background frame so the frame covers its edges.
		// When opendoor is 1 the open leaf is drawn later instead, on top of the scopes and fans.
		if (opendoor == 0)
			// 扉
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f
					/ textureX, 0f / textureY, 140f / textureX, 280f / textureY,
					1, 1, 1, 1);
		// Full-screen background, 640x720 texels taken 1:1 from the top-left of the 1024 texture.
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f / 1024f,
				0f / 1024f, 640f / 1024f, 720f / 1024f, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 320, 244, 440, 420, mainTexture, 0f
				/ textureX, 324f / textureY, 440f / textureX, 420f / textureY,
				1, 1, 1, 1);

		// 左のスコープ
		GraphicUtil
				.drawTexture(gl, 108, 438, 100, 100, mainTexture, 228f
						/ textureX, 0f / textureY, 100f / textureX,
						100f / textureY, 1, 1, 1, 1);

		// 右のスコープ
		GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 228f
				/ textureX, 0f / textureY, 100f / textureX, 100f / textureY, 1,
				1, 1, 1);

		// 左のスコープカラー
		GraphicUtil.drawTexture(gl, 108, 438, 100, 100, mainTexture, 332f
				/ textureX, 0f / textureY, 100f / textureX, 100f / textureY,
				sw_color[sw_cnt[0]][0], sw_color[sw_cnt[0]][1],
				sw_color[sw_cnt[0]][2], 1);

		// 右のスコープカラー
		GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 332f
				/ textureX, 0f / textureY, 100f / textureX, 100f / textureY,
				sw_color[sw_cnt[1]][0], sw_color[sw_cnt[1]][1],
				sw_color[sw_cnt[1]][2], 1);

		// 左のスコープ枠
		GraphicUtil.drawTexture(gl, 108, 438, 100, 100, mainTexture, 436f
				/ textureX, 0f / textureY, 100f / textureX, 100f / textureY, 1,
				1, 1, 1);

		// 右のスコープ枠
		GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 436f
				/ textureX, 0f / textureY, 100f / textureX, 100f / textureY, 1,
				1, 1, 1);
		
		// 左の換気扇
		GraphicUtil.drawTexture(gl, 140, 660, 120, 120, mainTexture, 540f
				/ textureX, 0f / textureY, 120f / textureX, 120f / textureY, 1,
				1, 1, 1);
		
		// 右の換気扇
		GraphicUtil.drawTexture(gl, 500, 660, 120, 120, mainTexture, 540f
				/ textureX, 0f / textureY, 120f / textureX, 120f / textureY, 1,
				1, 1, 1);

		// The open leaf sits left of the doorway centre (228 against 320), and only the value 1
		// draws it.
		if (opendoor == 1)
			// 開いた扉
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f/textureX, 0f/textureY,80f/textureX,320f/textureY, 1, 1, 1, 1);   

		if(kemuri_state_left==0){
			// 煙
			for (int i = 0; i < 2; i++) {
				// Left smoke drifts left on average: rand gives 0..1, so velX spans (−0.5·3 − 0.5)
				// = −2.0 to (0.5·3 − 0.5) = 1.0.
				float velX = (rand.nextFloat() - 0.5f) * 3.0f + -0.5f;
				// Always upward on the y-down canvas, from −4 to −12.
				float velY = -4.0f - (rand.nextFloat() * 8.0f);
				// Size ranges from 35 to 85.
				float size = (rand.nextFloat() * 50.0f) + 35.0f;
				mParticleSystem.add(140f, 660f, size, velX, velY); 
				}
		}
		
		if(kemuri_state_right==0){
			// 煙
			for (int i = 0; i < 2; i++) {
				// Mirror of the left fan: velX spans −1.0 to 2.0, so the right smoke drifts right
				// on average.
				float velX = (rand.nextFloat() - 0.5f) * 3.0f + 0.5f;
				float velY = -4.0f - (rand.nextFloat() * 8.0f);
				float size = (rand.nextFloat() * 50.0f) + 35.0f;
				mParticleSystem.add(500f, 660f, size, velX, velY); 
				}
		}
		
		// アイテムフレーム
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f, 0f,
				160f / 256f, 60f / 256f, 1, 1, 1, 1);
		// アイテム表示
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		// Items are drawn in the order 6, 8, 9, 4, 10, so a later item is drawn over an earlier
		// one where they overlap.
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);
		
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f,
				0f, 170f / 256f, 18f / 32f, 1, 1, 1, 1);

		// パーティクルの更新と描画
		mParticleSystem.update();
		// Smoke is drawn last, over the item bar. update runs once per frame before this, so the
		// smoke speed follows the frame rate.
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glDisable(GL10.GL_BLEND);
	}
	// /////////
	// 描画 //
	// ///////
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Top is 0 and bottom is 960, so y grows downward and one unit is one canvas pixel across
		// the 2:3 viewport.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// /////////
		// 描画 //
		// ///////
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// These flags are set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	// ///////////////////////////
	// サーフェイス生成時の処理 //
	// /////////////////////////
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
	}

	// ///////////////////////////
	// サーフェイス変更時の処理 //
	// /////////////////////////
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// オフセット計算
		int vx = 0;
		int vy = 0;

		// Grow a 2:3 box until either side reaches the surface. For example, 720x1280 stops at
		// 720x1080 and gives offsets (0, 100). A side that is not a multiple of its step
		// leaves the rest: a width of 721 gives vx 720, and (721-720)/2 truncates to 0.
		while (vx + 2 <= width && vy + 3 <= height) {
			vx += 2;
			vy += 3;
		}
		Global.mWidth = vx;
		Global.mHeight = vy;
		Global.mOffsetX = (width - vx) / 2;
		Global.mOffsetY = (height - vy) / 2;
		Global.gl = gl;

		// Textures are reloaded on every surface change, since a new surface may come with a new
		// GL context.
		loadTextures(gl);
	}

	// ///////////////
	// テクスチャ読み込み //
	// ///////////////
	private void loadTextures(GL10 gl) {
		Resources r = Stage22.getResources();
		// Deleting the old names first keeps repeated reloads from piling up textures. On the
		// first call all six are 0, which glDeleteTextures ignores.
		gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage22);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil
				.loadTexture(gl, r, R.drawable.particle_smog);
	}
}
