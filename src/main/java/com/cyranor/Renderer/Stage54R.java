/*
 * Renders one game scene with OpenGL ES 1.0 into a 640x960 coordinate space that has its origin at
 * the top left. Each frame draws, in order, the backgrounds, door sprites, a signal, a window with
 * a green marker, the stairs, a drain and an exhaust vent that gives off smog particles. A
 * four-arrow panel is drawn when stage_state is nonzero, and the item bar and the credit strip
 * come last. Every frame rereads the item flags through XMLManager. onSurfaceChanged works out a
 * centred 2:3 viewport and reloads every texture, which renderMain then draws with. Public fields
 * such as opendoor, green_pos, sw, stage_state and mokumoku_pos decide what gets drawn, and
 * obj_move moves door_pos with clamped momentum.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage54R implements GLSurfaceView.Renderer {

	/**
	 * Keeps the context, because loadTextures and the per-frame XML reads both need it.
	 */
	public Stage54R(Context context) {
		this.Stage54 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem_smog(400, 80); // 最大パーティクル数
	}

	private FPSClass fps;

	public void renderMain(GL10 gl) {

		// These flags are read again on every frame, so a value changed through XMLManager shows
		// up on the next frame without extra work.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage54);
		item4 = XMLManager.read_xml("item", "item4", Stage54);
		item12 = XMLManager.read_xml("item", "item12", Stage54);
		item13 = XMLManager.read_xml("item", "item13", Stage54);
		item14 = XMLManager.read_xml("item", "item14", Stage54);
		item15 = XMLManager.read_xml("item", "item15", Stage54);

		// FPSの算出
		fps.calcFPS();

		// A nonzero sw is cleared on its fifth frame. Starting with sw_cnt at 0, frames one to
		// four count up and draw the pressed arrow. Frame five resets both values before drawing,
		// so the highlight shows for four frames.
		if (sw != 0) {
			sw_cnt++;
			if (sw_cnt >= 5) {
				sw_cnt = 0;
				sw = 0;
			}
		}

		// The textures are blended as premultiplied alpha. The particles, and everything drawn
		// after the arrow panel, switch to GL_SRC_ALPHA.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 背景2
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
				640 / textureX, 0 / textureY,
				160 / textureX, 420 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);

		// This sprite is drawn before background layer 1, so that layer paints over it wherever
		// the layer is opaque.
		if (opendoor == 0) {
			// pull
			GraphicUtil
					.drawTexture(gl, 320, 427, 140, 280, mainTexture,
							0 / textureX, 0 / textureY,
							140 / textureX, 280 / textureY,
							1.0f, 1.0f, 1.0f, 1.0f);

		}

		// 背景1
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,
				0 / textureX, 0 / textureY,
				640 / textureX, 720 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		// The same 200x120 atlas region is stamped three times across the top, at x = 94, 320 and
		// 546. Texture coordinates are pixel values divided by the 1024 atlas size; for example,
		// 800/1024 = 0.78125.
		GraphicUtil.drawTexture(gl, 94, 60, 200, 120, mBgTexture,
				800 / textureX, 0 / textureY,
				200 / textureX, 120 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 320, 60, 200, 120, mBgTexture,
				800 / textureX, 0 / textureY,
				200 / textureX, 120 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 546, 60, 200, 120, mBgTexture,
				800 / textureX, 0 / textureY,
				200 / textureX, 120 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		// 信号
		GraphicUtil.drawTexture(gl, 320, 260, 100, 24, signalTexture,
				0 / textureX, 0 / textureY,
				800 / textureX, 384 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		// Index 17 is the last entry in the marker tables. Only at that index is the lit signal
		// row (v = 400) drawn over the base signal.
		if (green_pos == 17) {
			GraphicUtil.drawTexture(gl, 320, 260, 100, 24, signalTexture,
					0 / textureX, 400 / textureY,
					800 / textureX, 384 / textureY, 1.0f, 1.0f,
					1.0f, 1.0f);
		}
		// 窓
		GraphicUtil.drawTexture(gl, (float) 516, (float) 400, 160, 160,
				mainTexture, 222 / textureX, 0 / textureY,
				160 / textureX, 160 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		// green_pos must stay between 0 and 17. Any other value throws
		// ArrayIndexOutOfBoundsException here.
		GraphicUtil.drawTexture(gl, green_posX[green_pos],
				green_posY[green_pos], 32, 32, mainTexture,
				383 / textureX, 0 / textureY,
				32 / textureX, 32 / textureY, 1.0f, 1.0f, 1.0f,
				1.0f);

		// 階段
		GraphicUtil.drawTexture(gl, 124, 400, 192, 192, mainTexture,
				416 / textureX, 0 / textureY,
				192 / textureX, 192 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);

		// ドア
		if (opendoor == 1) {
			GraphicUtil
					.drawTexture(gl, 228, 437, 80, 320, mainTexture,
							141 / textureX, 0 / textureY,
							80 / textureX, 320 / textureY,
							1.0f, 1.0f, 1.0f, 1.0f);

		}

		// 下水溝
		GraphicUtil.drawTexture(gl, 320, 700, 640, 40, mainTexture,
				0 / textureX, 862 / textureY,
				640 / textureX, 40 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);
		// 排気口
		GraphicUtil
				.drawTexture(gl, mokumoku_pos, 660, 200, 120, mainTexture,
						609 / textureX, 0 / textureY,
						200 / textureX, 120 / textureY, 1.0f,
						1.0f, 1.0f, 1.0f);

		// Two particles are spawned at the vent on every frame. velX is -0.5 + (r - 0.5) * 3,
		// which runs from -2.0 to 1.0. velY is negative, and since the y axis points down, the
		// smog rises. life falls between 25 and 75.
		int particleNum = 2;
		for (int i = 0; i < particleNum; i++) {
			float x = mokumoku_pos;
			float y = 610;
			float velX = -0.5f + (rand.nextFloat() - 0.5f) * 3.0f; // -2.0f ~
																	// 1.0f
			float velY = -4f - rand.nextFloat() * 8.0f; // -4.0f ~ -12.0f

			// 生存期間
			float life = 25.0f + (rand.nextFloat() * 50.0f);

			mParticleSystem.add(x, y, life, velX, velY);
		}

		// The particles are drawn with non-premultiplied blending, and the previous mode is
		// restored straight after.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 更新・描画
		mParticleSystem.update();
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// アイテムにbackがある場合
		if (stage_state != 0) {
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture,
					0 / textureX, 244 / textureY,
					640 / textureX, 720 / textureY, 1.0f, 1.0f,
					1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture,
					644 / textureX, 244 / textureY,
					200 / textureX, 100 / textureY, 1.0f, 1.0f,
					1.0f, 1.0f);

			// Four copies of one 140px arrow sprite are placed 158px from the centre (320,360) at
			// 0, 90, 180 and 270 degrees: 360-202 = 478-320 = 158.
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture,
					0 / textureX, 321 / textureY,
					540 / textureX, 540 / textureY, 1.0f, 1.0f,
					1.0f, 1.0f);

			GraphicUtil.drawTexture(gl, 320, 202, 140, 140, mainTexture,
					541 / textureX, 321 / textureY,
					140 / textureX, 140 / textureY, 1.0f, 1.0f,
					1.0f, 1.0f);
			GraphicUtil.drawTexture_Rotate(gl, 478, 360, 140, 140,
					mainTexture, 541 / textureX, 321
							/ textureY, 140 / textureX, 140
							/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 90);
			GraphicUtil.drawTexture_Rotate(gl, 320, 518, 140, 140,
					mainTexture, 541 / textureX, 321
							/ textureY, 140 / textureX, 140
							/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 180);
			GraphicUtil.drawTexture_Rotate(gl, 162, 360, 140, 140,
					mainTexture, 541 / textureX, 321
							/ textureY, 140 / textureX, 140
							/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 270);
			// Values 1 to 4 draw the pressed sprite (u = 682) over the matching arrow. Any other
			// value draws no highlight.
			switch (sw) {
			case 1: // 上
				GraphicUtil.drawTexture(gl, 320, 202, 140, 140, mainTexture,
						682 / textureX, 321 / textureY,
						140 / textureX, 140 / textureY, 1.0f,
						1.0f, 1.0f, 1.0f);
				break;
			case 2: // 右
				GraphicUtil.drawTexture_Rotate(gl, 478, (float) 360, 140, 140,
						mainTexture, 682 / textureX, 321
								/ textureY, 140 / textureX, 140
								/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 90);

				break;
			case 3: // 下
				GraphicUtil.drawTexture_Rotate(gl, 320, 518, 140, 140,
						mainTexture, 682 / textureX, 321
								/ textureY, 140 / textureX, 140
								/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 180);
				break;
			case 4: // 左
				GraphicUtil.drawTexture_Rotate(gl, 162, 360, 140, 140,
						mainTexture, 682 / textureX, 321
								/ textureY, 140 / textureX, 140
								/ textureY, 1.0f, 1.0f, 1.0f, 1.0f, 270);
				break;
			}

		}

		// Everything drawn from here to the end uses non-premultiplied alpha.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 画面下
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture,
				0 / textureX, 0 / textureY,
				640 / textureX, 240 / textureY, 1.0f, 1.0f,
				1.0f, 1.0f);

		// アイテム
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(15, item15, selectitem, itemALLTexture, gl);

		// 出典
		GraphicUtil
				.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,
						0 / textureX, 0 / textureY,
						680 / textureX, 576 / textureY, 1.0f,
						1.0f, 1.0f, 1.0f);

		// Blending is switched off again so the GL state is left as it was found at the start of
		// the frame.
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {
		// These viewport values come from onSurfaceChanged, so this method depends on that one
		// having run first.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// top = 0 and bottom = 960 flip the y axis, so y grows downward in every drawTexture call.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// These flags are set only after a complete frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// -----------------------------------------------------------------------
		// 画面サイズ計算
		// -----------------------------------------------------------------------
		int w, h;
		// The empty loop grows w by 2 and h by 3 until either one would overflow, which finds the
		// largest 2:3 rectangle that fits. For 1080x1920 it stops at 1080x1620, giving mOffsetY =
		// (1920-1620)/2 = 150.
		for (w = 0, h = 0; w + 2 <= width && h + 3 <= height; w += 2, h += 3) {
		}
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - Global.mWidth) / 2;
		Global.mOffsetY = (height - Global.mHeight) / 2;

		// テクスチャの読み込み
		Global.gl = gl;
		// Textures are reloaded on every surface change, because the texture IDs are tied to the
		// GL context.
		loadTextures(gl);
	}

	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int signalTexture;

	private int mParticleTexture;

	/**
	 * Atlas size used to turn pixel coordinates into the 0..1 texture range.
	 */
	private float textureX = 1024;
	private float textureY = 1024;

	public int loaded = 0;
	public int opendoor = 0;

	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int item13 = 1;
	public int item14 = 1;
	public int item15 = 1;

	public int set_item = 0;
	public int green_pos = 1;

	/**
	 * Paired tables of marker positions, 18 entries each, indexed by green_pos. Entry 0 is (0,0).
	 */
	public int green_posX[] = { 0, 456, 486, 516, 546, 576, 516, 456, 486, 516,
			546, 576, 456, 456, 486, 516, 546, 576 };
	public int green_posY[] = { 0, 460, 460, 460, 460, 460, 430, 400, 400, 400,
			400, 400, 370, 340, 340, 340, 340, 340 };

	public int sw = 0;
	public int sw_cnt = 0;
	public float mokumoku_pos = 516;

	Random rand = Global.rand;
	public int stage_state = 0;// 0=初期状態

	public int lock_state = 0;

	public float door_pos = 660;

	private void loadTextures(GL10 gl) {
		// 画像読み込み
		Resources res = Stage54.getResources();

		// Deletes the previous texture IDs before loading new ones. On the first call every ID is
		// 0, and glDeleteTextures silently ignores a name of 0.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg6);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage54);
		signalTexture = GraphicUtil.loadTexture(gl, res, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, res,
				R.drawable.particle_smog);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	private Context Stage54;

	private ParticleSystem_smog mParticleSystem;

	private double dx = 0;

	/**
	 * dragX squared times 0.001 is added to the velocity dx, with the sign opposite to the drag. A
	 * drag of 20 gives 0.4, so a positive drag lowers dx by 0.4. Only the limit on the pushed side
	 * is enforced: -2 for a positive drag, +2 otherwise.
	 */
	public void obj_move(float dragX) {

		if (dragX > 0) {
			dx += dragX * dragX * -0.001;
			if (dx < -2)
				dx = -2;
		} else {
			dx += dragX * dragX * 0.001;

			if (dx > 2)
				dx = 2;
		}

		// door_pos is clamped to 40..660. Reaching either end sets dx to zero, so the next drag
		// starts again from rest.
		door_pos += dx;

		if (door_pos < 40) {
			door_pos = 40;
			dx = 0;
		}

		if (door_pos > 660) {
			door_pos = 660;
			dx = 0;
		}
	}


}
