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

public class Stage44R implements GLSurfaceView.Renderer {
	/**
	 * GL texture names, zero until loadTextures assigns them.
	 */
	private int mBgTexture, itembgTexture, itemALLTexture, mainTexture,
			mainTexture2, mCopyrightTexture;
	/**
	 * slide_x is the shared x offset of three panels spaced 639 apart; move_now 1 or 2 starts a
	 * slide that stops at -319 or -958.
	 */
	public int loaded = 0, opendoor = 0, selectitem = 0, item4 = 1, item6 = 1,
			item11 = 1, item12 = 1, item13 = 1, slide_x = 320, move_now = 0,
			stage_state = 0, lock_state = 0;
	/**
	 * Velocity applied to door_pos by obj_move, kept within -2 to 2.
	 */
	private double dx = 0;
	public float door_pos = 660.0f;
	private FPSClass fps;
	private Context Stage44;
	/**
	 * Atlas size in pixels, used to turn mainTexture pixel rectangles into 0..1 texture
	 * coordinates.
	 */
	private float textureX = 1024, textureY = 512;

	public Stage44R(Context context) {
		Stage44 = context;
		fps = new FPSClass(10);

	}

	public void renderMain(GL10 gl) {
		// Item values are read from storage every frame, so a change written elsewhere shows on
		// the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage44);
		item4 = XMLManager.read_xml("item", "item4", Stage44);
		item6 = XMLManager.read_xml("item", "item6", Stage44);
		item11 = XMLManager.read_xml("item", "item11", Stage44);
		item12 = XMLManager.read_xml("item", "item12", Stage44);
		item13 = XMLManager.read_xml("item", "item13", Stage44);
		fps.calcFPS();
		// update move
		if (move_now == 1) {
			// Starting from 320, 32 steps reach -320, which is clamped to -319, one panel width of
			// 639. Mode 2 from -319 likewise stops at -958 after 32 steps.
			slide_x -= 20;
			if (slide_x <= -319) {
				slide_x = -319;
				move_now = 0;
			}
		} else if (move_now == 2) {
			slide_x -= 20;
			if (slide_x <= -958) {
				slide_x = -958;
				move_now = 0;
			}
		}

		gl.glEnable(GL10.GL_BLEND);
		// A source factor of ONE treats texture colours as already multiplied by alpha; the item
		// bar later switches to ordinary alpha blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Drawn before the panels, so the panels painted next cover these sprites except where a
		// panel's alpha lets them show.
		GraphicUtil.drawTexture(gl, slide_x + 1278, 360, 160, 420, mBgTexture,
				641.0f / 1024.0f, 0 / 256.0f, 40.0f / 256.0f,
				(0 + 105.0f) / 256.0f, 1, 1, 1, 1);

		if (opendoor == 0) {

			GraphicUtil.drawTexture(gl, slide_x + 1278, 427, 140, 280,
					mainTexture, (0.0f / textureX), (0.0f / textureY),
					140.0f / textureX, 280.0f / textureY, 1, 1, 1, 1);

		}

		GraphicUtil.drawTexture(gl, slide_x, 360, 640, 720, mBgTexture, 0, 0,
				640.0f / 1024.0f, 540.0f / 768.0f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 639, 360, 640, 720, mBgTexture, 0,
				0, 640.0f / 1024.0f, 540.0f / 768.0f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 1278, 360, 640, 720, mBgTexture,
				0, 0, 640.0f / 1024.0f, 540.0f / 768.0f, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, slide_x, 60, 180, 120, mBgTexture,
				802.0f / 1024.0f, 0 / 768.0f, 180.0f / 1024.0f,
				(0.0f + 90.0f) / 768.0f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 639, 60, 180, 120, mBgTexture,
				802.0f / 1024.0f, 0 / 768.0f, 180.0f / 1024.0f,
				(0.0f + 90.0f) / 768.0f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 1278, 60, 180, 120, mBgTexture,
				802.0f / 1024.0f, 0 / 768.0f, 180.0f / 1024.0f,
				(0.0f + 90.0f) / 768.0f, 1, 1, 1, 1);

		if (opendoor == 1) {
			// Uses a fixed x rather than slide_x, so this sprite does not scroll with the panels.
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture,
					(141.0f / textureX), (0.0f / textureY), 80.0f / textureX,
					320.0f / textureY, 1, 1, 1, 1);

		}

		GraphicUtil.drawTexture(gl, slide_x, 420, 200, 320, mainTexture,
				(222.0f / textureX), (0.0f / textureY), 200.0f / textureX,
				320.0f / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 639, 420, 200, 320, mainTexture,
				(222.0f / textureX), (0.0f / textureY), 200.0f / textureX,
				320.0f / textureY, 1, 1, 1, 1);

		// Pairs of 128-wide sprites sit 230 pixels either side of each panel's x.
		GraphicUtil.drawTexture(gl, slide_x - 230 + 1278, 360, 128, 480,
				mainTexture, (423.0f / textureX), (0.0f / textureY),
				128.0f / textureX, 480.0f / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 230 + 1278, 360, 128, 480,
				mainTexture, (423.0f / textureX), (0.0f / textureY),
				128.0f / textureX, 480.0f / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, slide_x - 230, 360, 128, 480, mainTexture,
				(552.0f / textureX), (0.0f / textureY), 128.0f / textureX,
				480.0f / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x - 230 + 639, 360, 128, 480,
				mainTexture, (552.0f / textureX), (0.0f / textureY),
				128.0f / textureX, 480.0f / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, slide_x + 230, 360, 128, 480, mainTexture,
				(552.0f / textureX), (0.0f / textureY), 128.0f / textureX,
				480.0f / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 230 + 639, 360, 128, 480,
				mainTexture, (552.0f / textureX), (0.0f / textureY),
				128.0f / textureX, 480.0f / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, slide_x, 360, 100, 180, mainTexture,
				(681.0f / textureX), (0.0f / textureY), 100.0f / textureX,
				180.0f / textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, slide_x + 639, 360, 100, 180, mainTexture,
				(782.0f / textureX), (0.0f / textureY), 100.0f / textureX,
				180.0f / textureY, 1, 1, 1, 1);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The item bar and the items use fixed screen positions and are drawn after the panels, so
		// they stay on top while the scene slides.
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture,
				0 / 256.0f, 0 / 256.0f, 640.0f / 1024.0f,
				240 / 1024.0f, 1, 1, 1, 1);

		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);

		// draw Copyright
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0.0f,
				0.0f, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);

		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {

		// Restricts drawing to the 2:3 area centred by onSurfaceChanged; the rest of the surface
		// stays uncleared border.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		/*
		 * Set our projection matrix. This doesn't have to be done each time we
		 * draw, but usually a new projection needs to be set when the viewport
		 * is resized.
		 */
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Bottom 960 and top 0 make y grow downward, which matches the coordinates used in
		// renderMain.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// Flags are set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Both sizes grow by 2 and 3 until either would pass the surface. For 1080x1920, this
		// gives 1080x1620 with offsets 0 and 150.
		int mostWidth = 0;
		int mostHeight = 0;

		// grow a 2:3 area until it reaches the surface size
		for (; mostWidth + 2 <= width && mostHeight + 3 <= height; mostWidth += 2, mostHeight += 3) {
		}

		Global.mWidth = mostWidth;
		Global.mHeight = mostHeight;
		Global.mOffsetX = (width - mostWidth) / 2;
		Global.mOffsetY = (height - mostHeight) / 2;

		/* Save this gl. Useful to get a hold of later. */
		Global.gl = gl;

		// Textures are reloaded on every surface change, not in onSurfaceCreated.
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources r = Stage44.getResources();
		// Frees the previous names first. On the first call they are zero, which glDeleteTextures
		// ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage44);

		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);

		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		/*
		 * Some one-time OpenGL initialization can be made here probably based
		 * on features of this particular context
		 */
		gl.glShadeModel(GL10.GL_FLAT);
	}

	/**
	 * A positive speed pushes dx down by speed squared over 1000, and zero or negative speed
	 * pushes it up. Speed 10 gives a change of 0.1 per call. At either bound, 40 or 660, the
	 * position is clamped and dx is reset to 0.
	 */
	public void obj_move(float speed) {
		if (speed > 0) {
			dx += speed * speed * (-0.001);
			if (dx < -2) {
				dx = -2;
			}

		} else {
			dx += speed * speed * (0.001);
			if (dx > 2) {
				dx = 2;
			}

		}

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
