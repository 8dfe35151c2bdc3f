/*
 * Draws one stage scene with OpenGL ES 1.0 on a fixed 640x960 logical canvas, letterboxed into the
 * real surface. onSurfaceChanged computes the largest 2:3 viewport, stores it in Global and
 * reloads every texture; onDrawFrame then resets the projection each frame and calls renderMain.
 * renderMain chooses what to draw from the public state fields and from two item values re-read
 * through XMLManager, so a change to either shows on the next frame. Layers are painted back to
 * front, with later draws covering earlier ones.
 */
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

public class Stage04R implements GLSurfaceView.Renderer {

	private static float[] item_pos_X = {0,76,198,320,442,564};
	/**
	 * Atlas size in pixels. Pixel rectangles are divided by these to get texture coordinates, so
	 * the 140-pixel door width becomes 140/1024 = 0.137. mainTexture uses this pair and
	 * mainTexture2 uses the 1024x1024 pair below.
	 */
	private float textureX = 1024.0f;
	private float textureY = 512.0f;
	private float textureX2 = 1024.0f,textureY2 = 1024.0f;
	/**
	 * Public state read on every frame. stage_state 0 shows only the room, while 1 and 2 each draw
	 * a different close-up over it.
	 */
	public int loaded =0,opendoor=0,selectitem=0,item4 = 0,stage_state=0;
	public int left_open_state =0,right_open_state =0;
	public int neji_left =0,neji_right =0,cover_state=0;
	private int mBgTexture,mainTexture,mainTexture2,itembgTexture,itemALLTexture,mCopyrightTexture;
	private Context Stage04;
	public int left_switch_state = 0;
	
	
	public Stage04R(Context context) {
		Stage04 = context;
    }
	/**
	 * Draws one frame in three parts: the room and door, an optional close-up, then the item bar.
	 * It relies on textures loaded in onSurfaceChanged.
	 */
	public void renderMain(GL10 gl){
		// Re-read on every frame rather than cached, so item values stored through XMLManager show
		// up without notifying the renderer.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage04);
		item4 = XMLManager.read_xml("item", "item4", Stage04);
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled, which suits textures whose colour is already multiplied
		// by alpha. The item bar below switches to ordinary alpha blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Later draws cover earlier ones, so this order places the door between the strip behind
		// it and the full background.
		GraphicUtil.drawTexture(gl, 320,360, 160, 420, mBgTexture, 644/1024f, 0f,160/1024f,420/1024f,1f,1f,1f,1f);
		if(opendoor==0)GraphicUtil.drawTexture(gl, 320,427, 140, 280, mainTexture, 0/textureX, 0/textureY,140/textureX,280/textureY,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 320,360, 640, 720, mBgTexture, 0f, 0f, 640/1024f, 720/1024f,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 320,260, 100, 20, mainTexture, 228/textureX, 0/textureY,100/textureX,20/textureY,1f,1f,1f,1f);
		if(left_switch_state==1)GraphicUtil.drawTexture(gl, 320,260, 100, 20, mainTexture, 332/textureX, 0/textureY,100/textureX,20/textureY,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 120,390, 120, 120, mainTexture, 436/textureX, 0/textureY,120/textureX,120/textureY,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 520,390, 120, 120, mainTexture, 436/textureX, 0/textureY,120/textureX,120/textureY,1f,1f,1f,1f);
		// The opened door leaf is drawn after the background, so it appears in front of it.
		if(opendoor==1)GraphicUtil.drawTexture(gl, 228,437, 80, 320, mainTexture, 144/textureX, 0/textureY,80/textureX,320/textureY,1f,1f,1f,1f);
		// In close-up 1, the pieces gated by cover_state, neji_left and neji_right disappear once
		// those fields become 1.
		if(stage_state==1){
			GraphicUtil.drawTexture(gl, 320,360, 520, 520, mainTexture2, 0/textureX2, 0/textureY2, 520/textureX2, 520/textureY2,1f,1f,1f,1f);
			GraphicUtil.drawTexture(gl, 320,360, 340, 340, mainTexture2, 524/textureX2, 0/textureY2, 340/textureX2, 340/textureY2,1f,1f,1f,1f);
			GraphicUtil.drawTexture(gl, 320,360, 100, 100, mainTexture, 560/textureX, 0/textureY, 100/textureX, 100/textureY,1f,1f,1f,1f);
			if(left_switch_state==1)GraphicUtil.drawTexture(gl, 320,360, 100, 100, mainTexture, 664/textureX, 0/textureY, 100/textureX, 100/textureY,1f,1f,1f,1f);
			GraphicUtil.drawTexture(gl, 320,360, 220, 20, mainTexture2, 344/textureX2, 524/textureY2, 220/textureX2, 20/textureY2,1f,1f,1f,1f);
			if(cover_state==0)GraphicUtil.drawTexture(gl, 320,360, 260, 220, mainTexture2, 672/textureX2, 524/textureY2, 260/textureX2, 220/textureY2,1f,1f,1f,1f);
			if(neji_left==0)GraphicUtil.drawTexture(gl, 214,360, 100, 100, mainTexture2, 568/textureX2, 524/textureY2, 100/textureX2, 100/textureY2,1f,1f,1f,1f);
			if(neji_right==0)GraphicUtil.drawTexture(gl, 426,360, 100, 100, mainTexture2, 568/textureX2, 524/textureY2, 100/textureX2, 100/textureY2,1f,1f,1f,1f);
			// left_open_state chooses between the opened strip at y 550 and the closed 340x340
			// panel. The extra piece below is drawn only when left_open_state and cover_state are
			// both 1.
			if(left_open_state==1){
				GraphicUtil.drawTexture(gl, 320,550, 520, 140, mainTexture2, 344/textureX2, 868/textureY2, 520/textureX2, 140/textureY2,1f,1f,1f,1f);
			}
			else{
				GraphicUtil.drawTexture(gl, 320,360, 340, 340, mainTexture2, 0/textureX2, 524/textureY2, 340/textureX2, 340/textureY2,1f,1f,1f,1f);
			}
			if(left_open_state==1&&cover_state==1)GraphicUtil.drawTexture(gl, 320,546, 340, 100, mainTexture2, 0/textureX2, 868/textureY2, 340/textureX2, 100/textureY2,1f,1f,1f,1f);
		}
		if(stage_state==2){
			GraphicUtil.drawTexture(gl, 320,360, 520, 520, mainTexture2, 0/textureX2, 0/textureY2, 520/textureX2, 520/textureY2,1f,1f,1f,1f);
			GraphicUtil.drawTexture(gl, 320,360, 340, 340, mainTexture2, 524/textureX2, 0/textureY2, 340/textureX2, 340/textureY2,1f,1f,1f,1f);
			// This item piece stays visible while item4 reads 0 from the store.
			if(item4==0)GraphicUtil.drawTexture(gl, 342,384, 140, 140, mainTexture, 768/textureX, 0/textureY, 140/textureX, 140/textureY,1f,1f,1f,1f);
			if(right_open_state==1){
				GraphicUtil.drawTexture(gl, 320,550, 520, 140, mainTexture2, 344/textureX2, 868/textureY2, 520/textureX2, 140/textureY2,1f,1f,1f,1f);
			}
			else{
				GraphicUtil.drawTexture(gl, 320,360, 340, 340, mainTexture2, 0/textureX2, 524/textureY2, 340/textureX2, 340/textureY2,1f,1f,1f,1f);
			}
		}
		// Both close-ups get the same overlay, taken from the lower part of the item background
		// atlas starting at v = 244.
		if(stage_state!=0){
			GraphicUtil.drawTexture(gl, 320,360, 640, 720, itembgTexture, 0f, 244/1024f, 640/1024f, 720/1024f,1f,1f,1f,1f);
			GraphicUtil.drawTexture(gl, 320,670, 200, 100, itembgTexture, 644/1024f, 244/1024f, 200/1024f, 100/1024f,1f,1f,1f,1f);
		}
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320,840, 640, 240, itembgTexture, 0f, 0f, 640/1024f, 240/1024f,1f,1f,1f,1f);
		// Items 1 to 3 are always passed state 2, and only item 4 takes its state from the stored
		// value.
		GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.drawTexture(gl, 320,910, 340, 36, mCopyrightTexture, 0, 0f, 680f/1024f, 576f/1024f,1f,1f,1f,1f);
		gl.glDisable(GL10.GL_BLEND);
	}
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps 640 by 960 logical units onto the viewport with y growing downward. The 640x720
		// scene and the 640x240 item bar together fill the height.
		gl.glOrthof(0.0f, 640f, 960f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set once the first full frame is drawn, at the same time Global.loading is cleared.
		loaded = 1;
		Global.loading = 0;
	}

	/**
	 * Finds the largest 2:3 size that fits by growing in (2,3) steps until one side is reached,
	 * then centres it. Example: 720x1280 stops at 720x1080 with offsetY 100.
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
		// Stores the GL handle in shared Global state alongside the viewport values.
		Global.gl = gl;
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources r = Stage04.getResources();
		// Deletes the names from any earlier load before reloading, so repeated surface changes do
		// not pile up textures. On the first call every name is 0, which OpenGL ignores.
		gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture=GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
		mainTexture=GraphicUtil.loadTexture(gl, r, R.drawable.stage04_1);
		mainTexture2=GraphicUtil.loadTexture(gl, r, R.drawable.stage04_2);
		itembgTexture=GraphicUtil.loadTexture(gl, r, R.drawable.itembg);	
		itemALLTexture=GraphicUtil.loadTexture(gl, r, R.drawable.item1);	
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}

	/**
	 * Only sets flat shading. Textures are loaded in onSurfaceChanged, which GLSurfaceView calls
	 * after this.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    gl.glShadeModel(GL10.GL_FLAT);
	}
}
