/*
 * Renders one game stage with OpenGL ES 1.x as a GLSurfaceView renderer, drawn in a fixed 640x960
 * coordinate space. onSurfaceChanged fits the largest 2:3 viewport into the surface, stores it in
 * Global and reloads all textures; onDrawFrame then applies that viewport and a top-left-origin
 * orthographic projection and calls renderMain. Each frame, renderMain rereads the item flags
 * through XMLManager, advances a spinning piece and draws layered sprites. The public fields
 * opendoor, stage_state and sw_state choose which layers appear, and sw_state also triggers a
 * one-time sound.
 */
package com.cyranor.DOOORS2.Renderer;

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

public class Stage32R implements GLSurfaceView.Renderer {
	private Context Stage32;
	private FPSClass fps;
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int mCopyrightTexture;
	/**
	 * Sprite regions are given in atlas pixels and divided by these sizes to get 0..1 texture
	 * coordinates, e.g. 644/1024 ≈ 0.629; textureY2 is used only for mainTexture2, whose atlas is
	 * 512 pixels tall.
	 */
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;
	private float textureY2 = 512.0f;
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;	
	private int itembgTexture;
	private int itemALLTexture;
	private int Stage32_40_windowbg;
	public int stage_state = 0;
	/**
	 * Angle in degrees; speed is in degrees per frame at 60 fps and is scaled to the measured
	 * frame rate in renderMain.
	 */
	private float oyaji_rotate = 0.0f;
	private float oyaji_rotate_speed = 4.0f;
	/**
	 * Eight switch flags; a value of 1 shows that switch's overlay, and all eight at 1 plays the
	 * kacya sound.
	 */
	public int sw_state[] = new int[8];
	/**
	 * Cleared after the kacya sound plays and never set back, so that sound plays at most once per
	 * renderer instance.
	 */
	private int sound_allow = 1;

	public Stage32R(Context Stage32) {
		this.Stage32 = Stage32;
		fps = new FPSClass(5);
	}

	public void renderMain(GL10 gl1) {
		selectitem = XMLManager.read_xml("item", "selectitem", Stage32);
		item4 = XMLManager.read_xml("item", "item4", Stage32);
		item6 = XMLManager.read_xml("item", "item6", Stage32);
		item9 = XMLManager.read_xml("item", "item9", Stage32);
		item11 = XMLManager.read_xml("item", "item11", Stage32);
		item12 = XMLManager.read_xml("item", "item12", Stage32);
		
		fps.calcFPS();

		// Each step is multiplied by 60/fps so the spin keeps the same pace at any frame rate (at
		// 30 fps the factor is 2, so the first step adds 8 degrees). Below 180 degrees the speed
		// drops by 0.03 per 60 fps frame, and from 180 it rises again, so the piece slows through
		// the first half turn and speeds up through the second.
		if(oyaji_rotate < 180){
			oyaji_rotate += oyaji_rotate_speed*((float)60/(float)fps.getFPS());
			oyaji_rotate_speed -= 0.03f*((float)60/(float)fps.getFPS()); 
		}else{
			oyaji_rotate += oyaji_rotate_speed*((float)60/(float)fps.getFPS());
			oyaji_rotate_speed += 0.03f*((float)60/(float)fps.getFPS()); 
		}
		
		// The sound_allow check keeps this from replaying every frame while all switches stay on.
		if((sw_state[0] == 1 &&
				sw_state[1] == 1 &&
				sw_state[2] == 1 &&
				sw_state[3] == 1 &&
				sw_state[4] == 1 &&
				sw_state[5] == 1 &&
				sw_state[6] == 1 &&
				sw_state[7] == 1) && sound_allow == 1){
			Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
			sound_allow = 0;
		}
		// Subtracting 360 keeps the leftover angle instead of snapping to zero; the wind sound
		// marks each full turn and the speed resets for the next one.
		if(oyaji_rotate > 360){
			oyaji_rotate = oyaji_rotate -360;
			Assets.sp.play(Assets.wind2, 1.0f, 1.0f, 0, 0, 1.0f);
			oyaji_rotate_speed = 4.0f;
		}

		
		gl1.glEnable(GL10.GL_BLEND);
		// GL_ONE with ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend; draw order is back to
		// front, so the closed door is drawn before the background frame that covers its edges.
		gl1.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture(gl1, 320,360,160,420,mBgTexture,644f/textureX,0/textureY,160f/textureX,420f/textureY,1,1,1,1);

		if(opendoor == 0){
			GraphicUtil.drawTexture(gl1, 320,427,140,280,mainTexture,0/textureX,0/textureY,140f/textureX,280f/textureY,1,1,1,1);
		}
		GraphicUtil.drawTexture(gl1, 320,360,640,720,mBgTexture,0/textureX,0/textureY,640f/textureX,720f/textureY,1,1,1,1);

		GraphicUtil.drawTexture(gl1, 320,69,640,140,mainTexture,228/textureX,0/textureY,640f/textureX,140f/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,0/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
	
		// All overlays share the position (320,160); their source regions run along the row at
		// y=864 in 124-pixel steps (124, 248 … 868), and switch 7 comes from (120,682) instead.
		if(sw_state[0] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,124/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[1] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,248/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[2] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,372/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[3] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,496/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[4] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,620/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[5] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,744/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[6] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,868/textureX,864f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		if(sw_state[7] == 1)GraphicUtil.drawTexture(gl1, 320,160,120,120,mainTexture,120/textureX,682f/textureY,120f/textureX,120f/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl1, 600,428,80,120,mainTexture,321/textureX,641f/textureY,80f/textureX,120f/textureY,1,1,1,1);

		if(opendoor == 1){
			GraphicUtil.drawTexture(gl1, 228,437,80,320,mainTexture,144/textureX,0/textureY,80f/textureX,320f/textureY,1,1,1,1);
		}
		GraphicUtil.drawTexture(gl1, 320,370,640,500,mainTexture2,0/textureX,0/textureY2,640f/textureX,500f/textureY2,1,1,1,1);
		{	// spinning piece, rotated about (225, 160)
			gl1.glPushMatrix();

			// Drawing at (0,0) after translating and rotating turns the 108x860 sprite about its
			// own center at (225,160); push and pop keep the rotation from reaching later draws.
			gl1.glTranslatef(225, 160, 0);
			gl1.glRotatef(-1*oyaji_rotate ,0, 0,1);
			GraphicUtil.drawTexture(gl1, 0,0,108,860,mainTexture,872/textureX,0/textureY,108f/textureX,860f/textureY,1,1,1,1);

			gl1.glPopMatrix();
		}

		GraphicUtil.drawTexture(gl1, 320,410,640,620,mainTexture3,0/textureX,0/textureY,640f/textureX,620f/textureY,1,1,1,1);
		if (stage_state == 1){
			GraphicUtil.drawTexture(gl1, 320,360,540,540,Stage32_40_windowbg,0/textureX,0/textureY,540f/textureX,540f/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl1, 320,360,220,340,mainTexture3,644/textureX,0/textureY,220f/textureX,340f/textureY,1,1,1,1);
		}		
		
		// The item background overlay uses rows starting at 244 of the 1024-pixel item atlas,
		// below the 240-pixel bar drawn next.
		if (stage_state != 0) {
			{
				GraphicUtil.drawTexture(gl1, 320, 360, 640, 720,
						itembgTexture, 0 / textureX, 244 / 1024f, 640 / textureX,
						720 / 1024f, 1, 1, 1, 1);
				GraphicUtil.drawTexture(gl1, 320, 670, 200, 100,
						itembgTexture, 644 / textureX, 244 / 1024f, 200 / textureX,
						100 / 1024f, 1, 1, 1, 1);
			}
		}
		// Items and the bottom bar use straight-alpha blending instead of the premultiplied mode
		// used above.
		gl1.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		{
			GraphicUtil.drawTexture(gl1, 320, 840, 640, 240,
					itembgTexture, 0 / textureX, 0 / 1024f, 640 / textureX,
					240 / 1024f, 1, 1, 1, 1);
		}
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl1);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl1);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl1);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl1);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl1);

		GraphicUtil.drawTexture(gl1, 320,910,340,36,mCopyrightTexture,0f/512f,0f/64f,340f/512f,36f/64f,1,1,1,1);
		
		gl1.glDisable(GL10.GL_BLEND);
	}
	@Override
	public void onDrawFrame(GL10 gl1) {
 		
		gl1.glViewport(Global.mOffsetX,Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl1.glMatrixMode(GL10.GL_PROJECTION);
		gl1.glLoadIdentity();
		// Bottom 960 and top 0 make y grow downward, so all draw coordinates are in a 640x960
		// space whatever the real viewport size.
		gl1.glOrthof(0,640,960,0, 0.5f, -0.5f);
		gl1.glMatrixMode(GL10.GL_MODELVIEW);
		gl1.glLoadIdentity();
		
		gl1.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl1);
		// Set only after a full frame is drawn, which tells outside code that textures are loaded
		// and rendering has begun.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl1, int width, int height) {
 
		int target_width=0;
		int target_height=0;

		// Grows the size in 2:3 steps until either side would overflow; for a 1080x1920 surface it
		// stops at 1080x1620, giving offsets 0 and (1920-1620)/2 = 150. A zero-sized surface
		// yields 0x0.
		while(true){
			if(target_width + 2 <= width && target_height + 3 <= height){
				target_width = target_width + 2;
				target_height = target_height + 3;
			}else{
				break;
			}
		}

		Global.mWidth  = target_width;
		Global.mHeight = target_height;
		Global.mOffsetX = (width-Global.mWidth)/2;
		Global.mOffsetY = (height-Global.mHeight)/2;
		Global.gl = gl1;
		loadTextures(gl1);
	}

	private void loadTextures(GL10 gl1) {
		Resources r = Stage32.getResources();
		// Frees the previous textures before reloading, since a surface change calls this again;
		// on the first call the fields are 0, which glDeleteTextures ignores.
		gl1.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, Stage32_40_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.stage32_1);
		mainTexture2 = GraphicUtil.loadTexture(gl1, r, R.drawable.stage32_2);
		mainTexture3 = GraphicUtil.loadTexture(gl1, r, R.drawable.stage32_3);
		Stage32_40_windowbg = GraphicUtil.loadTexture(gl1, r, R.drawable.stage31_40_windowbg);
		itembgTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.copyright);
	}

	@Override
	public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
 		
		gl1.glShadeModel(GL10.GL_FLAT);
 
	}

}
