/*
 * Renders a two-switch stage as a GLSurfaceView renderer in the same 640x960 space, using the same
 * frame setup and viewport fitting as the other stage renderers. Each frame reads the item flags
 * through XMLManager and draws a door, a pair of switch panels and the item bar; the public
 * opendoor and sw_state fields choose which images show.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage33R implements GLSurfaceView.Renderer {
	private Context Stage33;
	private int mBgTexture;
	private int mainTexture;
	private int mCopyrightTexture;
	private float textureX = 1024.0f;
	/**
	 * Only mainTexture's atlas is 512 pixels tall; the background and item atlases are divided by
	 * 1024 directly below.
	 */
	private float textureY = 512.0f;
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
	/**
	 * Two switch flags, index 0 for the left panel and 1 for the right.
	 */
	public int sw_state[] = new int[2];

	public Stage33R(Context Stage33) {
		this.Stage33 = Stage33;
	}

	public void renderMain(GL10 gl1) {
		selectitem = XMLManager.read_xml("item", "selectitem", Stage33);
		item4 = XMLManager.read_xml("item", "item4", Stage33);
		item6 = XMLManager.read_xml("item", "item6", Stage33);
		item9 = XMLManager.read_xml("item", "item9", Stage33);
		item11 = XMLManager.read_xml("item", "item11", Stage33);
		item12 = XMLManager.read_xml("item", "item12", Stage33);

		gl1.glEnable(GL10.GL_BLEND);
		gl1.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture(gl1, 320,360,160,420,mBgTexture,644f/textureX,0/1024f,160f/textureX,420f/1024f,1,1,1,1);

		if(opendoor == 0)GraphicUtil.drawTexture(gl1, 320,427,140,280,mainTexture,0/textureX,0/textureY,140f/textureX,280f/textureY,1,1,1,1);
		
		GraphicUtil.drawTexture(gl1, 320,360,640,720,mBgTexture,0/textureX,0/1024f,640f/textureX,720f/1024f,1,1,1,1);

		GraphicUtil.drawTexture(gl1, 154,320,180,320,mainTexture,228/textureX,0/textureY,180f/textureX,320f/textureY,1,1,1,1);

		// The lit panel image at x=412 in the atlas is drawn over the unlit one when its switch is
		// on, and both panels show as lit once the door is open.
		if(sw_state[0] == 1 || opendoor == 1)GraphicUtil.drawTexture(gl1, 154,320,180,320,mainTexture,412/textureX,0/textureY,180f/textureX,320f/textureY,1,1,1,1);

		GraphicUtil.drawTexture(gl1, 514,610,220,220,mainTexture,596/textureX,0/textureY,220f/textureX,220f/textureY,1,1,1,1);

		// The same left-panel regions drawn through drawTexture_REF at x=486, the mirror of 154
		// about the center 320 (320-154 = 166 = 486-320).
		GraphicUtil.drawTexture_REF(gl1, 486,320,180,320,mainTexture,228/textureX,0/textureY,180f/textureX,320f/textureY,1,1,1,1);
		if(sw_state[1] == 1 || opendoor == 1)GraphicUtil.drawTexture_REF(gl1, 486,320,180,320,mainTexture,412/textureX,0/textureY,180f/textureX,320f/textureY,1,1,1,1);

		if(opendoor == 1){
			GraphicUtil.drawTexture(gl1, 228,437,80,320,mainTexture,144/textureX,0/textureY,80f/textureX,320f/textureY,1,1,1,1);
		}
		// Switches to straight-alpha blending for the item bar, after the premultiplied mode used
		// for the stage art.
		gl1.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        {
            GraphicUtil.drawTexture(gl1, 320,840,640,240,itembgTexture,0/textureX,0/1024f,640/textureX,240/1024f,1,1,1,1);
        }
        
        {   ////////////////////////// Compose Item UI.
			GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl1);
			GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl1);
			GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl1);
			GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl1);
			GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl1);
        }
        
		GraphicUtil.drawTexture(gl1, 320,910,340,36,mCopyrightTexture,0f/512f,0f/64f,340f/512f,36f/64f,1,1,1,1);

		gl1.glDisable(GL10.GL_BLEND);

	}
	@Override
	public void onDrawFrame(GL10 gl1) {
 		
		gl1.glViewport(Global.mOffsetX,Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl1.glMatrixMode(GL10.GL_PROJECTION);
		gl1.glLoadIdentity();
		gl1.glOrthof(0,640,960,0, 0.5f, -0.5f);
		gl1.glMatrixMode(GL10.GL_MODELVIEW);
		gl1.glLoadIdentity();
		
		gl1.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl1);
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl1, int width, int height) {
 
		int target_width=0;
		int target_height=0;
		while(true){
			// Largest 2:3 size that fits, e.g. 720x1280 gives 720x1080 with a vertical offset of
			// 100.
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
		Resources r = Stage33.getResources();
		// Deletes the five previous texture names before reloading; zeros from the first call are
		// ignored by glDeleteTextures.
		gl1.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.stage33);
		itembgTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.itembg); 
		itemALLTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl1, r, R.drawable.copyright);
	}
	@Override
	public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
 		
 		gl1.glShadeModel(GL10.GL_FLAT);

		
	}

}
