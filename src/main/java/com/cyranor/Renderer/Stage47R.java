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

public class Stage47R implements GLSurfaceView.Renderer {

	private Context Stage47;
	private FPSClass fps;
	private ParticleSystem mParticleSystem;
	
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;
	public int loaded = 0;
	
	/**
	 * selectitem and the item flags are overwritten at the start of every renderMain from
	 * XMLManager, so a value set elsewhere lasts only until the next frame.
	 */
	public int opendoor = 0, selectitem = 0, item4 = 1, item6 = 1;
	public int item11 = 1, item12 = 1, item13 = 1, item14 = 1;
	public int set_item = 0, fire_state = 0, sw_cnt = 0;
	/**
	 * Offsets in canvas units; renderMain lowers each by a fixed step per frame and clamps it at
	 * 0, so a positive value plays out as a short animation.
	 */
	public float eye_pos = 0.0f, door_pos_ue = 0.0f, door_pos_sfita = 0.0f;
	public float sleepingstate = 0.0f;
	public int soundallow = 0;
	Random rand = Global.rand;	
	public int stage_state = 0, lock_state = 0;
	public float door_pos = 660.0f;
	private int mBgTexture,mainTexture,mainTexture2,signalTexture,itembgTexture,itemALLTexture,mCopyrightTexture,mParticleTexture;
	
	private double dx = 0;
	
	public void obj_move(float speed)
	{
		
	}
	
	public void renderMain(GL10 gl)
	{
		selectitem = XMLManager.read_xml("item", "selectitem",Stage47);
		item4 = XMLManager.read_xml("item", "item4",Stage47);
		item6 = XMLManager.read_xml("item", "item6",Stage47);
		item11 = XMLManager.read_xml("item", "item11",Stage47);
		item12 = XMLManager.read_xml("item", "item12",Stage47);
		item13 = XMLManager.read_xml("item", "item13",Stage47);
		item14 = XMLManager.read_xml("item", "item14",Stage47);
		
		fps.calcFPS();

		// From 1.0 the eye offset goes 0.6, 0.2, then clamps to 0, three frames in all.
		if(eye_pos > 0){
			eye_pos = (float)(eye_pos - 0.4);
			if(eye_pos<=0)eye_pos = 0.0f;
		}
		
		// The door halves settle at different rates: from 2.0, door_pos_ue reaches 0.62 and then
		// 0, while door_pos_sfita takes 1.13, 0.26, then 0.
		if(door_pos_ue > 0){
			door_pos_ue = (float)(door_pos_ue - 1.38);
			if(door_pos_ue<=0)door_pos_ue = 0.0f;
		}
		if(door_pos_sfita > 0){
			door_pos_sfita = (float)(door_pos_sfita - 0.87);
			if(door_pos_sfita<=0)door_pos_sfita = 0.0f;
		}
		
		// Exact comparison is sound because each branch above clamps to exactly 0.0f.
		if(door_pos_ue == 0 && door_pos_sfita == 0 && eye_pos == 0)
		{
			soundallow = 0;
		}
		
		//Stage描画開始
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled and the destination is scaled by one minus source alpha,
		// so texture colour is treated as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//奥の背景描画
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 641/(float)1024, 0/(float)1024,160/(float)1024, 420/(float)1024 ,1, 1, 1, 1);
		
		//ドア開閉絵描画開始
		
		//ドア描画
		GraphicUtil.drawTexture(gl, 320, 427-door_pos_ue, 140, 280, mainTexture, 0/textureX, 000/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// Lower door half, taken from the next 140 pixels of the texture; it moves down by
		// door_pos_sfita while the upper half moves up by door_pos_ue, since y grows downward in
		// this projection.
		GraphicUtil.drawTexture(gl, 320, 427+door_pos_sfita, 140, 280, mainTexture, 140/textureX, 000/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//前背景描画
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 400/(float)640, 720/(float)1024, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 320, 190, 440, 140, mainTexture, 0/textureX, 580/textureY, 440/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//目玉描画開始
		GraphicUtil.drawTexture(gl, 145-eye_pos, 165-eye_pos, 140, 140, mainTexture, 280/textureX, 0/textureY, 140/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// All four eyes share one 140x140 region, and eye_pos moves the left and right pairs along
		// mirrored diagonals. At eye_pos 2 the first eye sits at (143, 163) and the third at (497,
		// 163).
		GraphicUtil.drawTexture(gl, 188+eye_pos, 206+eye_pos, 140, 140, mainTexture, 280/textureX, 0/textureY, 140/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture_REF(gl,495+eye_pos, 165-eye_pos, 140, 140, mainTexture, 280/textureX, 0/textureY, 140/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture_REF(gl,452-eye_pos, 206+eye_pos, 140, 140, mainTexture, 280/textureX, 0/textureY, 140/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//目玉描画終了
		
		//ランタン
		GraphicUtil.drawTexture(gl, 115, 380, 180, 180, mainTexture, 420/textureX, 0/textureY, 180/textureX, 180/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 525, 380, 180, 180, mainTexture, 420/textureX, 0/textureY, 180/textureX, 180/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//炎
		GraphicUtil.drawTexture(gl, 320, 190, 640, 300, mainTexture, 000/textureX, 280/textureY, 640/textureX, 300/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//窓
		GraphicUtil.drawTexture(gl, 320, 60, 180, 120, mBgTexture, 802/(float)1024, 0/(float)1024,180/(float)1024, 120/(float)1024, 1, 1, 1, 1);
		
		//電源
		GraphicUtil.drawTexture(gl, 520, 610, 240, 220, mainTexture, 440/textureX, 580/textureY, 240/textureX, 220/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//背景ドアの前のエフェクト
				//パーティクルの更新
				mParticleSystem.update();
				
				//パーティクルの描画
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				// Particles are updated once per frame and drawn with additive blending; the next
				// line restores the earlier blend.
				mParticleSystem.draw(gl, mParticleTexture);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//アイテム枠(仮)
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0/(float)640, 0/(float)240,400/(float)640, 240/(float)1024, 1, 1, 1, 1);
		//アイテム枠
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		// Each call passes an item id, its flag read at the top of this method and the selected
		// id.
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture, gl);
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0/(float)640, 0/(float)360,425/(float)640, 36/(float)64, 1, 1, 1, 1);
		//Stage描画終了
		gl.glDisable(GL10.GL_BLEND);
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Maps the 640x960 ortho canvas onto the 2:3 box from onSurfaceChanged; the ortho call
		// puts y = 0 at the top.
		gl.glViewport(Global.mOffsetX,Global.mOffsetY,Global.mWidth,Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f,-0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
        
        // Both flags are set after the first finished frame and are written again on every frame.
        loaded = 1;
        Global.loading = 0;	
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int i=0,j=0;
		// 2:3 の比率で画面に収まる大きさを探す
		for(i=0,j=0;i + 2 <= width && j + 3 <= height;i = i + 2,j = j + 3){
			
		}
		// The loop stops at the first 2:3 step where either side reaches the screen size, e.g.
		// 1080x1920 gives 1080x1620 with offsets 0 and 150, and an odd width such as 721 gives
		// 720.
		Global.mWidth =i;
		Global.mHeight =j;
        Global.mOffsetX = (width-i) / 2;
        Global.mOffsetY = (height-j) / 2;
        Global.gl = gl;
        loadTextures(gl);	
	}
	/**
	 * テクスチャのロード
	 */
	private void loadTextures(GL10 gl) {
		Resources r = Stage47.getResources();
		
		// Frees the previous handles before reloading; on the first call they are all 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage47);
		signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl,r,R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl,r,R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	/**
	 * Textures are not loaded here but in onSurfaceChanged, once a GL surface exists.
	 */
	public Stage47R(Context context) {
		Stage47 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300,20);
	}
}
