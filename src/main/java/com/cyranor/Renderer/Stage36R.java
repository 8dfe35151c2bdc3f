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

public class Stage36R implements GLSurfaceView.Renderer {
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	/**
	 * Atlas sizes used to turn pixel rectangles into texture coordinates: mainTexture is treated
	 * as 1024x512 and mainTexture2 as 1024x1024, so a 140-pixel width becomes 140/1024, about
	 * 0.137.
	 */
	private float textureX = 1024,textureY = 512,textureY2 = 1024;
	public int loaded = 0;
	public int opendoor = 0;

	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int set_item = 0;
	/**
	 * Counts of 45-degree steps for the left (index 0) and right (index 1) wheel, so a value of 2
	 * turns that wheel 90 degrees.
	 */
	public int[] sw_cnt = {0,0};
	
	private FPSClass fps;
	private Context Stage36;
	public int stage_state = 0;

	public Stage36R(Context context) {
		Stage36 = context;
		fps = new FPSClass(10);
	}

	public void renderMain(GL10 gl) {
		// These reads overwrite the public item fields every frame, so values assigned to them
		// directly last only until the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage36);	
		item4 = XMLManager.read_xml("item", "item4", Stage36);
		item6 = XMLManager.read_xml("item", "item6", Stage36);
		item9 = XMLManager.read_xml("item", "item9", Stage36);
		item11 = XMLManager.read_xml("item", "item11", Stage36);
		item12 = XMLManager.read_xml("item", "item12", Stage36);
		fps.calcFPS();

		gl.glEnable(GL10.GL_BLEND);	
		// Premultiplied-alpha blending is used for the scene layers; the item bar switches to
		// straight alpha later.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// This strip and the closed door are drawn before the full background, so they show only
		// where the background drawn next is transparent.
		GraphicUtil.drawTexture(gl,320, 360, 160, 420, mBgTexture, 161f/256f,
				0f/512f, 40f/256f, 210f/512f, 1f, 1f, 1f, 1f);

		if(opendoor == 0){
			GraphicUtil.drawTexture(gl,320, 427, 140, 280, mainTexture, 0/textureX,
				0f/textureY, 140f/textureX, 280f/textureY, 1f, 1f, 1f, 1f);
		}

		GraphicUtil.drawTexture(gl,320, 360, 640, 720, mBgTexture, 0f, 
				0f, 160f/256f, 360f/512f, 1f, 1f, 1f, 1f);
		// 上の看板
		GraphicUtil.drawTexture(gl, 320, 570, 640, 300, mainTexture, 228/textureX,
				0f/textureY, 640f/textureX, 300f/textureY, 1f, 1f, 1f, 1f);
		// 下の看板
		GraphicUtil.drawTexture(gl, 320, 223, 420, 120, mainTexture, 168/textureX,
				 324f/textureY, 420f/textureX, 120f/textureY, 1f, 1f, 1f, 1f);
		//左円
		GraphicUtil.drawTexture(gl, 120, 326, 128, 128, mainTexture, 872/textureX,
				0f/textureY, 128f/textureX, 128f/textureY, 1f, 1f, 1f, 1f);
		//右円
		GraphicUtil.drawTexture(gl, 520, 326, 128, 128, mainTexture, 872/textureX,
				0f/textureY, 128f/textureX, 128f/textureY, 1f, 1f, 1f, 1f);
		
		//左モルモット車輪
		gl.glPushMatrix();
		gl.glTranslatef(120, 326, 0);
		// Translating first makes the rotation turn around the wheel centre; the push and pop keep
		// it from moving the later sprites.
		gl.glRotatef(45f * sw_cnt[0], 0, 0, 1);
		GraphicUtil.drawTexture(gl, 0,0, 120, 120, mainTexture, 0/textureX,
				324f/textureY, 120f/textureX, 120f/textureY, 1f, 1f, 1f, 1f);
		gl.glPopMatrix();
		//右モルモット車輪
		gl.glPushMatrix();
		gl.glTranslatef(520, 326, 0);
		gl.glRotatef(45f * sw_cnt[1], 0, 0, 1);
		GraphicUtil.drawTexture(gl, 0, 0, 120, 120, mainTexture, 0/textureX, 
				324f/textureY, 120f/textureX, 120f/textureY, 1f, 1f, 1f, 1f);
		gl.glPopMatrix();
		//左モルモット
		GraphicUtil.drawTexture(gl, 120, 326, 40, 40, mainTexture, 124/textureX,
				324f/textureY, 40f/textureX, 40f/textureY, 1f, 1f, 1f, 1f);
		//右モルモット
		GraphicUtil.drawTexture(gl, 520, 326, 40, 40, mainTexture, 124/textureX,
				324f/textureY, 40f/textureX, 40f/textureY, 1f, 1f, 1f, 1f);
		
		//キャラ(閉)
		if(opendoor == 1){
			// When the door is open a separate sprite is drawn in front of the background instead
			// of the closed door.
			GraphicUtil.drawTexture(gl,228, 437, 80, 320, mainTexture, 144/textureX,
				0f/textureY, 80f/textureX, 320f/textureY, 1f, 1f, 1f, 1f);
		}
		// Only state 1 shows the close-up panel, while any non-zero state also draws the item
		// background layer below.
		if(stage_state == 1){
			GraphicUtil.drawTexture(gl,320, 360, 540, 540, mainTexture2, 0/textureX,
					0f/textureY2, 540f/textureX, 540f/textureY2, 1f, 1f, 1f, 1f);

			if(set_item == 6){
				GraphicUtil.drawTexture(gl, 320, 280, 200, 380, mainTexture2,
						544/textureX, 0f/textureY2, 200f/textureX, 380f/textureY2, 1f, 1f, 1f, 1f);
			}
			if(set_item == 11){
				GraphicUtil.drawTexture(gl, 320, 360, 100, 220, mainTexture2,
					748/textureX, 0f/textureY2, 100f/textureX, 220f/textureY2, 1f, 1f, 1f, 1f);
			}
			if(set_item == 9){
				GraphicUtil.drawTexture(gl, 320, 360, 460, 400, mainTexture2,
					0/textureX, 544f/textureY2, 460f/textureX, 400f/textureY2, 1f, 1f, 1f, 1f);
			}
			if(set_item == 4){
				GraphicUtil.drawTexture(gl, 320, 360, 180, 200, mainTexture2,
						464/textureX, 544f/textureY2, 180f/textureX, 200f/textureY2, 1f, 1f, 1f, 1f);
			}
			if(set_item == 12){
				GraphicUtil.drawTexture(gl, 320, 360, 240, 260, mainTexture2,
						648/textureX, 544f/textureY2, 240f/textureX, 260f/textureY2, 1f, 1f, 1f, 1f);
			}
			// With no item placed (set_item 0) a small 40x80 piece is drawn instead.
			if(set_item == 0){
				GraphicUtil.drawTexture(gl, 320, 420, 40, 80, mainTexture2,
						892/textureX, 544f/textureY2, 40f/textureX, 80f/textureY2, 1f, 1f, 1f, 1f);
			}
		}

		if(stage_state != 0){
			GraphicUtil.drawTexture(gl,320, 360, 640, 720, itembgTexture, 0f, 
					122f/512f, 160f/256f, 360f/512f, 1f, 1f, 1f, 1f);
			GraphicUtil.drawTexture(gl,320, 670, 200, 100, itembgTexture, 161f/256f, 
					122f/512f, 50f/256f, 50f/512f, 1f, 1f, 1f, 1f);
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);	
		GraphicUtil.drawTexture(gl,320, 840, 640, 240, itembgTexture, 0f, 
				0f/512f, 160f/256f, 120f/512f, 1f, 1f, 1f, 1f);
		
		// Each call gets the item's number, its stored value and the current selection.
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		
		GraphicUtil.drawTexture(gl,320, 910, 340, 36, mCopyrightTexture, 0f, 
					0f/512f, 170f/256f, 36f/64f, 1f, 1f, 1f, 1f);
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps a virtual 640x960 screen with y growing downward onto the viewport, so every
		// drawTexture coordinate is in that space.
		gl.glOrthof(0f, 640, 960, 0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Both flags are set only after a complete frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Largest 2:3 viewport that fits the surface, centred
		int w, h;
		// Grows the size in 2:3 steps until the next step no longer fits; for a 1080x1920 surface
		// it stops at 1080x1620, giving offsets 0 and 150, and a zero-size surface gives 0x0.
		for (w = 0, h = 0; w + 2 <= width && h + 3 <= height; w += 2, h += 3)
			;
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		Global.gl = gl;
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources r = Stage36.getResources();
		// Frees the previous textures before reloading; on the first call every name is 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage36_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage36_2);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only flat shading is set here; textures are loaded later in onSurfaceChanged.
		gl.glShadeModel(GL10.GL_FLAT);
	}
}
