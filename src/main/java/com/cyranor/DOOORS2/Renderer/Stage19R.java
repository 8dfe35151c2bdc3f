/*
 * Draws one game stage with OpenGL ES 1.x for a GLSurfaceView. Each frame it rereads item flags
 * from XML storage and stacks textured quads. Which quads appear depends on the public fields
 * opendoor, lock_open_state and stage_state, which this class only reads. onSurfaceChanged fixes a
 * 2:3 viewport and loads all textures before onDrawFrame sets a 640x960 projection and calls
 * renderMain. While fire_end_count is below 30, a particle burst rises from a point above the
 * right door.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage19R implements GLSurfaceView.Renderer {

	private Context mContext;
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int stage11_20_windowbg;
	private int itembgTexture;
	private int mCopyrightTexture;
	private int itemALLTexture;

	/**
	 * Atlas size in pixels, used to turn pixel rectangles into 0..1 texture coordinates, e.g. 228
	 * / 1024 ≈ 0.223 for door1's left edge.
	 */
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;

	/**
	 * Set to 1 once the first frame has been drawn.
	 */
	public int loaded = 0;

	public int opendoor = 0;
	public int selectitem = 0;
	
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9 = 1;
	
	public int stage_state = 0;
	public int lock_open_state = 0;
	
	public int fire_state = 0;
	/**
	 * Starting at 30 means no particles are emitted until the count is lowered. Each frame below
	 * 30 adds one and emits two particles, so setting it to 0 gives 30 frames and 60 particles.
	 */
	public int fire_end_count = 30;
	
	private int mParticleTexture;
    
    Random rand = Global.rand;
    
    private ParticleSystem mParticleSystem;

	public Stage19R(Context context) {
		mContext = context;

		// Created once, so particles live on across frames.
		mParticleSystem = new ParticleSystem(120, 70);	
	}

	public void renderMain(GL10 gl) {
		// Reread every frame, so item changes saved elsewhere show on the next frame, at the cost
		// of a storage read per frame.
		selectitem = XMLManager.read_xml("item", "selectitem", mContext);
		
		item4 = XMLManager.read_xml("item", "item4", mContext);
		item5 = XMLManager.read_xml("item", "item5", mContext);
		item6 = XMLManager.read_xml("item", "item6", mContext);
		item8 = XMLManager.read_xml("item", "item8", mContext);
		item9 = XMLManager.read_xml("item", "item9", mContext);
		
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending, used for the scene quads.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		/* background */
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, (161f) / 256f, (0f) / 512f,
				(40f) / 256f, (210f) / 512f, 1f, 1f, 1f, 1f);

		// Drawn before the full-screen background, so the closed door shows only where that
		// background's alpha lets it through.
		if (opendoor == 0) {
			GraphicUtil.drawTexture(gl, 320, 360 + 67, 140, 280, mainTexture,
					(0f) / textureX, (0f) / textureY, (140f) / textureX,
					(280f) / textureY, 1f, 1f, 1f, 1f);
		}

		/* background */
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f, 0f,
				(320f) / 512f, (360f) / 512f, 1f, 1f, 1f, 1f);

		/* door1 */
		GraphicUtil.drawTexture(gl, 100, 360 + 70, 200, 420, mainTexture,
				(228f) / textureX, (0f) / textureY, (200f) / textureX,
				(420f) / textureY, 1f, 1f, 1f, 1f);
		/* door2 */
		GraphicUtil.drawTexture(gl, 540, 360 + 70, 200, 420, mainTexture,
				(432f) / textureX, (0f) / textureY, (200f) / textureX,
				(420f) / textureY, 1f, 1f, 1f, 1f);
		
		/* jewelry*/
		if(lock_open_state == 0){
			// The jewel on the wall and the key below are exclusive: lock_open_state 0 shows the
			// jewel, 1 shows the key.
			GraphicUtil.drawTexture(gl, 510, 270, 40, 40, mainTexture,
					(700f) / textureX, (0f) / textureY, (40f) / textureX,
					(40f) / textureY, 1f, 1f, 1f, 1f);
		}
		
		/* key*/
		if(lock_open_state == 1){
			GraphicUtil.drawTexture(gl, 190, 330, 60, 80, mainTexture,
					(636f) / textureX, (0f) / textureY, (60f) / textureX,
					(80f) / textureY, 1f, 1f, 1f, 1f);
		}
		
		// Like the closed door, this open-door quad shows only where the background lets it
		// through.
		if(opendoor == 1){
			GraphicUtil.drawTexture(gl, 228, 360+77, 80, 320, mainTexture,
					(144f) / textureX, (0f) / textureY, (80f) / textureX,
					(320f) / textureY, 1f, 1f, 1f, 1f);
		}

		// Example spreads: speed -5 ± 0.75 gives -5.75 to -4.25, divergence 4.25 to 5.75,
		// verticallength 1 to 6. The second particle uses a narrower ±0.5 jitter.
		if(fire_end_count < 30){
			fire_end_count++;
			float speed = -5.0f + (rand.nextFloat() - 0.5f) * 1.5f;
			float divergence = 5.0f + (rand.nextFloat() - 0.5f) * 1.5f;
			float verticallength = 1 + rand.nextFloat() * 5.0f;
			mParticleSystem.add(540, 120 + 120, verticallength, speed,divergence, 3);
			
			speed = -5.0f + (rand.nextFloat() - 0.5f) * 1.0f;
			divergence = 5.0f + (rand.nextFloat() - 0.5f) * 1.0f;
			verticallength = 1 + rand.nextFloat() * 5.0f;
			mParticleSystem.add(540, 120 + 120, verticallength, speed,divergence, 3);
		}
		
		// Runs every frame, even with nothing emitted, so earlier particles keep moving and
		// fading.
		mParticleSystem.update();
		// Additive blending makes the particles glow. The premultiplied mode is restored right
		// after so later quads match the scene.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		/* book */
		if (stage_state == 1) {
			/* windows */
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540,
					stage11_20_windowbg, (0f) / textureX, (0f) / textureY,
					(270f) / 512f, (270f) / 512f, 1f, 1f, 1f, 1f);
			/* key*/
			GraphicUtil.drawTexture(gl, 290, 360, 480, 540, mainTexture2,
					(0f) / textureX, (0f) / textureY, (480f) / textureX,
					(540f) / textureY, 1f, 1f, 1f, 1f);
			//jewelry
			if(lock_open_state == 1){
				// In close-up 1 the jewel appears only once lock_open_state is 1, the reverse of
				// close-up 2.
				GraphicUtil.drawTexture(gl, 460, 360 + 30, 180, 200, mainTexture2,
						(0f) / textureX, (544f) / textureY, (180f) / textureX,
						(200f) / textureY, 1f, 1f, 1f, 1f);
				
			}
		}
		
		// Close-up 2 shows the jewel still in place while lock_open_state is 0.
		if (stage_state == 2) {
			/* windows */
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540,
					stage11_20_windowbg, (0f) / textureX, (0f) / textureY,
					(270f) / 512f, (270f) / 512f, 1f, 1f, 1f, 1f);
			/* key*/
			GraphicUtil.drawTexture(gl, 320 + 30, 360 + 20, 480, 500, mainTexture2,
					(484f) / textureX, (0f) / textureY, (480f) / textureX,
					(500f) / textureY, 1f, 1f, 1f, 1f);
			//jewelry
			if(lock_open_state == 0){
				GraphicUtil.drawTexture(gl, 370, 360 + 20 - 160, 80, 80, mainTexture2,
						(184f) / textureX, (544f) / textureY, (80f) / textureX,
						(80f) / textureY, 1f, 1f, 1f, 1f);
			}
		}

		/* items */
		if (stage_state != 0) {
			/* background */
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0f,
					(244f/1024f), (320f) / 512f, (360f) / 512f, 1f, 1f, 1f, 1f);

			/* avatar window */
			GraphicUtil.drawTexture(gl, 320, 360 + 310, 200, 100, itembgTexture,
					(644f/1024f), (244f/1024f), (200f) / 1024f,
					(100f) / 1024f, 1f, 1f, 1f, 1f);
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		/* background */
		GraphicUtil.drawTexture(gl, 320, 360 + 480, 640, 240, itembgTexture,
				0f, 0f, (320f) / 512f, (120f) / 512f, 1f, 1f, 1f, 1f);

		/* items */
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);
		/* copyright */
		GraphicUtil.drawTexture(gl, 320, 360 + 550, 340, 36, mCopyrightTexture,
				0f, 0f, (340f) / 512f, (288f) / 512f, 1f, 1f, 1f, 1f);

		// Blending is turned off so the next frame starts with blending disabled, as the first one
		// did.
		gl.glDisable(GL10.GL_BLEND);

	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// Uses the size and offsets computed in onSurfaceChanged, which centre the 2:3 area and
		// leave margins outside it.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom 960 and top 0 put the origin at the top-left with y growing downward, matching
		// the pixel positions in renderMain.
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// Signals that a frame has finished with textures in place.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Grows the area in 2x3 steps until one side no longer fits. For 1080x1920 it stops at
		// 1080x1620, giving offsets 0 and 150.
		int fixed_width = 0, fixed_height = 0;
		// fix aspect to 2:3
		for (; fixed_width + 2 <= width && fixed_height + 3 <= height; fixed_width += 2, fixed_height += 3) {
		}
		Global.mWidth = fixed_width;
		Global.mHeight = fixed_height;
		Global.mOffsetX = (width - fixed_width) / 2;
		Global.mOffsetY = (height - fixed_height) / 2;

		// Exposes the current GL handle globally.
		Global.gl = gl;

		// Textures belong to the GL context, so they are reloaded whenever the surface changes.
		loadTextures(gl);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading, since the quads are single-coloured apart from their textures.
		gl.glShadeModel(GL10.GL_FLAT);
	}

	private void loadTextures(GL10 gl) {
		// Load images
		Resources res = mContext.getResources();

		// Frees the textures from any earlier load first. On the first call every name is 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, stage11_20_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);

		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage19_1);
		mainTexture2 = GraphicUtil
				.loadTexture(gl, res, R.drawable.stage19_2);
		
		stage11_20_windowbg = GraphicUtil.loadTexture(gl, res,
				R.drawable.stage11_20_windowbg);

		itembgTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.itembg);

		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);

		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);	
		mParticleTexture = GraphicUtil.loadTexture(gl, res, R.drawable.particle);
	}

}
