/*
 * Draws one lever-puzzle stage each frame through OpenGL ES 1.x. onSurfaceChanged fits a 2:3
 * viewport and loads the five textures, and GLSurfaceView calls it before the first onDrawFrame.
 * onDrawFrame sets a 640x960 top-down orthographic projection and calls renderMain. renderMain
 * rereads the item flags from XMLManager, advances the bounce offset, draws every sprite and sets
 * lock_state from the nine entries of sw_state. The public fields are read on every frame, so
 * writing to them changes the next frame.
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

public class Stage30R implements GLSurfaceView.Renderer
{
	// 텍스쳐 크기
	private float textureX = 1024;
	/**
	 * Divisors that turn pixel rectangles in the 1024x1024 stage atlas into texture coordinates;
	 * for example, 748/1024 is about 0.73.
	 */
	private float textureY = 1024;
	//텍스쳐 ID
	private int mBgTexture;
	/**
	 * GL texture names from GraphicUtil.loadTexture. They stay 0 until the first loadTextures call
	 * and are replaced on every surface change.
	 */
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	public int loaded = 0;
	/**
	 * At 0 the closed door panel is drawn under the background overlay; at 1 the open door strip
	 * is drawn after the side units.
	 */
	public int opendoor = 0;
	public int selectitem = 0;
	/**
	 * These start at 1 but are overwritten from XMLManager at the start of every renderMain.
	 */
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item10 = 1;
	public int item11 = 1;
	/**
	 * At 1 the bounce animation runs; it returns to 0 once base_pos drops below zero.
	 */
	public int stage_state = 0;
	public float base_pos = 0;
	/**
	 * Nine levers in a 3x3 grid, row by row: indices 0-2 sit at y -340, 3-5 at -240 and 6-8 at
	 * -140, with x 220, 320 and 420 in each row.
	 */
	public int[] sw_state= {0,0,0,0,0,0,0,0,0};
	public int lock_state = 0;
	/**
	 * Starts at 15 and loses 0.29 on each frame of the bounce, whatever the frame rate.
	 */
	public float move_speed = 15;



	private Context Stage30;
	private FPSClass fps;

	public Stage30R(Context context) {
		Stage30= context;
		fps = new FPSClass(10);
	}
	public void renderMain(GL10 gl) {
		selectitem = XMLManager.read_xml("item", "selectitem", Stage30);
		item4 = XMLManager.read_xml("item", "item4", Stage30);
		item6 = XMLManager.read_xml("item", "item6", Stage30);
		item9 = XMLManager.read_xml("item", "item9", Stage30);
		item10 = XMLManager.read_xml("item", "item10", Stage30);
		item11 = XMLManager.read_xml("item", "item11", Stage30);
		fps.calcFPS();
		if(stage_state == 1){
			// The step is scaled to 60 fps, but the slowdown is not. At a steady 60 fps speed
			// reaches zero after about 52 frames, so the offset peaks near 780 - 0.29*1326, about
			// 395, and then falls back to the reset.
			base_pos = base_pos + (move_speed * (60/fps.getFPS()));
			move_speed = move_speed - 0.29f;
			// Snaps back to rest and restores the starting speed so the next bounce begins the
			// same way.
			if(base_pos < 0){
				stage_state =0;
				base_pos = 0;
				move_speed = 15;
			}
		}
		gl.glEnable(GL10.GL_BLEND);
		// The stage atlas is blended as premultiplied alpha. The item bar further down switches to
		// GL_SRC_ALPHA.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//배경 배경
		GraphicUtil.drawTexture(gl, 320, 360+base_pos, 160, 420, mBgTexture, 0.62890625f, 0, 0.15625f, 0.41015625f, 1, 1, 1, 1);
		// The closed door is drawn before the full background on the next draw call, so it shows
		// only through that layer's transparent pixels.
		if(opendoor == 0){
			GraphicUtil.drawTexture(gl, 320, 427+base_pos, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1, 1, 1, 1);
		}
		GraphicUtil.drawTexture(gl, 320, 360+base_pos, 640, 720, mBgTexture, 0, 0, 0.625f, 0.703125f, 1, 1, 1, 1);
		///////////////////////////////////////////////////////////////////////////////////////////////
		//상부 메인

		//PassLock
		GraphicUtil.drawTexture(gl, 320, 260+base_pos, 100, 20, mainTexture, 0/textureX, 748/textureY, 100/textureX, 20/textureY, 1, 1, 1, 1);
		// Lightsw
		GraphicUtil.drawTexture(gl, 320, 140+base_pos, 120, 120, mainTexture, 644/textureX, 324/textureY, 120/textureX, 120/textureY, 1, 1, 1, 1);

		// The unlocking pattern: levers 0, 2, 4, 6 and 8 moved, and 1, 3, 5 and 7 not. When it
		// matches, the unlocked PassLock sprite at atlas x 104 covers the locked one drawn just
		// above.
		if (sw_state[0] == 1 && sw_state[1] == 0 && sw_state[2] == 1 && sw_state[3] == 0 && sw_state[4] == 1 && sw_state[5] == 0 && sw_state[6] == 1 && sw_state[7] == 0 && sw_state[8] == 1){
			GraphicUtil.drawTexture(gl, 320, 260+base_pos, 100, 20, mainTexture, 104/textureX, 748/textureY, 100/textureX, 20/textureY, 1, 1, 1, 1);
			// lock_state is written only when it changes; it always ends the frame as 1 if the
			// pattern matches and 0 if not.
			if(lock_state == 0){
				lock_state = 1;
			}

		}else {
			if (lock_state == 1) {
				lock_state = 0;
			}
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////
		//옆메인
		//UniT_1 왼쪽
		GraphicUtil.drawTexture(gl, 100, 454+base_pos, 240, 280, mainTexture, 768/textureX, 324/textureY, 240/textureX, 280/textureY, 1, 1, 1, 1);
		//Unit_2 오른쪽
		GraphicUtil.drawTexture_REF(gl, 540, 454+base_pos, 240, 280, mainTexture, 768/textureX, 324/textureY, 240/textureX, 280/textureY, 1, 1, 1, 1);

		// 열린 문부분
		if(opendoor == 1) {
			GraphicUtil.drawTexture(gl, 228, 437+base_pos, 80, 320, mainTexture, 144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY, 1, 1, 1, 1);
		}
		//상업로고
		GraphicUtil.drawTexture(gl, 320, 630+base_pos, 460, 180, mainTexture, 228/textureX, 0/textureY, 460/textureX, 180/textureY, 1, 1, 1, 1);
		//하단부분
		GraphicUtil.drawTexture(gl, 320, -185+base_pos, 640, 420, mainTexture, 0/textureX, 324/textureY, 640/textureX, 420/textureY, 1, 1, 1, 1);

		//레버
		GraphicUtil.drawTexture(gl, 220, -340+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		// Every lever base uses the same 100x100 atlas cell at x 692, drawn in the grid that
		// sw_state follows.
		GraphicUtil.drawTexture(gl, 320, -340+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 420, -340+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 220, -240+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, -240+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 420, -240+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 220, -140+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, -140+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 420, -140+base_pos, 100, 100, mainTexture, 692/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);

		//레버가 비켰을 때
		if(sw_state[0] == 1){
			// The moved-lever cell at atlas x 796 is drawn over the base for each entry equal to
			// 1.
			GraphicUtil.drawTexture(gl, 220, -340+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[1] == 1){
			GraphicUtil.drawTexture(gl, 320, -340+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[2] == 1){
			GraphicUtil.drawTexture(gl, 420, -340+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[3] == 1){
			GraphicUtil.drawTexture(gl, 220, -240+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[4] == 1){
			GraphicUtil.drawTexture(gl, 320, -240+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[5] == 1){
			GraphicUtil.drawTexture(gl, 420, -240+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[6] == 1){
			GraphicUtil.drawTexture(gl, 220, -140+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[7] == 1){
			GraphicUtil.drawTexture(gl, 320, -140+base_pos, 100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		if(sw_state[8] == 1){
			GraphicUtil.drawTexture(gl, 420 , -140+base_pos,100, 100, mainTexture, 796/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////
		//아이템 부분
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The item bar is drawn at a fixed position, y 840.
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f, 0f, 0.625f, 0.234375f, 1, 1, 1, 1);
		// Each call receives the item number, its flag from XML and the current selection.
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);
		///////////////////////////////////////////////////////////////////////////////////////
		//하단 카피라이터
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0, 0, 0.6640625f, 0.5625f, 1, 1, 1, 1);







		//End
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// 渲染窗口大小
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);
		// 设置投影矩阵
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// With top 0 and bottom 960, y grows downward, and the 640x960 space matches the 2:3
		// viewport set in onSurfaceChanged.
		gl.glOrthof(0f, 640f, 960f, 0f, 0.5f,
				-0.5f);
		// 选择模型观察矩阵
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// 清除屏幕
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// 绘制图形
		renderMain(gl);
		//flag初期化
		loaded = 1;
		// loaded and Global.loading are set after each full frame, so they signal that at least
		// one frame has been drawn.
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 求出适合屏幕的2:3尺寸
		int newWidth = 0, newHeight = 0;
		// Grow a 2:3 box until it reaches the screen's width or height. For 1080x1920 this stops
		// at 1080x1620, which gives a vertical offset of 150.
		while (newWidth + 2 <= width && newHeight + 3 <= height) {
			newWidth += 2;
			newHeight += 3;
		}
		Global.mWidth = newWidth;
		Global.mHeight = newHeight;
		// Integer division centers the box; an odd leftover pixel ends up on the right or bottom
		// edge.
		Global.mOffsetX = (width - newWidth) / 2;
		Global.mOffsetY = (height - newHeight) / 2;
		Global.gl = gl;
		// 载入纹理
		loadTextures(gl);


	}
	private void loadTextures(GL10 gl) {
		Resources resources = Stage30.getResources();
		// Frees the textures from the previous surface before reloading. On the first call every
		// name is 0, and glDeleteTextures ignores 0.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, resources,R.drawable.stage30);
		itembgTexture = GraphicUtil.loadTexture(gl, resources,R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, resources,R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, resources,R.drawable.copyright);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only the shade model is set here; textures are loaded in onSurfaceChanged, which always
		// follows surface creation.
		gl.glShadeModel(GL10.GL_FLAT);
	}
}
