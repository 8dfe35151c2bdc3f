/*
 * Renders one puzzle stage with OpenGL ES 1.0 and also moves a sliding hint panel from touch
 * input. onSurfaceChanged must run before drawing: it fits a 2:3 viewport into the surface and
 * loads every texture, and renderMain then samples those textures by pixel rectangles divided by
 * the atlas sizes. Each frame re-reads the item flags from XML and draws the layers back to front.
 * The open door, the four switches and the hint panel are chosen by the public fields opendoor,
 * switch_num and hint_pos_Y, which obj_move and outside code update.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage49R implements GLSurfaceView.Renderer {	
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mCopyrightTexture;
	/**
	 * Atlas sizes in pixels used to turn sprite rectangles into texture coordinates: textureY for
	 * mainTexture, textureY2 for the taller mainTexture2.
	 */
	private float textureX=1024;
	private float textureY=512;
	private float textureY2=1024;
	public int loaded = 0;
	public int opendoor=0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int item13 = 1;
	public int item14 = 1;
	public int set_item = 0;
	public int[] sw_cnt = {0,0,0,0};
	public int[] sw_state = {0,0,0,0,0,0,0,0};
	public int stage_state = 0;
	public int lock_state=0;
	
	private int mParticleTexture;
	private int signalTexture;
	
	private ParticleSystem mParticleSystem;
	private FPSClass fps;

	public Stage49R(Context context) {
	    // Kept for XML item reads and resource lookups when textures load.
	    Stage49 = context;
	    fps = new FPSClass(10);
	    mParticleSystem = new ParticleSystem(300, 20);
	}

	public void renderMain(GL10 gl)
	{
		// Item flags are reloaded on every frame, so a change written to the XML elsewhere shows
		// on the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem",Stage49);
		item4 = XMLManager.read_xml("item", "item4",Stage49);
		item6 = XMLManager.read_xml("item", "item6",Stage49);
		item9 = XMLManager.read_xml("item", "item9",Stage49);
		item11 = XMLManager.read_xml("item", "item11",Stage49);
		item12 = XMLManager.read_xml("item", "item12",Stage49);
		item13 = XMLManager.read_xml("item", "item13",Stage49);
		item14 = XMLManager.read_xml("item", "item14",Stage49);
		fps.calcFPS();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 360, 320/2, 840/2, mBgTexture, 0.62597656f, 0, 0.15625f, 0.41015625f, 1, 1, 1, 1);
	    // The closed door is drawn before the full background layer below, so that layer is
	    // painted over it.
	    if(opendoor==0) GraphicUtil.drawTexture(gl, 320, 854/2, 280/2, 560/2, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 0.625f, 0.703125f, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 320, 120/2, 360/2, 240/2, mBgTexture, 0.7832031f, 0, 0.17578125f, 0.1171875f, 1, 1, 1, 1);
	    // switch_num picks a cell in the mainTexture2 atlas: value 5 gives u 0/1024 and v
	    // 468/1024, with a cell size of 100x120 pixels.
	    GraphicUtil.drawTexture(gl, 140/2, 856/2, 200/2, 240/2, mainTexture2, switch_pos_X[switch_num[0]]/textureX, switch_pos_Y[switch_num[0]]/textureY2, 100/textureX, 120/textureY2, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 348/2, 856/2, 200/2, 240/2, mainTexture2, switch_pos_X[switch_num[1]]/textureX, switch_pos_Y[switch_num[1]]/textureY2, 100/textureX, 120/textureY2, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 932/2, 856/2, 200/2, 240/2, mainTexture2, switch_pos_X[switch_num[2]]/textureX, switch_pos_Y[switch_num[2]]/textureY2, 100/textureX, 120/textureY2, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 1140/2, 856/2, 200/2, 240/2, mainTexture2, switch_pos_X[switch_num[3]]/textureX, switch_pos_Y[switch_num[3]]/textureY2, 100/textureX, 120/textureY2, 1, 1, 1, 1);
	    if(opendoor==1) GraphicUtil.drawTexture(gl, 456/2, 874/2, 160/2, 640/2, mainTexture, 141/textureX, 0/textureY, 80/textureX, 320/textureY, 1, 1, 1, 1);
	    GraphicUtil.drawTexture(gl, 640/2, 400/2, 160/2, 200/2, mainTexture, 611/textureX, 0/textureY, 80/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 640/2, 1380/2, 960/2, 120/2, mainTexture, 0/textureX, 321/textureY, 480/textureX, 60/textureY, 1, 1, 1, 1);
		// The hint panel sits between two layers drawn at the same spot, so the second one covers
		// part of it as it slides.
		GraphicUtil.drawTexture(gl, 320, hint_pos_Y, 776/2, 256/2, mainTexture, 222/textureX, 0/textureY, 388/textureX, 128/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 640/2, 1380/2, 960/2, 120/2, mainTexture, 481/textureX, 321/textureY, 480/textureX, 60/textureY, 1, 1, 1, 1);
	    
	    mParticleSystem.update();
	    // Particles use additive blending; the next lines restore alpha blending for the item bar.
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
	    gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
	    
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 1680/2, 640, 480/2, itembgTexture, 0, 0, 0.625f, 0.234375f, 1, 1, 1, 1);
	    GraphicUtil.item_display(6, item6,selectitem,itemALLTexture,gl);
	    GraphicUtil.item_display(4, item4,selectitem,itemALLTexture,gl);
	    GraphicUtil.item_display(12, item12,selectitem,itemALLTexture,gl);
	    GraphicUtil.item_display(13, item13,selectitem,itemALLTexture,gl);
	    GraphicUtil.item_display(14, item14,selectitem,itemALLTexture,gl);
		GraphicUtil.drawTexture(gl, 320, 1820/2, 680/2, 72/2, mCopyrightTexture, 0, 0, 0.6640625f, 0.5625f, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	    // The projection maps a 640x960 logical space with y growing downward, matching the
	    // coordinates passed to drawTexture.
	    gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);
		// Set after the first finished frame, which marks the stage as loaded.
		loaded=1;
		Global.loading=0;

	}
	
	private double dy=0;
	/**
	 * Only y is used: y > 0 pushes dy down by y*y*0.0004 and y <= 0 pushes it up, capped at ±1.2.
	 * For y = 10, dy falls by 0.04, and hint_pos_Y grows by 0.04.
	 */
	public void obj_move(float x, float y){
		if(y > 0){
			dy+=(y*y*(-0.0004));
			if(dy<-1.2) {dy=-1.2;}
		} else {
			dy+=(y*y*0.0004);
			if(dy>1.2) {dy=1.2;}
		}
		
		hint_pos_Y-=dy;
		// The panel is held between 632 and 716, and reaching either end zeroes the speed so it
		// does not stay pressed against the limit.
		if(hint_pos_Y<1264/2){
			hint_pos_Y=1264/2;
			dy=0;
		}
		if(hint_pos_Y>1432/2){
			hint_pos_Y=1432/2;
			dy=0;
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	    // largest 2:3 viewport that fits inside the surface
	    int w = 0;
	    int h = 0;
	    // Grows w and h together in steps of 2 and 3 until either would overflow. For 1080x1920
	    // this stops at 1080x1620, which gives a vertical offset of 150.
	    for(;w + 2 <= width&&h + 3 <= height;){
	    	w+=2;
	    	h+=3;
	    }
	    Global.mWidth=w;
	    Global.mHeight=h;
	    Global.mOffsetX=(width-w)/2;
	    Global.mOffsetY=(height-h)/2;
	    // Textures load here rather than in onSurfaceCreated, so they are rebuilt each time the
	    // surface changes.
	    Global.gl=gl;
	    loadTextures(gl);		
	}

	private Context Stage49;

	private void loadTextures(GL10 gl) {
		Resources r = Stage49.getResources();
	    // Deletes the earlier texture names before reloading. On the first call they are all 0,
	    // which OpenGL ignores.
	    gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
	    mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
	    mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage49);
	    mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage07);
	    signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
	    itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
	    itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
	    mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	    mParticleTexture = GraphicUtil.loadTexture(gl, r,R.drawable.particle);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
	}
	
	Random rand = Global.rand;

	/**
	 * Each entry indexes switch_pos_X and switch_pos_Y, so it must stay in the range 0 to 8.
	 */
	public int[] switch_num = {0,0,0,0};
	public float[] switch_pos_X = {504, 608, 712, 816, 920, 
                                   0, 104, 208, 312};	
	public float[] switch_pos_Y = {324, 324, 324, 324, 324, 
			468, 468, 468, 468};
	/**
	 * Starts at the lower limit 716, the same value obj_move clamps to.
	 */
	public float hint_pos_Y = 1432/2f;
	private float hint_pos = 716;
	public int light_state=0;
	public float light_pos=0;
	public float rocket_pos=740;
	public int rocket_state=0;
	public int fire_state=0;
	public int fire_cnt=0;
	private float rocket_alfa=1f;
	
	public int hit_cnt=0;
	public int light_on=0;
	private float light_alfa=0f;
}
