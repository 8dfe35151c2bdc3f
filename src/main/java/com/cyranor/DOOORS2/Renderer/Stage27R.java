/*
 * Draws one puzzle room with OpenGL ES 1.x: background, door, candlesticks, match-holder lamps,
 * flame particles, optional close-up views and the item bar. Each frame, renderMain reloads the
 * item flags from XML storage and advances a three-step lock that depends on which of the five
 * flames are lit. onSurfaceChanged fits a centered 2:3 viewport, stores it in Global and reloads
 * every texture. onDrawFrame then sets up a 640x960 projection over that viewport and calls
 * renderMain. This class only reads opendoor, stage_state, fire_state and the obj_pos fields; it
 * writes fire_lock, loaded and the item fields.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage27R implements GLSurfaceView.Renderer {

	/**
	 * Context used both for the XML item reads and for resource lookup in loadTextures.
	 */
	private Context Stage27;
	/**
	 * Created once; renderMain adds flame particles every frame and then updates and draws them.
	 */
	private ParticleSystem mParticleSystem;

	// Define the texture size(x and y)
	private float textureX = 1024f;
	/**
	 * Atlas height of stage27_1 (mainTexture); its v coordinates are divided by this, e.g. 280/512
	 * for the closed door.
	 */
	private float textureY = 512f;
	/**
	 * Atlas height of stage27_2 (mainTexture2), used only by the close-up views.
	 */
	private float textureY2 = 1024f;

	private int mBgTexture; // The background texture
	private int mainTexture; // The main background texture
	private int mainTexture2; // The main background texture
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;
	/**
	 * Set to 1 after the first completed frame.
	 */
	public int loaded = 0; // load progress
	public int opendoor = 0;
	public int selectitem = 0;
	/**
	 * These start values last only until the first renderMain overwrites them from XML.
	 */
	public int item4 = 1, item6 = 1, item9 = 1, item10 = 1, item11 = 0;
	public int stage_state = 0;// stage status

	/**
	 * Index cnt matches row cnt of fire_value; 1 means that candlestick burns and emits particles.
	 */
	public int[] fire_state = new int[5];
	/**
	 * Only renderMain changes it, one step at most per frame, and never downward.
	 */
	public int fire_lock = 0;// number of matches holder lights turned on (0 to 3)

	// Definition of picture position(y value)
	public float obj_pos_left = 306f;
	public float obj_pos_right = 360f;

	// Flame position (x, y) and strength of each candlestick
	private float[][] fire_value = { { 320f, 592f, 10f }, { 84f, 556f, 7f }, { 206f, 510f, 4f }, { 433f, 510f, 4f },
			{ 556f, 556f, 7f } };

	/**
	 * Shared Global generator, used for flame jitter.
	 */
	Random rand = Global.rand;

	public Stage27R(Context context) {
		Stage27 = context;
		mParticleSystem = new ParticleSystem(300, 20);
	}

	/**
	 * Nothing is depth-tested, so draw order alone decides layering; moving a call changes what
	 * covers what.
	 */
	public void renderMain(GL10 gl) {

		// Re-read every frame, so an item change stored elsewhere shows on the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage27);
		item4 = XMLManager.read_xml("item", "item4", Stage27);
		item6 = XMLManager.read_xml("item", "item6", Stage27);
		item9 = XMLManager.read_xml("item", "item9", Stage27);
		item10 = XMLManager.read_xml("item", "item10", Stage27);
		item11 = XMLManager.read_xml("item", "item11", Stage27);

		/*----- Determine whether the matches holder lights turn on -----*/

		if (fire_lock == 0) {
			// Step 1 needs every flame lit except index 3. Each pattern is checked only in its own
			// state, so the three patterns must occur in order.
			if ((fire_state[0] == 1) && (fire_state[1] == 1) && (fire_state[2] == 1) && (fire_state[3] == 0)
					&& (fire_state[4] == 1)) {
				fire_lock = 1;
				Assets.sp.play(Assets.kacya, 1f, 1f, 0, 0, 1.0f);
			}
		} else if (fire_lock == 1) {
			// Step 2 needs index 1 as the only lit flame.
			if ((fire_state[0] == 0) && (fire_state[1] == 1) && (fire_state[2] == 0) && (fire_state[3] == 0)
					&& (fire_state[4] == 0)) {
				fire_lock = 2;
				Assets.sp.play(Assets.kacya, 1f, 1f, 0, 0, 1.0f);
			}
		} else if (fire_lock == 2) {
			// Step 3 needs all five flames lit.
			if ((fire_state[0] == 1) && (fire_state[1] == 1) && (fire_state[2] == 1) && (fire_state[3] == 1)
					&& (fire_state[4] == 1)) {
				fire_lock = 3;
				Assets.sp.play(Assets.kacya, 1f, 1f, 0, 0, 1.0f);
			}
		}
		// GL_ONE with ONE_MINUS_SRC_ALPHA treats texture colors as premultiplied by alpha.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// This strip and the closed door are drawn before the full background at 99, so they only
		// show where that background is transparent.
		GraphicUtil.drawTexture(gl, 320f, 360f, 160f, 420f, mBgTexture, 644f / 1024f, 0f, 160f / 1024f,
				420f / 1024f, 1f, 1f, 1f, 1f);
		if (opendoor == 0)
			GraphicUtil.drawTexture(gl, 320f, 427f, 140f, 280f, mainTexture, 00f / textureX, 00f / textureY,
					140f / textureX, 280f / textureY, 1f, 1f, 1f,
					1f);// closed door
		GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, mBgTexture, 0f, 0f, 640f / 1024f, 720f / 1024f, 1f, 1f, 1f, 1f);
		// Unlike the closed door, the open door is drawn after the background and so lies on top
		// of it.
		if (opendoor == 1)
			GraphicUtil.drawTexture(gl, 228f, 437f, 80f, 320f, mainTexture, 144f / textureX, 00f / textureY,
					80f / textureX, 320f / textureY, 1f, 1f, 1f,
					1f);// open door
		GraphicUtil.drawTexture(gl, 120f, 364f, 140f, 100f, mainTexture, 228f / textureX, 00f / textureY,
				140f / textureX, 100f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 520f, 364f, 140f, 100f, mainTexture, 372f / textureX, 00f / textureY,
				140f / textureX, 100f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, 650f, 500f, 140f, mainTexture, 516f / textureX, 00f / textureY,
				500f / textureX, 140f / textureY, 1f, 1f, 1f,
				1f);// Control Panel
		// For example, u 0/1024 and v 324/512 pick the center candlestick, 120x140 texels.
		GraphicUtil.drawTexture(gl, 320f, 650f, 120f, 140f, mainTexture, 00f / textureX, 324f / textureY,
				120f / textureX, 140f / textureY, 1f, 1f, 1f,
				1f);// candlestick (center)
		GraphicUtil.drawTexture(gl, 84f, 610f, 100f, 140f, mainTexture, 124f / textureX, 324f / textureY,
				100f / textureX, 140f / textureY, 1f, 1f, 1f,
				1f);// candlestick (outer left)

		GraphicUtil.drawTexture(gl, 200f, 550f, 100f, 120f, mainTexture, 228f / textureX, 324f / textureY,
				100f / textureX, 120f / textureY, 1f, 1f, 1f,
				1f);// candlestick (inner left)
		// Same sprite as the inner-left candlestick, drawn mirrored for symmetry.
		GraphicUtil.drawTexture_REF(gl, 440f, 550f, 100f, 120f, mainTexture, 228f / textureX, 324f / textureY,
				100f / textureX, 120f / textureY, 1f, 1f, 1f,
				1f);// candlestick (inner right, mirrored)

		GraphicUtil.drawTexture(gl, 556f, 610f, 100f, 140f, mainTexture, 124f / textureX, 324f / textureY,
				100f / textureX, 140f / textureY, 1f, 1f, 1f,
				1f);// candlestick (outer right)
		// The three holders are stacked at y 220, 240 and 260; the lit overlays below reuse these
		// positions.
		GraphicUtil.drawTexture(gl, 320f, 220f, 100f, 20f, mainTexture, 332f / textureX, 324f / textureY,
				100f / textureX, 20f / textureY, 1f, 1f, 1f,
				1f);// Matches Holder (3)
		GraphicUtil.drawTexture(gl, 320f, 240f, 100f, 20f, mainTexture, 332f / textureX, 324f / textureY,
				100f / textureX, 20f / textureY, 1f, 1f, 1f,
				1f);// Matches Holder (2)
		GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 332f / textureX, 324f / textureY,
				100f / textureX, 20f / textureY, 1f, 1f, 1f,
				1f);// Matches Holder (1)

		// Lock step 1 lights the holder at 260, step 2 adds 240 and step 3 adds 220.
		if (fire_lock > 2)
			GraphicUtil.drawTexture(gl, 320f, 220f, 100f, 20f, mainTexture, 436f / textureX, 324f / textureY,
					100f / textureX, 20f / textureY, 1f, 1f, 1f, 1f);// Matches Holder (3L)
		if (fire_lock > 1)
			GraphicUtil.drawTexture(gl, 320f, 240f, 100f, 20f, mainTexture, 436f / textureX, 324f / textureY,
					100f / textureX, 20f / textureY, 1f, 1f, 1f, 1f);// Matches Holder (2L)
		if (fire_lock > 0)
			GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 436f / textureX, 324f / textureY,
					100f / textureX, 20f / textureY, 1f, 1f, 1f, 1f);// Matches Holder (1L)

		// Each lit candlestick emits one particle per frame. Because y grows downward, the
		// negative y velocity rises, up to -0.2*strength. For the center flame (strength 10) the
		// speed is 0 to -2 and the size 10 to 40, with a ±2.5 jitter on position.
		for (int cnt = 0; cnt < 5; cnt++) {
			if (fire_state[cnt] == 1) {

				float x = 0f;
				float y = -rand.nextFloat() * 0.2f * fire_value[cnt][2];
				float positionX = fire_value[cnt][0] + (rand.nextFloat() - 0.5f) * 5f;
				float positionY = fire_value[cnt][1] + (rand.nextFloat() - 0.5f) * 5f;
				float size = 10.0f + 3f * rand.nextFloat() * fire_value[cnt][2];
				mParticleSystem.add(positionX, positionY, size, x, y);
			}
		}
		// Runs after this frame's particles are added, so new ones age at once.
		mParticleSystem.update();

		// A particle processing with additive blending mode
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Uses the additive func set just above, so overlapping flames brighten rather than cover
		// each other.
		mParticleSystem.draw(gl, mParticleTexture);

		// Back to premultiplied blending for the close-up sprites.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Close-up 1: the item sits at obj_pos_left between the backdrop and the window frame, so
		// the frame covers its edges.
		if (stage_state == 1) {
			/*---Background---*/
			GraphicUtil.drawTexture(gl, 320f, 360f, 360f, 160f, mainTexture2, 544f / textureX, 00f / textureY2,
					360f / textureX, 160f / textureY2, 1f, 1f, 1f, 1f);
			/*---item---*/
			GraphicUtil.drawTexture(gl, 320f, obj_pos_left, 340f, 300f, mainTexture2, 00f / textureX, 544f / textureY2,
					340f / textureX, 300f / textureY2, 1f, 1f, 1f, 1f);
			/*---Background 2---*/
			GraphicUtil.drawTexture(gl, 320f, 360f, 540f, 540f, mainTexture2, 00f / textureX, 00f / textureY2,
					540f / textureX, 540f / textureY2, 1f, 1f, 1f,
					1f); // window
		}

		// Close-up 2 has the same layering; the item11 sprite appears only while item11 is 0.
		if (stage_state == 2) {
			/*---Background---*/
			GraphicUtil.drawTexture(gl, 320f, 360f, 360f, 160f, mainTexture2, 544f / textureX, 00f / textureY2,
					360f / textureX, 160f / textureY2, 1f, 1f, 1f,
					1f);
			/*---item---*/
			if (item11 == 0)
				GraphicUtil.drawTexture(gl, 320f, 404f, 120f, 100f, mainTexture2, 688f / textureX, 544f / textureY2,
						120f / textureX, 100f / textureY2, 1f, 1f, 1f,
						1f); // item11 not yet taken
			GraphicUtil.drawTexture(gl, 320f, obj_pos_right, 340f, 200f, mainTexture2, 344f / textureX, 544f / textureY2,
					340f / textureX, 200f / textureY2, 1f, 1f, 1f, 1f);
			/*---Background 2---*/
			GraphicUtil.drawTexture(gl, 320f, 360f, 540f, 540f, mainTexture2, 00f / textureX, 00f / textureY2,
					540f / textureX, 540f / textureY2, 1f, 1f, 1f,
					1f); // window
		}

		// Any open close-up also gets the itembg overlay and a 200x100 sprite at y 670.
		if (stage_state != 0) {
			GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, itembgTexture, 0f, 244f / 1024f, 640f / 1024f,
					720f / 1024f, 1f, 1f, 1f, 1f);
			GraphicUtil.drawTexture(gl, 320f, 670f, 200f, 100f, itembgTexture, 644f / 1024f, 244f / 1024f, 200f / 1024,
					100f / 1024f, 1f, 1f, 1f, 1f);
		}
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Centered at y 840 with height 240, it fills y 720 to 960, below the 720-high room.
		GraphicUtil.drawTexture(gl, 320f, 840f, 640f, 240f, itembgTexture, 0f / 1024f, 0f / 1024f, 640f / 1024f,
				240f / 1024f, 1f, 1f, 1f, 1f);

		// item_display receives each item's number, its flag and the current selection.
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);
		GraphicUtil.drawTexture(gl, 320f, 910f, 340f, 36f, mCopyrightTexture, 0f, 0f, 680f / 1024f, 576f / 1024f, 1f,
				1f, 1f, 1f);

		// Blending is left off between frames.
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {

		// These Global values come from onSurfaceChanged, which must run before the first frame.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Bottom 960 and top 0 make y grow downward, matching the sprite coordinates used above.
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);

		// Cleared after every frame, not only the first.
		loaded = 1;
		Global.loading = 0;
	}

	/**
	 * Grows the area in 2x3 steps until the next step would overflow. For a 1080x1920 surface this
	 * gives 1080x1620, with offsetX 0 and offsetY 150.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		int width = 0, height = 0;

		// Largest 2:3 area that fits the surface
		while ((width + 2 <= w) && (height + 3 <= h)) {
			width += 2;
			height += 3;
		}
		Global.mWidth = width;
		Global.mHeight = height;
		Global.mOffsetX = (w - width) / 2;
		Global.mOffsetY = (h - height) / 2;

		Global.gl = gl;

		// Textures are rebuilt on every surface change because the GL context may be new.
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources res = Stage27.getResources();
		// Frees the previous names first; on the first call all are 0, which glDeleteTextures
		// ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage27_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage27_2);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, res, R.drawable.particle);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only the shade model is set here; textures wait for onSurfaceChanged.
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

}
