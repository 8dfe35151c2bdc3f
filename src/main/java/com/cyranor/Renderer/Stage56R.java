package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage56R implements GLSurfaceView.Renderer {
    // Texture
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int signalTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;
	/**
	 * Atlas size that every pixel rectangle is divided by to get texture coordinates; for example,
	 * 640f / textureX gives 0.625.
	 */
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;

	private Context Stage56;

	private FPSClass fps;

	// Load state
	public int loaded = 0;

	public int opendoor = 0;

	// ItemState
	public int selectitem = 0;
	public int item4 = 1;
	public int item12 = 1;
	public int item13 = 1;
	public int item14 = 1;
	public int item15 = 1;
	public int set_item = 0;

	/**
	 * One entry per dial, used as an index into sw_rotate, so each value must stay within 0..11 or
	 * drawing throws ArrayIndexOutOfBoundsException.
	 */
	public int sw_cnt[]={0,0,0,0,0,0};
	
	/**
	 * Twelve angles in 30-degree steps: index k gives 30*k degrees, so sw_cnt 6 draws a dial at
	 * 180.
	 */
	public float sw_rotate[]={0,(float) (360.0/12.0),(float) (360.0/12.0*2.0),(float) (360.0/12.0*3.0),(float) (360.0/12.0*4.0),(float) (360.0/12.0*5.0),
			(float) (360.0/12.0*6.0),(float) (360.0/12.0*7.0),(float) (360.0/12.0*8.0),(float)(360.0/12.0*9.0),(float)(360.0/12.0*10.0),(float)(360.0/12.0*11.0)};

	public float oyaji_pos = 580;
	public int move = 0;
	
	// random
		Random rand = Global.rand;
		
	/**
	 * 0 shows no close-up; any nonzero value dims the scene with an overlay; 1 adds the enlarged
	 * dials and 2 adds the other panel.
	 */
	public int stage_state = 0;
	/**
	 * Latch that keeps the unlock sound from replaying on every frame while the combination stays
	 * set.
	 */
	public int lock_state = 0;
	
	public Stage56R(Context context) {
		this.Stage56 = context;
		this.fps = new FPSClass(10);
	}

	public void renderMain(GL10 gl) {
		// Item State
		selectitem = XMLManager.read_xml("item", "selectitem",this.Stage56);
		item4 = XMLManager.read_xml("item", "item4",this.Stage56);
		item12 = XMLManager.read_xml("item", "item12", this.Stage56);
		item13 = XMLManager.read_xml("item", "item13", this.Stage56);
		item14 = XMLManager.read_xml("item", "item14", this.Stage56);
		item15 = XMLManager.read_xml("item", "item15", this.Stage56);

		fps.calcFPS();
		
		// The target is indices 6,8,10,0,2,4, that is 180, 240, 300, 0, 60 and 120 degrees, so
		// each dial sits 60 degrees past the one before, wrapping at 360.
		if(sw_cnt[0]==6 && sw_cnt[1]==8 && sw_cnt[2]==10 && sw_cnt[3]==0 && sw_cnt[4]==2 && sw_cnt[5]==4){
			// Sound plays only on the transition from unmatched to matched; moving any dial off
			// clears the latch, so matching again replays it.
			if(lock_state==0){
				lock_state=1;
				Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
			}
			
		}else{
			lock_state=0;
		}
			
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// BG
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 640f / textureX, 0, 160f / textureX, 420f / textureY, 1,
				1, 1, 1);
		// The closed door is drawn before the full 640x720 background layer, so that layer covers
		// it wherever the layer is opaque.
		if(opendoor == 0){
		GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0, 0, 140F / textureX, 560F / textureY, 1,
				1, 1, 1);
		}
		
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 640F / textureX, 720F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 94, 60, 200, 120, mBgTexture, 800F / textureX, 0, 200F / textureX, 120F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, 60, 200, 120, mBgTexture, 800F / textureX, 0, 200F / textureX, 120F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 546, 60, 200, 120, mBgTexture, 800F / textureX, 0, 200F / textureX, 120F / textureY, 1,
				1, 1, 1);
		
		
		// The unlit signal is always drawn; when lock_state is 1 the lit frame is drawn over the
		// same rectangle.
		GraphicUtil.drawTexture(gl, 320, 260, 100, 24, signalTexture, 0f / textureX, 0F / textureY, 800f / textureX, 384F / textureY, 1,
				1, 1, 1);
		
		if(lock_state == 1){
		GraphicUtil.drawTexture(gl, 320, 260, 100, 24, signalTexture, 0f / textureX, 400F / textureY, 800f / textureX, 384F / textureY, 1,
				1, 1, 1);
		}
		
		// Six dial bases in a ring around (126, 428); their order matches sw_cnt indices 0 to 5
		// used by the pointers below.
		GraphicUtil.drawTexture(gl, 126, 364, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 182, 396, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 182, 460, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 126, 492, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 70, 460, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		GraphicUtil.drawTexture(gl, 70, 396, 48, 48, mainTexture,222f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1);
		
		// Each pointer sits on the base at the same position and turns to sw_rotate of its own
		// sw_cnt entry.
		GraphicUtil.drawTexture_Rotate(gl, 126, 364, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1,sw_rotate[sw_cnt[0]]);
		GraphicUtil.drawTexture_Rotate(gl, 182, 396, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1,sw_rotate[sw_cnt[1]]);
		GraphicUtil.drawTexture_Rotate(gl, 182, 460, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1, sw_rotate[sw_cnt[2]]);
		GraphicUtil.drawTexture_Rotate(gl, 126, 492, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1,sw_rotate[sw_cnt[3]]);
		GraphicUtil.drawTexture_Rotate(gl, 70, 460, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1,sw_rotate[sw_cnt[4]]);
		GraphicUtil.drawTexture_Rotate(gl, 70, 396, 48, 48, mainTexture,271f / textureX, 0F / textureY, 48f / textureX, 96F / textureY, 1,
				1, 1, 1,sw_rotate[sw_cnt[5]]);
		
		// move only picks which of two sprite frames is drawn; the horizontal position always
		// comes from oyaji_pos.
		if(move == 1){
			GraphicUtil.drawTexture(gl, oyaji_pos, 642, 440, 128, mainTexture,575f / textureX, 298F / textureY, 440f / textureX, 256F / textureY, 1,
					1, 1, 1);
		}else{
			GraphicUtil.drawTexture(gl, oyaji_pos, 642, 440, 128, mainTexture,561f / textureX, 0F / textureY, 440f / textureX, 256F / textureY, 1,
					1, 1, 1);
		}

		GraphicUtil.drawTexture(gl, 520, 500, 240, 440, mainTexture,320f / textureX, 0F / textureY, 240f / textureX, 880F / textureY, 1,
				1, 1, 1);
		
		// The open door uses a different atlas rectangle and x than the closed one and is drawn
		// after the foreground, so it appears in front.
		if(opendoor == 1){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture,141f / textureX, 0, 80F / textureX, 640F / textureY, 1,
					1, 1, 1);
		}
		
		// Dark full-screen panel plus a bottom button strip drawn over the scene whenever any
		// close-up is open.
		if(stage_state !=0){
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0f / textureX, 244F / textureY, 640f / textureX, 720F / textureY,1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture,644f / textureX, 244F / textureY, 200f / textureX, 100F / textureY,1f,1f,1f,1f);
		}
		
		// Enlarged copy of the same six dials at 120 px, driven by the same sw_cnt values, so both
		// views always show identical angles.
		if(stage_state == 1){
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2,0 / textureX, 0F / textureY, 540f / textureX, 540F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 320, 200, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 460, 280, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 460, 440, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 320, 520, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 180, 440, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			GraphicUtil.drawTexture(gl, 180, 280, 120, 120, mainTexture2,540f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1);
			
			GraphicUtil.drawTexture_Rotate(gl, 320, 200, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[0]]);
			GraphicUtil.drawTexture_Rotate(gl, 460, 280, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[1]]);
			GraphicUtil.drawTexture_Rotate(gl, 460, 440, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[2]]);
			GraphicUtil.drawTexture_Rotate(gl, 320, 520, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[3]]);
			GraphicUtil.drawTexture_Rotate(gl, 180, 440, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[4]]);
			GraphicUtil.drawTexture_Rotate(gl, 180, 280, 120, 120, mainTexture2,660f / textureX, 0F / textureY, 120f / textureX, 120F / textureY, 1,
					1, 1, 1, sw_rotate[sw_cnt[5]]);
			
		}else if(stage_state == 2){
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture3,0 / textureX, 0F / textureY, 540f / textureX, 540F / textureY, 1,
					1, 1, 1);
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// ItemBg
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0, 0,
				640f / textureX, 240f / textureY,1f,1f,1f,1f);

		// Each call gets the item id, its stored state and the current selection; all five share
		// one item atlas.
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(15, item15, selectitem, itemALLTexture,gl);

		// Copyright
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,
				0, 0, 680f / textureX, 576F / textureY, 1f,1f,1f,1f);

		
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {

		// Uses the letterboxed size and offsets computed in onSurfaceChanged, so the drawing keeps
		// its 2:3 shape on any screen.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top-left origin with y growing downward, so every draw call works in 640x960 units
		// whatever the real viewport size.
		gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// Set after the first completed frame, so loading is only marked done once something has
		// actually been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Grow a 2:3 viewport until it reaches the surface bounds
		int w = 0;
		int h = 0;
		// The loop stops as soon as either side reaches the surface. For 1080x1920, w stops at
		// 1080 with h 1620, leaving 150 pixels above and below. A zero size gives 0x0.
		while (w + 2 <= width && h + 3 <= height) {
			w = w + 2;
			h = h + 3;
		}

		Global.mWidth = w;
		Global.mHeight = h;

		// Integer division centres the viewport; an odd leftover pixel is dropped, so a width of
		// 1081 gives w 1080 and offset 0.
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		// Global
		Global.gl = gl;

		// Runs after the viewport values are stored; reloading here deletes the previous texture
		// names first.
		loadTextures(gl);

	}

	private void loadTextures(GL10 gl) {
		Resources res = Stage56.getResources();

		// On the first call all nine names are 0, and OpenGL ignores zero names in
		// glDeleteTextures.
		gl.glDeleteTextures(9, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg6);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage56_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage56_2);
		mainTexture3 = GraphicUtil.loadTexture(gl, res, R.drawable.stage56_3);
		signalTexture = GraphicUtil.loadTexture(gl, res, R.drawable.signal);
		
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		
		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, res, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, res,
				R.drawable.particle_smog);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading is the only state set at creation; projection and viewport are reset every
		// frame in onDrawFrame.
		gl.glShadeModel(GL10.GL_FLAT);
	}

	/**
	 * Velocity carried between obj_move calls, so repeated input keeps accelerating the door.
	 */
	private double dx=0;
	
	public float door_pos =660f;
	/**
	 * Positive x pushes dx down by x*x*0.001 and non-positive x pushes it up by the same amount,
	 * with dx capped at ±2. For example, x = 10 changes dx by 0.1 per call, so 20 calls reach the
	 * cap. door_pos is clamped to 40..660, and hitting either limit zeroes dx so the door does not
	 * keep pressing against it.
	 */
	public void obj_move(float x) {
			if (x > 0) {
				dx += x * x * -0.001;
				if (dx < -2) {
					dx = -2;
				}
			}
			else {
				dx += x * x * 0.001;
				if (dx > 2) {
					dx = 2;
				}
			}
			
			door_pos =(float)(door_pos+dx);
			
			if (door_pos < 40) {
				door_pos = 40;
				dx = 0;
			}
			if (door_pos > 660) {
				door_pos = 660;
				dx = 0;
			}
	}
	
}
