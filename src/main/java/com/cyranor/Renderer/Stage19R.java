package com.cyranor.Renderer;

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
	private Context Stage19;
	/**
	 * Pixel offsets in a texture are divided by these to get normalized coordinates; for example,
	 * 644/1024 gives about 0.629.
	 */
	private float textureX = 1024f;
	private float textureY = 1024f;
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9 = 1;
	public int stage_state = 0;
	public int lock_open_state = 0;//locked=0,Open=1
	
	private int mainTexture;
	private int mainTexture2;
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int stage11_20_windowbg;
	
	private ParticleSystem mParticleSystem;

	private int mParticleTexture;
	public int fire_state = 0;
	/**
	 * Fireworks are emitted only while this is below 30, and each frame adds one to it, so
	 * starting at 30 means nothing is emitted; setting it to 0 gives 30 frames of emission and 60
	 * particles.
	 */
	public int fire_end_count = 30;
	Random rand = Global.rand;
	
	public Stage19R(Context context){
		Stage19 = context;//このクラスから呼ぶ用にとっとく
		mParticleSystem = new ParticleSystem(120, 70);
	}
	
	/**
	 * Draw order is the layer order, so each call paints over the ones before it; the blend
	 * function is switched between groups and left disabled at the end.
	 */
	public void renderMain(GL10 gl){
		//XMLからitemの所持状況の値をとってくる
		selectitem = XMLManager.read_xml( "item", "selectitem", Stage19);
		// These reads happen every frame, so item changes saved to XML elsewhere show up without a
		// reload.
		item4 = XMLManager.read_xml("item", "item4", Stage19);
		item5 = XMLManager.read_xml("item", "item5", Stage19);
		item6 = XMLManager.read_xml("item", "item6", Stage19);
		item8 = XMLManager.read_xml("item", "item8", Stage19);
		item9 = XMLManager.read_xml("item", "item9", Stage19);

		gl.glEnable(GL10.GL_BLEND);	// 透明を有効に
		// GL_ONE for the source treats texture colours as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);	// 合成方法を指定
		
		/**
		 * 背景
		 */
		//drawTexture(gl,  x,  y,  描画幅,  描画高さ,  テクスチャ番号,  テクスチャ左上のx座標を画像サイズで割った値,  テクスチャ左上のy座標を画像サイズ,  テクスチャ幅を画像サイズ,  テクスチャ高さを画像サイズで割った値,   R, G, B, A);
		GraphicUtil.drawTexture(gl,  320,  360,  160,  420,  mBgTexture,  644/textureX,  0f/textureY, 160/textureX, 420/textureY, 1,1,1,1);
		// The closed door is drawn before the full background at the next step, so that layer
		// covers it except where its texture is transparent.
		if(opendoor == 0){
			GraphicUtil.drawTexture(gl,  320,  427,   140,  280,  mainTexture,   0f/textureX, 0f/textureY, 140f/textureX, 280f/textureY , 1,1,1,1);
		}
		
		GraphicUtil.drawTexture(gl,  320,  360,  640, 720, mBgTexture, 0,0, 640/1024f, 720/1024f, 1f, 1f, 1f, 1f);
		GraphicUtil.drawTexture(gl,  100,  430,  200, 420, mainTexture,  228/ textureX,  0f/textureY, 200/textureX, 420/textureY, 1,1,1,1);
		GraphicUtil.drawTexture(gl,  540,  430,  200, 420, mainTexture,  432/ textureX,  0f/textureY, 200/textureX, 420/textureY, 1,1,1,1);
		if(lock_open_state == 0){
			GraphicUtil.drawTexture(gl,  510,  270,  40,  40,  mainTexture,   700f/textureX, 0f/textureY, 40f/textureX, 40f/textureY,  1,1,1,1);
		}
		if(lock_open_state == 1){
			GraphicUtil.drawTexture(gl,  190,  330,  60,  80,  mainTexture,   636f/textureX, 0f/textureY, 60f/textureX, 80f/textureY,  1,1,1,1);
		}
		if(opendoor == 1){
			GraphicUtil.drawTexture(gl,  228,  437,  80,  320,  mainTexture,   144f/textureX, 0f/textureY, 80f/textureX, 320f/textureY , 1,1,1,1);
		}
		//花火
		if(fire_end_count<30){
			fire_end_count += 1;
			// Direction is near (-5, 5) with a spread of up to ±0.75, and speed falls in 1 to 6;
			// the second particle below uses a narrower ±0.5 spread.
			float direction1X = (rand.nextFloat() -0.5f) * 1.5f  + -5.0f;
			float direction1Y = (rand.nextFloat() -0.5f) * 1.5f  + 5.0f;
			float speed1 = rand.nextFloat() * 5 + 1;
			mParticleSystem.add(540,240 , speed1, direction1X, direction1Y, 3);
			
			float direction2X = (rand.nextFloat() -0.5f) * 1.0f  + -5.0f;
			float direction2Y = (rand.nextFloat() -0.5f) * 1.0f  + 5.0f;
			float speed2 = rand.nextFloat() * 5 + 1;
			mParticleSystem.add(540,240 , speed2, direction2X, direction2Y, 3);
		}
		// Particles keep updating and drawing after emission stops, so existing ones finish their
		// life.
		mParticleSystem.update();
		// Additive blending makes overlapping particles brighten; the premultiplied mode is
		// restored right after.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
	
		// stage_state 1 and 2 each draw a window frame and a different region of mainTexture2, and
		// each adds a part whose visibility depends on lock_open_state.
		if(stage_state == 1){
			GraphicUtil.drawTexture(gl,  320,  360,   540,   540, stage11_20_windowbg,  0, 0, 540/1024f,  540/1024f, 1f,1f,1f,1);
			GraphicUtil.drawTexture(gl,  290,  360,   480,   540, mainTexture2,  0f / textureX, 0f/textureY, 480f/textureX, 540f/textureY, 1,1,1,1);
		if(lock_open_state == 1){
			GraphicUtil.drawTexture(gl,  460,  390,   180,   200, mainTexture2,  0f/textureX,  544f/textureY, 180f/textureX, 200f/textureY, 1,1,1,1);
		}
		}
		if(stage_state == 2){
			GraphicUtil.drawTexture(gl,  320,  360,   540,   540, stage11_20_windowbg,  0, 0, 540/1024f,  540/1024f, 1f,1f,1f,1);
			GraphicUtil.drawTexture(gl,  350,  380,   480,   500, mainTexture2,   484f/textureX, 0f/textureY, 480f/textureX, 500f/textureY, 1,1,1,1);
		if(lock_open_state == 0){
			GraphicUtil.drawTexture(gl,  370,  220,   80,   80, mainTexture2,    184f/textureX,  544f/textureY, 80f/textureX, 80f/textureY, 1,1,1,1);//ｶｷﾞｱﾅ
		}
		}
		// Any nonzero stage_state also adds the two itembgTexture layers over the panel.
		if(stage_state != 0){
			GraphicUtil.drawTexture(gl,  320,  360,  640, 720, itembgTexture, 0, 610/2560f, 640/1024f, 720/1024f, 1f, 1f, 1f, 1f);		
			GraphicUtil.drawTexture(gl,  320,  670,   200, 100, itembgTexture,  644/1024f, 610/2560f, 200/1024f, 100/1024f, 1f, 1f, 1f, 1f);
		}
		// itembg
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,  320,  840,   640,   240, itembgTexture,  0, 0, 640/1024f, 240/1024f, 1f, 1f, 1f, 1f);
		
		// アイテム
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);
		
		
		
		GraphicUtil.drawTexture(gl,  320,  910,   340,   36, mCopyrightTexture,0,0,680/1024f, 576/1024f, 1,1,1,1);
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {
		// Uses the letterboxed rectangle computed in onSurfaceChanged.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped, so y grows downward from the top-left corner, matching the
		// pixel-style coordinates used in renderMain.
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Both flags are set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Grows a width:height 2:3 box in 2x3 steps until either side reaches the surface, then
		// centres it. For 1080x1920 the width stops first at 1080x1620, giving offsets 0 and 150.
		int mWidth;
		int mHeight;
		//アスペクト比3：2
		for(mWidth=0, mHeight=0; mWidth + 2 <= width && mHeight + 3 <= height; mWidth+=2, mHeight+=3);
		Global.mWidth = mWidth;
		Global.mHeight = mHeight;
		Global.mOffsetX = ((width - mWidth ) / 2);
		Global.mOffsetY = ((height - mHeight) / 2);
		// The GL handle is kept in Global for use outside this renderer.
		Global.gl = gl;
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl){
		Resources res = Stage19.getResources(); 
		
		// Frees the previous texture names before reloading, so repeated surface changes do not
		// leak textures; GL ignores name 0, which covers the first call.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, stage11_20_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage19_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage19_2);
		stage11_20_windowbg = GraphicUtil.loadTexture(gl, res,R.drawable.stage11_20_windowbg);
		itembgTexture = GraphicUtil.loadTexture(gl, res,R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res,R.drawable.item1);
		mCopyrightTexture =GraphicUtil.loadTexture(gl, res,R.drawable.copyright);
		mParticleTexture =GraphicUtil.loadTexture(gl, res,R.drawable.particle);
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading is the only state set here; the viewport and textures are set in
		// onSurfaceChanged.
		gl.glShadeModel(GL10.GL_FLAT);
	}
	
	

}
