/*
 * Draws one puzzle scene with OpenGL ES and runs its small state machine frame by frame.
 * onSurfaceChanged fits a centered 2:3 viewport and loads every texture, and onDrawFrame sets a
 * 640x960 projection and calls renderMain. renderMain rereads item flags from XMLManager, checks
 * the five switch colours against a fixed combination, and advances frame counters that open the
 * lid and slide the scene. It then draws the background, doors, switches, lid, particles and item
 * bar. The fields opendoor, openyuka and switch_num are read here but never written in this class,
 * and the texture ids are only valid after loadTextures has run.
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
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage50R implements GLSurfaceView.Renderer {

	private int mBgTexture = 0;
	private int mainTexture = 0;
	private int mainTexture2 = 0;
	private int signalTexture = 0;
	private int itembgTexture = 0;
	private int itemALLTexture = 0;
	private int mCopyrightTexture = 0;
	private int mParticleTexture = 0;

	/**
	 * Atlas sizes in pixels, used to turn pixel rectangles into 0..1 texture coordinates; for
	 * example 641/1024 gives about 0.626.
	 */
	private float textureX = 1024;
	private float textureY = 1024;
	private float textureY2 = 512;

	public int loaded = 0;

	public int opendoor = 0;
	public int selectitem = 0;

	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int item13 = 1;

	public int item14 = 1;
	public int item15 = 0;

	public int set_item = 0;

	/**
	 * Each entry indexes switch_r/g/b, so it must stay within 0..4 or renderMain throws on the
	 * array lookup; the values 3,4,0,1,2 in that order open the lid.
	 */
	public int[] switch_num = { 0, 0, 0, 0, 0 };

	/**
	 * Five-colour palette shared by all switches, with one channel array per colour component.
	 */
	public float[] switch_r = { 0.32f, 0.03f, 0.00f, 0.94f, 0.97f };
	public float[] switch_g = { 0.76f, 0.54f, 0.00f, 0.57f, 0.95f };
	public float[] switch_b = { 0.00f, 0.94f, 0.58f, 0.00f, 0.00f };

	/**
	 * bg_pos1 offsets the first view and bg_pos2 a second view starting 720 below it; both are
	 * added to the y of each drawn piece.
	 */
	public float bg_pos1 = 0;
	public float bg_pos2 = 720;

	public int openyuka = 0;
	public int openfuta = 0;

	/**
	 * sound_cnt counts frames after the click sound, and sound_cnt_start marks that counting is
	 * running.
	 */
	public int sound_cnt = 0;
	public int sound_cnt_start = 0;

	public int move = 0;
	/**
	 * Latches after the lid sound plays so it is not repeated on every frame while the lid stays
	 * open.
	 */
	public int sound_ok = 0;
	Random rand = Global.rand;

	public int stage_state = 0;
	public int lock_state = 0;

	private double dy = 0;
	private Context Stage50;
	private FPSClass fps;

	private ParticleSystem mParticleSystem;

	/**
	 * Textures are not loaded here, because that needs a GL context; onSurfaceChanged does it.
	 */
	public Stage50R(Context context) {
		Stage50 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300, 20);

	}

	/**
	 * Pushes dy against the sign of dv by dv squared times 0.0004, clamped to ±1.2; dv = 10 moves
	 * dy by -0.04, so from 0 it takes 30 calls to reach -1.2, and dv = 0 changes nothing.
	 */
	public void obj_move(float t_dt, float dv) {
		if (dv > 0) {
			dy += dv * dv * (-0.0004);
			if (dy < -1.2) {
				dy = -1.2;
			}
		} else {
			dy += dv * dv * (0.0004);
			if (dy > 1.2) {
				dy = 1.2;
			}
		}

	}

	/**
	 * Item flags are reread from storage every frame, so a pickup saved elsewhere shows on the
	 * next frame.
	 */
	public void renderMain(GL10 gl) {
		// Load item state
		selectitem = XMLManager.read_xml("item", "selectitem", Stage50);
		item4 = XMLManager.read_xml("item", "item4", Stage50);
		item6 = XMLManager.read_xml("item", "item6", Stage50);
		item12 = XMLManager.read_xml("item", "item12", Stage50);
		item13 = XMLManager.read_xml("item", "item13", Stage50);
		item14 = XMLManager.read_xml("item", "item14", Stage50);
		item15 = XMLManager.read_xml("item", "item15", Stage50);
		fps.calcFPS();

		// The openfuta and sound_cnt_start guards make the click play only once per solve, not on
		// every frame that the combination holds.
		if (openfuta == 0 && sound_cnt_start == 0 && switch_num[0] == 3 && switch_num[1] == 4 && switch_num[2] == 0 && switch_num[3] == 1 && switch_num[4] == 2) {
			Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
			sound_cnt_start = 1;
		}

		// Delays opening by 20 frames after the click, then clears the counter.
		if (sound_cnt_start == 1) {
			sound_cnt++;
			if (sound_cnt >= 20) {
				openfuta = 1;
				sound_cnt_start = 0;
				sound_cnt = 0;
			}
		}

		// Slides both views up 50 per frame: from 720, bg_pos2 reaches 20 after 14 frames and is
		// clamped to 0 on the 15th, while bg_pos1 is not clamped and ends at -750.
		if (move == 1) {
			bg_pos1 -= 50;
			bg_pos2 -= 50;
			if (bg_pos2 <= 0) {
				bg_pos2 = 0;
				move = 0;
				Assets.sp.play(Assets.cyakuchi, 1, 1, 0, 0, 1);
			}
		}

		// The blend mode assumes colours are already multiplied by alpha.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Draw Background
		GraphicUtil.drawTexture(gl, 320f, bg_pos2 + 360f, 160f, 420f, mBgTexture, 641f / 1024, 0f / 512, 80f / 512, 210f / 512, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 360f, 640f, 720f, mBgTexture, 0f / 512, 0f / 512, 320f / 512, 360f / 512, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 420f, 200f, 320f, mainTexture2, 222 / textureX, 0 / textureY2, 200 / textureX, 320 / textureY2, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 60f, 180f, 120f, mBgTexture, 401 / 512f, 0f / 512, 90 / 512f, 60f / 512f, 1f, 1f, 1f, 1f);

		// Draw Doors

		GraphicUtil.drawTexture(gl, 320f, bg_pos2 + 360f, 640f, 724f, mainTexture, 0f / textureX, 0f / textureY, 640f / textureX, 724f / textureY, 1f, 1f, 1f, 1f); // door
		// Only the values 0 (closed) and 1 (open) draw a door leaf; any other value draws neither.
		if (opendoor == 0) {
			GraphicUtil.drawTexture(gl, 320f, bg_pos2 + 427f, 140f, 280f, mainTexture, 641f / textureX, 0f / textureY, 140f / textureX, 280f / textureY, 1f, 1f, 1f, 1f); // door
		}
		if (opendoor == 1) {
			GraphicUtil.drawTexture(gl, 228f, bg_pos2 + 437f, 80f, 320f, mainTexture, 782f / textureX, 0f / textureY, 80f / textureX, 320f / textureY, 1f, 1f, 1f, 1f); // door
		}

		// Each lamp is a white frame drawn first and then a tinted overlay from the same cell;
		// these two side lamps have fixed red and purple tints.
		GraphicUtil.drawTexture(gl, 68f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 68f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, 1f, 0f, 0f, 1f);

		GraphicUtil.drawTexture(gl, 572f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 572f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, 0.35f, 0.01f, 0.42f, 1f);

		GraphicUtil.drawTexture(gl, 152f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		// The five switches sit 84 pixels apart from x=152 to x=488, each tinted by the palette
		// entry its switch_num selects.
		GraphicUtil.drawTexture(gl, 152f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, switch_r[switch_num[0]], switch_g[switch_num[0]], switch_b[switch_num[0]], 1f);

		GraphicUtil.drawTexture(gl, 236f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 236f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, switch_r[switch_num[1]], switch_g[switch_num[1]], switch_b[switch_num[1]], 1f);

		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, switch_r[switch_num[2]], switch_g[switch_num[2]], switch_b[switch_num[2]], 1f);

		GraphicUtil.drawTexture(gl, 404f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 404f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, switch_r[switch_num[3]], switch_g[switch_num[3]], switch_b[switch_num[3]], 1f);

		GraphicUtil.drawTexture(gl, 488f, bg_pos1 + 324f, 84f, 84f, mainTexture, 863f / textureX, 0 / textureY, 84f / textureX, 84f / textureY, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl, 488f, bg_pos1 + 324f, 84f, 84f, mainTexture, 0f / textureX, 725f / textureY, 84f / textureX, 84f / textureY, switch_r[switch_num[4]], switch_g[switch_num[4]], switch_b[switch_num[4]], 1f);

		GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 196f, 224f, 92f, mainTexture, 85f / textureX, 725f / textureY, 224f / textureX, 92f / textureY, 1f, 1f, 1f, 1f);

		// The floor panel is drawn closed, or as a wider opened piece shifted 60 to the right.
		if (openyuka == 0) {
			GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 630f, 280f, 120f, mainTexture, 310f / textureX, 725f / textureY, 280f / textureX, 120f / textureY, 1f, 1f, 1f, 1f);
		} else {
			GraphicUtil.drawTexture(gl, 380f, bg_pos1 + 610f, 400f, 140f, mainTexture, 591f / textureX, 725f / textureY, 400f / textureX, 140f / textureY, 1f, 1f, 1f, 1f);
		}

		if (openfuta == 0) {
			GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 480f, 200f, 120f, mainTexture, 0f / textureX, 866f / textureY, 200f / textureX, 120f / textureY, 1f, 1f, 1f, 1f);
		} else {
			// The opened lid plays its sound once, on the first frame that openfuta is seen as 1.
			if (sound_ok == 0) {
				Assets.sp.play(Assets.gattann, 1, 1, 0, 0, 1);
				sound_ok = 1;
			}
			GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 480f, 200f, 120f, mainTexture, 201f / textureX, 866f / textureY, 200f / textureX, 120f / textureY, 1f, 1f, 1f, 1f);

			// The item inside the lid stays visible until item15 is set to nonzero.
			if (item15 == 0) {
				GraphicUtil.drawTexture(gl, 320f, bg_pos1 + 470f, 160f, 120f, mainTexture, 402f / textureX, 866f / textureY, 160f / textureX, 120f / textureY, 1f, 1f, 1f, 1f);

			}
		}
		// Particles are drawn with additive blending, and the normal mode is restored before the
		// item bar.
		mParticleSystem.update();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320f, 840f, 640f, 240f, itembgTexture, 0f / 512f, 0f / 512f, 320f / 512f, 120f / 512f, 1f, 1f, 1f, 1f);
		// Each call passes the item's number, its stored flag and the current selection, so
		// GraphicUtil decides what each slot shows.
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);

		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);

		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(15, item15, selectitem, itemALLTexture, gl);

		GraphicUtil.drawTexture(gl, 320f, 910f, 340f, 36f, mCopyrightTexture, 0f, 0f, 85f / 128f, 36f / 64f, 1f, 1f, 1f, 1f);

		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * The ortho range puts y=0 at the top and 960 at the bottom, matching the downward y used by
	 * every draw call.
	 */
	public void onDrawFrame(GL10 gl) {
		// Draw into the centered 2:3 viewport computed in onSurfaceChanged

		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, 640f, 960f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// These flags are set after the first finished frame, and on every frame after it.
		loaded = 1;
		Global.loading = 0;

	}

	/**
	 * Grows w and h in 2:3 steps until one reaches the surface edge: for 1080x1920 it stops at
	 * 1080x1620 with offsets 0 and 150, and a zero-sized surface gives 0x0.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int w = 0;
		int h = 0;

		// Grow a 2:3 area until it reaches the surface's width or height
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
		// Texture Loading.
		Resources r = Stage50.getResources();
		// Frees textures from any earlier surface before reloading; ids still 0 on the first call
		// are ignored by glDeleteTextures.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage50);
		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage44);
		signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading gives each primitive a single colour instead of blending between vertex
		// colours.
		gl.glShadeModel(GL10.GL_FLAT); // Setup flat shading

	}
}
