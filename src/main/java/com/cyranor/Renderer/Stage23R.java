/*
 * Draws a stage in which tilting the device slides a small blade inside two fans. The blade turns
 * a switch on when it is centred, and the scene is layered into a centred 2:3 viewport.
 * onSurfaceChanged must run before onDrawFrame: it sets the shared Global viewport fields and
 * loads the textures. obj_move is called from outside with tilt values and updates the blade
 * position, its speed, lock_state and the switch sound. renderMain reads that state and the item
 * flags from XML every frame. obj_pos_X/Y, lock_state, opendoor and the bar positions are shared
 * between these two paths.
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

public class Stage23R implements GLSurfaceView.Renderer{
	private Context Stage23;
	private int mainTexture;
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;

	/**
	 * Atlas size for mainTexture. Pixel rectangles divided by it give 0..1 texture coordinates.
	 */
	private float textureX = 1024;
	private float textureY = 1024;

	public int loaded = 0;

	public int opendoor = 0;

	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9 = 1;
	public int item10 = 1;

	/**
	 * Blade offset from each fan's centre, kept within −70..70 by obj_move. It starts at the
	 * lower-left limit, away from the ±10 switch zone.
	 */
	public float obj_pos_X = -70;
	public float obj_pos_Y = 70;
	/**
	 * Blade velocity per obj_move call, clamped to ±7 and reset to 0 when the blade hits a limit.
	 */
	public double dx = 0;
	public double dy = 0;

	/**
	 * 1 while the blade sits in the switch zone with the door closed, otherwise 0.
	 */
	public int lock_state = 0;
	/**
	 * Centre x of the two bars drawn over the scene. The right bar uses drawTexture_REF with the
	 * same atlas region as the left one.
	 */
	public float saku_pos_left = 150;
	public float saku_pos_right = 490;

	private FPSClass fps;
	
	public Stage23R(Context context) {
		Stage23 = context;

		// The frame-rate reading from this object scales the blade's acceleration in obj_move.
		fps = new FPSClass(10);
	}

	public void renderMain(GL10 gl) {
		selectitem = XMLManager.read_xml("item", "selectitem", Stage23);
		item4 = XMLManager.read_xml("item", "item4", Stage23);
		item6 = XMLManager.read_xml("item", "item6", Stage23);
		item8 = XMLManager.read_xml("item", "item8", Stage23);
		item9 = XMLManager.read_xml("item", "item9", Stage23);
		item10 = XMLManager.read_xml("item", "item10", Stage23);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
				161f / 256f, 0f, 40f / 256f, 210f / 512f, 1, 1, 1, 1);
		if (opendoor == 0)
			// 扉
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f
					/ textureX, 0f / textureY, 140f / textureX, 280f / textureY,
					1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f / 1024f,
				0f / 1024f, 640f / 1024f, 720f / 1024f, 1, 1, 1, 1);

		// 左の換気扇
		GraphicUtil.drawTexture(gl, 120, 294, 200, 200, mainTexture, 228f
				/ textureX, 0f / textureY, 200f / textureX, 200f / textureY, 1,
				1, 1, 1);

		// 右の換気扇
		GraphicUtil.drawTexture(gl, 520, 294, 200, 200, mainTexture, 228f
				/ textureX, 0f / textureY, 200f / textureX, 200f / textureY, 1,
				1, 1, 1);

		// 小さい羽
		GraphicUtil.drawTexture(gl, 130 + obj_pos_X, 294 + obj_pos_Y, 60, 60,
				mainTexture, 646f / textureX, 0f / textureY, 60f / textureX,
				60f / textureY, 1, 1, 1, 1);

		// Both small blades share one offset, so the two fans show the same motion.
		GraphicUtil.drawTexture(gl, 530 + obj_pos_X, 294 + obj_pos_Y, 60, 60,
				mainTexture, 646f / textureX, 0f / textureY, 60f / textureX,
				60f / textureY, 1, 1, 1, 1);

		// Fan covers drawn after the blades, so the blades appear inside the fans.
		GraphicUtil.drawTexture(gl, 120, 294, 200, 200, mainTexture, 432f
				/ textureX, 0f / textureY, 200f / textureX, 200f / textureY, 1,
				1, 1, 1);

		GraphicUtil.drawTexture(gl, 520, 294, 200, 200, mainTexture, 432f
				/ textureX, 0f / textureY, 200f / textureX, 200f / textureY, 1,
				1, 1, 1);

		// スイッチ
		GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 344f
				/ textureX, 324f / textureY, 100f / textureX, 20f / textureY, 1,
				1, 1, 1);
		
		// スイッチONのテクスチャ
		if(lock_state==1||opendoor!=0)
		GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 448f
				/ textureX, 324f / textureY, 100f / textureX, 20f / textureY, 1,
				1, 1, 1);

		if (opendoor == 1) {
			// 扉
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f
					/ textureX, 0f / textureY, 80f / textureX,
					320f / textureY, 1, 1, 1, 1);
		}
		
		// 右サク
		GraphicUtil.drawTexture_REF(gl, saku_pos_right, 380, 340, 680, mainTexture, 0f
				/ textureX, 324f / textureY, 340f / textureX, 680f / textureY,
				1, 1, 1, 1);
		// 左サク
		GraphicUtil.drawTexture(gl, saku_pos_left, 380, 340, 680, mainTexture, 0f
				/ textureX, 324f / textureY, 340f / textureX, 680f / textureY,
				1, 1, 1, 1);
		
		// アイテムフレーム
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f, 0f,
				160f / 256f, 60f / 256f, 1, 1, 1, 1);
		// アイテム表示
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);
		
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f,
				0f, 170f / 256f, 18f / 32f, 1, 1, 1, 1);
		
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

		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// /////////
		// 描画 //
		// ///////
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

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

		// Grows a 2:3 viewport in steps of 2x3 until it no longer fits. For example, 1080x1920
		// ends at 1080x1620 with offsets (0, 150).
		while (vx + 2 <= width && vy + 3 <= height) {
			vx += 2;
			vy += 3;
		}
		Global.mWidth = vx;
		Global.mHeight = vy;
		Global.mOffsetX = (width - vx) / 2;
		Global.mOffsetY = (height - vy) / 2;
		Global.gl = gl;

		loadTextures(gl);
	}

	// ///////////////
	// テクスチャ読み込み //
	// ///////////////
	private void loadTextures(GL10 gl) {
		Resources r = Stage23.getResources();
		// On the first call all five names are 0, and glDeleteTextures ignores 0.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage23);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, r, R.drawable.copyright);
	}
	
	public void obj_move(float px, float py) {
		
		fps.calcFPS();
		// The step is scaled so the blade gains about the same speed per second at any frame rate.
		// At 30 fps grv is 2·0.00065 = 0.0013, so a tilt of 5 changes speed by 25·0.0013 = 0.0325
		// per call.
		double grv = (60.0f / fps.getFPS()) * 0.00065;
		
		// Tilt is squared, so only its sign picks the direction: a positive px pushes the blade
		// left and a negative px pushes it right.
		if (px > 0) {
			dx += px * px * -grv;
			if (dx < -7) {
				dx = -7;
			}
		} else {
			dx += px * px * grv;
			if (dx > 7) {
				dx = 7;
			}
		}
		obj_pos_X += dx;
		// Hitting a limit zeroes the speed, so the blade stops at the wall instead of pushing
		// against it.
		if (obj_pos_X < -70) {
			obj_pos_X = -70;
			dx = 0;
		}
		if (obj_pos_X > 70) {
			obj_pos_X = 70;
			dx = 0;
		}
		// Unlike x, a positive py pushes the blade down the y-down canvas.
		if (py > 0) {
			dy += py * py * grv;
			if (dy > 7) {
				dy = 7;
			}
		} else {
			dy += py * py * -grv;
			if (dy < -7) {
				dy = -7;
			}
		}
		obj_pos_Y += dy;
		if (obj_pos_Y < -70) {
			obj_pos_Y = -70;
			dy = 0;
		}
		if (obj_pos_Y > 70) {
			obj_pos_Y = 70;
			dy = 0;
		}
		
		// スイッチ ON / OFF 判定
		if(obj_pos_X<10 && obj_pos_X>-10 && obj_pos_Y>-10 && obj_pos_Y<10 && opendoor==0) {
			if(lock_state==0) {
				lock_state = 1;
				// スイッチON
				Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
			}
		} else if(lock_state==1) {
				lock_state = 0;
				// スイッチOFF
				Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
		}	
	}
}
