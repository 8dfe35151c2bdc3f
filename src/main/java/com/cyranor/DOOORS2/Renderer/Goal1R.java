/*
 * Draws a result screen with a fading background, fixed pieces from one texture, three drifting
 * clouds and firework bursts. onSurfaceChanged fits a 2:3 letterboxed viewport, stores it in
 * Global and reloads the textures. onDrawFrame then maps a 640x960 drawing space onto that
 * viewport and calls renderMain every frame. Bursts start either at random, paced by the static
 * PARTICLE_COUNT and gated by soundallow, or at a point passed to touched().
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.AnimationClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_hanabi;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Goal1R implements GLSurfaceView.Renderer {

	/**
	 * Static, so every instance shares one count; renderMain raises it by one each frame and sets
	 * it back to 0 when a burst fires.
	 */
	public static int PARTICLE_COUNT = 0;	// 花火を上げるまでのカウンタ
	
	/**
	 * Each burst adds 60 particles to it, whether from renderMain or touched().
	 */
	private ParticleSystem_hanabi mParticleSystem;


	private Context Goal;

	/**
	 * Texture names stay 0 until the first onSurfaceChanged and are replaced on every later one.
	 */
	private int mBgTexture;
	private int mBgTexture2;
	private int mParticleTexture;
	
	// テクスチャの大きさ
	private float textureX =1024;
	/**
	 * Both textures here are 1024 pixels square, so a pixel rectangle divided by these gives
	 * texture coordinates, e.g. 640/1024 = 0.625.
	 */
	private float textureY =1024;
	
	private float size= 8.0f;
	
	/**
	 * Uses the shared Global.rand rather than a generator of its own.
	 */
	Random rand =Global.rand;

	//音声
	public int soundallow =1;
	
	//フェード
	private float alpha=0;

	//雲
	private float[] cloud_pos ={20,-100,400};

	// コンストラクタ
	public Goal1R(Context context) {
		// Kept only so loadTextures can reach the resources.
		Goal = context;
		// パーティクルシステム初期化
		mParticleSystem = new ParticleSystem_hanabi(800, 50);
	
	}

	public void renderMain(GL10 gl) {
		
		//雲		
		if(cloud_pos[0]<900){
		// Each cloud moves right by a fixed step per frame (0.7, 1 and 0.7) until its x reaches
		// 900, then restarts at a random point left of the screen, e.g. the first cloud between
		// -400 and -300.
		cloud_pos[0]+=0.7;	
		}else{
		cloud_pos[0]=-300-rand.nextFloat()*100;		
		}
		if(cloud_pos[1]<900){
		cloud_pos[1]+=1;	
		}else{
		cloud_pos[1]=-480-rand.nextFloat()*100;		
		}
		if(cloud_pos[2]<900){
		cloud_pos[2]+=0.7;	
		}else{
		cloud_pos[2]=-210-rand.nextFloat()*100;		
		}
		
		gl.glEnable(GL10.GL_BLEND);
		// With this blend mode a colour is added in full and scaled down only by what lies behind
		// it. The background passes alpha as all four colour components, so it brightens evenly as
		// fadeIn raises alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		 //フェードイン
		 alpha =AnimationClass.fadeIn(alpha, 60);
		 
		 //背景
		 GraphicUtil.drawTexture(gl, 320, 480, 640, 960, mBgTexture, 0/textureX, 0/textureY, 640/textureX, 960/textureY, alpha, alpha, alpha, alpha);
			//結果表示のやつ
			GraphicUtil.drawTexture(gl,320,750,640,420 ,mBgTexture2,0/textureX, 0/textureY, 640/textureX, 420/textureY,1,1,1,1);
			// Each piece below is drawn at the same size as its source rectangle in goal_2, e.g.
			// 260x60.
			GraphicUtil.drawTexture(gl,160,530,260,60 ,mBgTexture2,644/textureX, 0/textureY, 260/textureX, 60/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl,320,240,580,140 ,mBgTexture2,0/textureX, 424/textureY, 580/textureX, 140/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl,320,710,340,260 ,mBgTexture2,584/textureX, 424/textureY, 340/textureX, 260/textureY,1,1,1,1);
			// Three 114x114 slots spaced 133 apart, at x 187, 320 and 453.
			GraphicUtil.drawTexture(gl,187,703,114,114 ,mBgTexture2,384/textureX,876/textureY, 114/textureX, 114/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl,320,703,114,114 ,mBgTexture2,502/textureX,876/textureY, 114/textureX, 114/textureY,1,1,1,1);
			GraphicUtil.drawTexture(gl,453,703,114,114 ,mBgTexture2,620/textureX,876/textureY, 114/textureX, 114/textureY,1,1,1,1);
			
			//雲
			GraphicUtil.drawTexture(gl,cloud_pos[0],380,500,184 ,mBgTexture2,0/textureX, 688/textureY,500/textureX, 184/textureY,1,1,1,1);		
			GraphicUtil.drawTexture(gl,cloud_pos[1],260,440,148 ,mBgTexture2,504/textureX, 688/textureY,440/textureX, 148/textureY,1,1,1,1);		
			GraphicUtil.drawTexture(gl,cloud_pos[2],120,380,140 ,mBgTexture2,0/textureX, 876/textureY,380/textureX, 140/textureY,1,1,1,1);		
 
		gl.glDisable(GL10.GL_BLEND);
	
		//花火
		float positionX= rand.nextFloat()*640; 
		// A new random point in a 640x740 area is picked every frame but is used only on a frame
		// that fires a burst.
		float positionY = rand.nextFloat()*740; 
		// 花火を追加する
		if(soundallow==1){
			// The chance of a burst rises as the counter grows: at a count of 300 about 20% of
			// frames fire, and from 1500 on every frame does. While soundallow isn't 1 the counter
			// stays where it is.
			if (PARTICLE_COUNT > 1500*rand.nextFloat()) {
				for (int i = 0; i < 60; i++) {
					// Each velocity component lies between -3.5 and 3.5.
					float movevelocX= (rand.nextFloat()-0.5f)*7;
					float movevelocY = (rand.nextFloat()-0.5f)*7;
					
					mParticleSystem.add(positionX, positionY,size,movevelocX,movevelocY);
				}

				Assets.sp.play(Assets.hanabi, 2,2 ,0, 0, 1);

				PARTICLE_COUNT = 0;

			} else {
				PARTICLE_COUNT++;
			}
		}
		
		// Runs whether or not a burst fired, so particles already added keep moving.
		mParticleSystem.update();

		// パーティクル描画
		gl.glEnable(GL10.GL_BLEND);
		// The blend function set above is still in effect here.
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glDisable(GL10.GL_BLEND);
	}

	// タッチした位置に花火を打ち上げる
	public void touched(float tx,float ty){
		// The same 60-particle burst as in renderMain, but with no sound and no change to
		// PARTICLE_COUNT.
		for (int i = 0; i < 60; i++) {
			float movevelocX= (rand.nextFloat()-0.5f)*7;
			float movevelocY = (rand.nextFloat()-0.5f)*7;
			
			mParticleSystem.add(tx,ty,size, movevelocX,movevelocY);
		}
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Uses the letterbox values that onSurfaceChanged stored in Global.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Because top is 0 and bottom is 960, y grows downward, so the 640x960 drawing space fills
		// the letterboxed viewport.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// 縦横比2:3を維持した大きさを計算
		int w = 0;
		int h = 0;
		// Steps in 2:3 pairs until either side reaches the surface size; for 720x1280
		// it stops at 720x1080, giving offsets 0 and 100.
		for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3) {
		}
		// Written to Global, where onDrawFrame reads them back for every frame.
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;

		Global.gl = gl;

		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources res = Goal.getResources();
		// Drops the previous textures before reloading them; on the first call the names are 0,
		// which glDeleteTextures ignores.
		gl.glDeleteTextures(3, new int[]{mBgTexture, mBgTexture2, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.goal_1);
		mBgTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.goal_2);
		mParticleTexture = GraphicUtil.loadTexture(gl, res, R.drawable.hanabi);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Textures are loaded in onSurfaceChanged instead, so they are rebuilt whenever the
		// surface changes.
		gl.glShadeModel(GL10.GL_FLAT);
	}

}
