/*
 * Draws a stage with a door image that can slide right and a ball image that moves horizontally,
 * on the same letterboxed 640x960 canvas as Stage04R. onSurfaceChanged sizes the viewport and
 * loads textures, and onDrawFrame calls renderMain, which advances the door once door_lock_state
 * is 1. ballmove runs separately from drawing: each call turns a signed input into acceleration,
 * updates dx and moves ballposition, which the next frame draws.
 */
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

public class Stage05R implements GLSurfaceView.Renderer {

	private float textureX = 1024.0f;
	private float textureY = 512.0f;
	/**
	 * item4 starts at 1 but is overwritten from the XML store on the first frame.
	 */
	public int loaded =0,opendoor=0,selectitem=0,item4 = 1,door_lock_state=0;
	private int mBgTexture,mainTexture,itembgTexture;
	private int itemALLTexture,mCopyrightTexture;
	private Context Stage05;
	private FPSClass fps;
	public double dx = 0;
    public double dy = 0;
    /**
     * Horizontal position of the ball in logical units, kept within 0..640 by ballmove. dx is its
     * velocity per call.
     */
    public float ballposition = 250.0f;
    public float doorposition = 320.0f;
    /**
     * Grows by 0.1 on each frame while the door moves, so the slide accelerates.
     */
    public float doorspeed = 1.4f;
	
	public Stage05R(Context context) {
		Stage05 = context;
		fps = new FPSClass(10);
    }
	public void renderMain(GL10 gl){
		selectitem = XMLManager.read_xml("item", "selectitem", Stage05);
		item4 = XMLManager.read_xml("item", "item4", Stage05);
		// The door advances per frame, not per second, so its speed follows the frame rate.
		// Example: 320, 321.4, 322.9, 324.5; it stops at the first value not below 440, which can
		// be slightly past 440.
		if(door_lock_state==1&&doorposition<440){
			doorposition+=doorspeed;
			doorspeed+=0.1f;
		}
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320,360, 160, 420, mBgTexture, 644/1024f, 0f,160/1024f,420/1024f,1f,1f,1f,1f);
		// Drawn before the full background, like the closed door in Stage04R, with x taken from
		// doorposition.
		GraphicUtil.drawTexture(gl, doorposition,427, 140, 280, mainTexture, 0/textureX, 0/textureY,140/textureX,280/textureY,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 320,360, 640, 720, mBgTexture, 0f, 0f, 640/1024f, 720/1024f,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, ballposition,690, 240, 60, mainTexture, 428/textureX, 0/textureY,240/textureX,60/textureY,1f,1f,1f,1f);
		// Both ball draws share ballposition, so they move together. This one is tinted by colour
		// (0.6, 0.4, 0.6).
		GraphicUtil.drawTexture(gl, ballposition,560, 280, 280, mainTexture, 144/textureX, 0/textureY,280/textureX,280/textureY,0.6f,0.4f,0.6f,1f);
		GraphicUtil.drawTexture(gl, 320,192, 140, 80, mainTexture, 672/textureX, 0/textureY,140/textureX,80/textureY,1f,1f,1f,1f);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320,840, 640, 240, itembgTexture, 0f, 0f, 640/1024f, 240/1024f,1f,1f,1f,1f);
		GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.drawTexture(gl, 320,910, 340, 36, mCopyrightTexture, 0, 0f, 680f/1024f, 576f/1024f,1f,1f,1f,1f);
		gl.glDisable(GL10.GL_BLEND);
	}
	/**
	 * Same per-frame projection setup as Stage04R. loaded becomes 1 after the first frame.
	 */
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, 640f, 960f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		loaded = 1;
		Global.loading = 0;
	}

	/**
	 * Uses the same stepwise 2:3 fit as Stage04R. For example, 1080x1920 stops at 1080x1620,
	 * giving offsetX 0 and offsetY 150.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int tempWidth = 0;
		int tempHeight = 0;
		while (tempWidth + 2 <= width && tempHeight + 3 <= height) {
		tempWidth += 2;
		tempHeight += 3;
		}
		Global.mWidth = tempWidth;
		Global.mHeight = tempHeight;
		Global.mOffsetX = (width - tempWidth) / 2;
		Global.mOffsetY = (height - tempHeight) / 2;
		Global.gl = gl;
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources r = Stage05.getResources();
		// Same delete-then-reload as Stage04R, here with five texture names.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture=GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
		mainTexture=GraphicUtil.loadTexture(gl, r, R.drawable.stage05);
		itembgTexture=GraphicUtil.loadTexture(gl, r, R.drawable.itembg);	
		itemALLTexture=GraphicUtil.loadTexture(gl, r, R.drawable.item1);	
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    gl.glShadeModel(GL10.GL_FLAT);
	}
	public void ballmove(float dxs) {
		fps.calcFPS();
		// scale the acceleration by frame time so the ball speed is FPS independent
		double n = 60.0f / fps.getFPS();
		// Example: at 30 fps n is 2, so dv is 0.0012, and an input of 5 changes dx by 25 × 0.0012
		// = 0.03.
		double dv = 0.0006 * n;
		// The input is squared, so its sign is lost; this branch restores it. A positive input
		// pushes the ball toward smaller x, and zero falls to the else branch and adds nothing.
		if (dxs > 0) {
			dx += dxs*dxs * -dv;
			// Speed is capped at 9 units per call in either direction.
			if (dx < -9)
				dx = -9;
		} else {
			dx += dxs*dxs * dv;
			if (dx > 9)
				dx = 9;
		}
		ballposition += dx;
		// At either edge the ball is pinned and dx is zeroed, so it stops instead of bouncing.
		if (ballposition < 0) {
			ballposition = 0;
			dx = 0;
		}
		if (ballposition > 640) {
			ballposition = 640;
			dx = 0;
		}
	}
}
