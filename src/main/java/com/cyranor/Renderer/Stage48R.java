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

public class Stage48R implements GLSurfaceView.Renderer {

	private Context Stage48;
	private FPSClass fps;
	private ParticleSystem mParticleSystem;
	
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;
	public int loaded = 0;
	
	public int opendoor = 0, selectitem = 0, item4 = 1, item6 = 1;
	public int item11 = 1, item12 = 1, item13 = 1, item14 = 1;
	public int set_item = 0, sw_cnt = 0;
	public int sw_on = 0;
	/**
	 * One entry per switch, left to right: 0 draws the texture's first 72-pixel column, and any
	 * other value draws the second.
	 */
	public int[] sw_state = {0,0,0,0,0,0};
	Random rand = Global.rand;	
	public int stage_state = 0, lock_state = 0;
	/**
	 * Starts at the upper limit that obj_move clamps to; the lower limit is 40.
	 */
	public float door_pos = 660.0f;
	private int mBgTexture,mainTexture,mainTexture2,signalTexture,itembgTexture,itemALLTexture,mCopyrightTexture,mParticleTexture;
	
	/**
	 * Velocity kept between obj_move calls and zeroed whenever door_pos reaches a limit.
	 */
	private double dx = 0;
	
	public void obj_move(float speed)
	{
		// Speed acts through its square, so only its sign picks the direction. A positive speed
		// pushes dx toward -2, while zero or a negative speed pushes it toward 2. At speed 10 each
		// call moves dx by 0.1, so from rest dx reaches -2 after 20 calls.
		if( speed > 0 )
		{
			dx+= speed * speed * - 0.001;
			if( dx < -2 )dx = -2;
		} else {
			dx+= speed * speed * 0.001;
			if( dx > 2 )dx = 2;
		}
		// Hitting either limit also clears dx, so a push the other way starts from zero velocity
		// instead of the built-up value.
		door_pos+=dx;
		if(door_pos<40)
		{
			door_pos = 40;
			dx = 0;
		}
		if(door_pos>660)
		{
			door_pos = 660;
			dx = 0;
		}
	}
	
	public void renderMain(GL10 gl)
	{
		selectitem = XMLManager.read_xml("item", "selectitem",Stage48);
		item4 = XMLManager.read_xml("item", "item4",Stage48);
		item6 = XMLManager.read_xml("item", "item6",Stage48);
		item11 = XMLManager.read_xml("item", "item11",Stage48);
		item12 = XMLManager.read_xml("item", "item12",Stage48);
		item13 = XMLManager.read_xml("item", "item13",Stage48);
		item14 = XMLManager.read_xml("item", "item14",Stage48);
		
		fps.calcFPS();

		//Stage描画開始
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//奥の背景描画
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 641/(float)1024, 0/(float)1024,160/(float)1024, 420/(float)1024 ,1, 1, 1, 1);
		
		//ドア開閉絵描画
		if(opendoor == 0)//閉じている場合
		{
			// Only the closed door is drawn at this depth, behind the front background. The open
			// sprite is drawn later, on top of the panel. Any opendoor value other than 0 or 1
			// draws neither.
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 000/textureX, 000/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		//前背景描画
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 400/(float)640, 720/(float)1024, 1.0f, 1.0f, 1.0f, 1.0f);
		// Drawn after the front background, so it overlays it; each later draw in this method
		// covers the earlier ones.
		GraphicUtil.drawTexture(gl, 320, 204, 580, 120, mainTexture, 297/textureX, 186/textureY, 580/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//窓
		GraphicUtil.drawTexture(gl, 320, 60, 180, 120, mBgTexture, 802/(float)1024, 0/(float)1024,180/(float)1024, 120/(float)1024, 1, 1, 1, 1);
		
		//ATMパネル
		GraphicUtil.drawTexture(gl, 320, 480, 640, 160, mainTexture, 220/textureX, 0/textureY, 640/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//セーフティースイッチ
		if(sw_state[0] == 0){
			// The switches sit at x 47, 119 and 191, then 447, 519 and 591. They are 72 apart to
			// match the sprite width, with a gap between 191 and 447.
			GraphicUtil.drawTexture(gl, 47, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 47, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(sw_state[1] == 0){
			GraphicUtil.drawTexture(gl, 119, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 119, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(sw_state[2] == 0){
			GraphicUtil.drawTexture(gl, 191, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 191, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(sw_state[3] == 0){
			GraphicUtil.drawTexture(gl, 447, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 447, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(sw_state[4] == 0){
			GraphicUtil.drawTexture(gl, 519, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 519, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(sw_state[5] == 0){
			GraphicUtil.drawTexture(gl, 591, 412, 72, 140, mainTexture, 000/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			GraphicUtil.drawTexture(gl, 591, 412, 72, 140, mainTexture, 72/textureX, 501/textureY, 72/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}if(opendoor == 1){
			// Open door: an 80x320 sprite at x 228, drawn over the switches.
			GraphicUtil.drawTexture(gl,228,437,80,320,mainTexture,140/textureX, 0/textureY, 80/textureX, 320/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		GraphicUtil.drawTexture(gl,320,630,440,180,mainTexture,0/textureX, 320/textureY, 440/textureX, 180/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		if(stage_state == 1)
		{
			// With stage_state 1, a full-canvas layer, a 200x100 piece and a 540x540 region of
			// mainTexture cover the scene. Particles and the item bar are still drawn over them.
			GraphicUtil.drawTexture(gl,320,360,640,720,itembgTexture,0/textureX,244/textureY,640/textureX,720/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl,320,670,200,100,itembgTexture,644/textureX,
					244/textureY,200/textureX,
					100/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl,320,360,540,540,mainTexture,443/textureX,437/textureY,540/textureX,540/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//背景ドアの前のエフェクト
		//パーティクルの更新
		mParticleSystem.update();
		//パーティクルの描画
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Particles use additive blending, and the next line restores the earlier blend before the
		// item bar switches to standard alpha blending.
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
		// Maps the 640x960 ortho canvas onto the 2:3 box from onSurfaceChanged; y = 0 is at the
		// top, so draw coordinates grow downward.
		gl.glViewport(Global.mOffsetX,Global.mOffsetY,Global.mWidth,Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f,-0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
        
        // Set after the first finished frame and written again on every frame.
        loaded = 1;
        Global.loading = 0;	
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int i=0,j=0;
		// 2:3 の比率で画面に収まる大きさを探す
		for(i=0,j=0;i + 2 <= width && j + 3 <= height;i = i + 2,j = j + 3){
			
		}
		// This uses the same 2:3 fit: 720x1280 gives 720x1080 with offsets 0 and 100.
		Global.mWidth =i;
		Global.mHeight =j;
        Global.mOffsetX = (width-i) / 2;
        Global.mOffsetY = (height-j) / 2;
        Global.gl = gl;
        // Textures are reloaded on every size change, after the viewport values are stored.
        loadTextures(gl);	
	}
	/**
	 * テクスチャのロード
	 */
	private void loadTextures(GL10 gl) {
		Resources r = Stage48.getResources();
		
		// Frees the previous handles before reloading; on the first call they are all 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage48);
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
	 * Keeps the context for resource lookups and XMLManager reads; no GL work happens until the
	 * surface callbacks run.
	 */
	public Stage48R(Context context) {
		Stage48 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300,20);
	}
}
