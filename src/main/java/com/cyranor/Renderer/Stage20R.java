package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_hanabi;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for one stage; GLSurfaceView calls its callbacks on the GL thread.
 */
public class Stage20R implements GLSurfaceView.Renderer {

	private int mParticleTexture;
	private ParticleSystem_hanabi mParticleSystem;

	private Context Stage20;
	private int mBgTexture;
	private int mainTexture;
	/**
	 * Pixel size of the main atlas, used to turn pixel rectangles into 0..1 texture coordinates,
	 * e.g. 140/1024 ≈ 0.137.
	 */
	private float textureX = 1024;
	private float textureY = 512;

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
	 * Scroll phase: 0 rests at the top, 1 scrolls down, 2 rests at -720, and 3 scrolls back;
	 * renderMain moves 1 to 2 and 3 to 0.
	 */
	public int stage_state = 0;

	/**
	 * Vertical offset added to every scene sprite; it stays between -720 and 0.
	 */
	public float base_position = 0;
	public int left_open_state = 0;
	public int right_open_state = 0;

	public int yogorestate = 0;
	public int yogorehover = 0;
	
	private int mainTexture2;
	private float textureY2 = 1024;
	public int[] sw_state = {0,0,0,0,0,0};
	/**
	 * Frame index per switch into sw_tex_posX, so each entry must stay within 0..2 or the array
	 * lookup throws.
	 */
	public int[] sw_cnt = {0,0,0,0,0,0};
	/**
	 * Atlas x of the three switch frames, each 72 pixels wide.
	 */
	private static float[] sw_tex_posX = {228,304,380};
	/**
	 * Per-switch highlight alpha that renderMain fades by 0.05 per frame, so a value of 1
	 * disappears in about 20 frames.
	 */
	public float[] sw_alpha = {0,0,0,0,0,0};
	Random rand = Global.rand;
	/**
	 * Counts emitted water particles and is not reset here, so emission stops for good after 500
	 * particles.
	 */
	public int warterin_count = 0;

	// コンストラクタ
	public Stage20R(Context context) {
		Stage20 = context;
		mParticleSystem = new ParticleSystem_hanabi(20,70);
	}

	public void renderMain(GL10 gl) {

		// Item values are reread every frame, so changes saved elsewhere appear on the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage20);
		item4 = XMLManager.read_xml("item", "item4", Stage20);
		item6 = XMLManager.read_xml("item", "item6", Stage20);
		item8 = XMLManager.read_xml("item", "item8", Stage20);
		item9 = XMLManager.read_xml("item", "item9", Stage20);
		item10 = XMLManager.read_xml("item", "item10", Stage20);

		// Scrolls 20 units per frame and clamps at the end, so 0 to -720 takes 36 frames before
		// the state becomes 2.
		if (stage_state == 1) {
			if (base_position > -720) {
				base_position -= 20;
				if (base_position <= -720) {
					base_position = -720;
					stage_state = 2;
				}
			}
		}
		if (stage_state == 3) {
			if (base_position < 0) {
				base_position += 20;
				if (base_position >= 0) {
					base_position = 0;
					stage_state = 0;
				}
			}
		}
		
		// The clamp keeps float error from leaving a small negative alpha.
		for(int i=0;i<6;i++){
			if(sw_alpha[i]>0){
				sw_alpha[i] -= 0.05;
				if(sw_alpha[i] < 0)sw_alpha[i] =0;
			}
		}
		

		// ブレンド有効化
		gl.glEnable(GL10.GL_BLEND);
		// The source colour is not scaled by its alpha, which suits textures whose colour is
		// already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 背景の描画
		// (gl,画像のx,画像のy,画像の幅,画像の高さ,materialid,切り出しx,切り出しy,切り出し幅,切り出し高さ,alpha,r,g,b)
		GraphicUtil.drawTexture(gl, 640 / 2, 720 / 2 + base_position, 320 / 2,
				840 / 2, mBgTexture, 805 / 1280f, 0 / 720f, 200 / 1280f,
				525 / 1280f, 1, 1, 1, 1);
		// The closed door is drawn before the full background so the background layer sits over
		// its edges.
		if (opendoor == 0) {
			GraphicUtil.drawTexture(gl, 640 / 2, 854 / 2 + base_position,
					140, 280, mainTexture, 0 / textureX, 0 / textureY,
					140 / textureX, 280 / textureY, 1, 1, 1, 1);
		}
		GraphicUtil.drawTexture(gl, 640 / 2, 720 / 2 + base_position, 1280 / 2,
				1440 / 2, mBgTexture, 0 / 1280f, 0 / 720f, 800 / 1280f,
				900 / 1280f, 1, 1, 1, 1);

		// Each switch picks its frame column from sw_cnt, e.g. sw_cnt[2] = 1 samples from x =
		// 304/1024.
		GraphicUtil.drawTexture(gl, 48, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[0]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 120, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[1]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 192, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[2]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 448, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[3]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 520, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[4]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 612, 414 + base_position, 72,
				260, mainTexture, sw_tex_posX[sw_cnt[5]] / textureX, 0/ textureY, 72/textureX, 260 / textureY, 1, 1, 1, 1);
		
		// Highlight overlays reuse the switch positions and the atlas strip at x = 456, faded by
		// sw_alpha.
		GraphicUtil.drawTexture_alpha(gl, 48, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[0]);
		GraphicUtil.drawTexture_alpha(gl, 120, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[1]);
		GraphicUtil.drawTexture_alpha(gl, 192, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[2]);
		GraphicUtil.drawTexture_alpha(gl, 448, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[3]);
		GraphicUtil.drawTexture_alpha(gl, 520, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[4]);
		GraphicUtil.drawTexture_alpha(gl, 612, 414 + base_position, 72,
				100, mainTexture, 456f / textureX, 0/ textureY, 72/textureX, 100 / textureY, sw_alpha[5]);
		
		
		
		
		// The open door is drawn after the switches and in front of the scene.
		if (opendoor == 1) {
			GraphicUtil.drawTexture(gl, 228, 437 + base_position, 80,
					320, mainTexture, 144 / textureX, 0 / textureY, 80/textureX, 320 / textureY, 1, 1, 1,1);
		}
		// Horizontal strip centred at y = 640 that scrolls with the scene.
		GraphicUtil.drawTexture(gl, 640 / 2, 1280 / 2+base_position, 1280/2, 240/2, mainTexture, 0 / textureX, 324/textureY, 640/textureX, 120 / textureY, 1, 1, 1, 1);

		// 門の前の水
		if (item10 == 0) {
			GraphicUtil.drawTexture(gl, 1180 / 2, 1340 / 2 + base_position,
					200 / 2, 200 / 2, mainTexture, 644 / textureX, 324
							/ textureY, 100 / textureX, 100 / textureY, 1, 1,1, 1);
		}

		// 船
		if (right_open_state == 0) {
			GraphicUtil.drawTexture(gl, 1120 / 2, 1320 / 2 + base_position,
					320 / 2, 200 / 2, mainTexture, 696 / textureX, 0 / textureY,
					160 / textureX, 100 / textureY, 1, 1, 1, 1);
		} else {
			GraphicUtil.drawTexture(gl, 1180 / 2, 1080 / 2 + base_position,
					200 / 2, 240 / 2, mainTexture, 852 / textureX, 324
							/ textureY, 100 / textureX, 120 / textureY, 1, 1,
					1, 1);
		}

		if (left_open_state == 0) {
			GraphicUtil.drawTexture(gl, 160 / 2, 1320 / 2 + base_position,
					320 / 2, 200 / 2, mainTexture, 532 / textureX, 0 / textureY,
					160 / textureX, 100 / textureY, 1, 1, 1, 1);
		} else {
			GraphicUtil.drawTexture(gl, 100 / 2, 1080 / 2 + base_position,
					200 / 2, 240 / 2, mainTexture, 748 / textureX, 324
							/ textureY, 100 / textureX, 120 / textureY, 1, 1,
					1, 1);
		}
		

		// The lower part is centred at y = 1080, below the 960-high view, and comes into view at
		// base_position -720 (centre 360); it samples the second, 1024-tall atlas.
		GraphicUtil.drawTexture(gl, 640 / 2, 2160 / 2 + base_position, 1280 / 2,
				1440 / 2, mainTexture2, 0 / textureX, 0 / textureY2, 640 / textureX, 720 / textureY2, 1, 1, 1, 1);
		
		//項目「よごれ」
		GraphicUtil.drawTexture_alpha(gl, 640 / 2, 2160 / 2 + base_position, 640 / 2,
				200 / 2, mainTexture2, 644 / textureX, 0 / textureY2, 320 / textureX, 100 / textureY2, 1-yogorestate*0.2f);
		
		// Adds at most one particle per frame while scrolling down: x is random across 0..640, y
		// is 680±50, and the last three values are 0, 0..-10 and 10..20.
		if(warterin_count < 500 && stage_state==1){
			warterin_count++;
			float fx = rand.nextFloat() * 640;
			float fy = (rand.nextFloat()-0.5f) * 100 + 680;
			float fx2 = 0;
			float fy2 = - rand.nextFloat() * 10;
			float fy3 = rand.nextFloat() * 10 + 10;
			mParticleSystem.add(fx, fy, fy3, fx2, fy2);
		}
		
		// ブレンド有効化
		gl.glEnable(GL10.GL_BLEND);
		// From here the drawing ignores base_position, so the inventory stays fixed while the
		// scene scrolls; it also uses standard alpha blending.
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
		
		// Particles advance once per frame and draw with additive blending, after which the normal
		// blend function is restored.
		mParticleSystem.update();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// ブレンド無効化
		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * Resets both matrices each frame, so renderMain always starts from identity transforms.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Viewport
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		// Projection Matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// A top of 0 and a bottom of 960 make y grow downward, matching the screen-style
		// coordinates used throughout.
		gl.glOrthof(0f, 640f, 960f, 0, 0.5f, -0.5f);

		// Model view Matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// 画面クリア
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Marks the stage as drawn after its first completed frame.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Grows a 2:3 rectangle until either side would overflow, e.g. 1080x1920 gives 1080x1620
		// with a vertical offset of 150.
		int w = 0;
		int h = 0;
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
		Resources res = Stage20.getResources();
		// Frees the texture names held from a previous surface before reloading, so repeated
		// surface changes do not pile up textures.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage20_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage20_2);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.copyright);
		mParticleTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.particle);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading is enough for these unlit textured quads.
		gl.glShadeModel(GL10.GL_FLAT);

	}
}
