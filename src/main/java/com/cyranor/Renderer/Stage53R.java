package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage53R implements GLSurfaceView.Renderer {
	private Context Stage53;
	private FPSClass fps;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	private int mBgTexture;
	private int mCopyrightTexture;
	private int signalTexture;
	private int mainTexture;
	private int mainTexture2;
	/**
	 * Pixel coordinates in mainTexture are divided by these to get 0..1 texture coordinates, for
	 * example 140/1024 is about 0.137.
	 */
	private float textureX=1024;
	private float textureY=1024;
	public int item4 = 1;
	public int item15 = 1;
	public int item12 = 1;
	public int item13 = 1;
	public int item14 = 2;
	
	public int set_item = 0;
	/**
	 * Each value indexes tex_posX, so it must stay in 0..6 or drawing the switches throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	public int[] sw_cnt={0,0,0,0};
	/**
	 * Horizontal pixel offsets of the seven switch frames in mainTexture, 138 pixels apart.
	 */
	public int[] tex_posX={0,138,276,414,552,690,828};
	/**
	 * When set to 1, the pressed sprite is drawn and renderMain counts 120 frames before clearing
	 * it back to 0.
	 */
	public int hidari=0;
	public int migi=0;
	
	public int lock=0;
	private int hidari_cnt=0;
	private int migi_cnt=0;
	
	
	private int itembgTexture;
	private int itemALLTexture;
	private ParticleSystem mParticleSystem;
	private int mParticleTexture;
	
	
	Random rand=Global.rand;
	
	/**
	 * Only obj_move changes this. It starts at its upper limit of 660.
	 */
	public float door_pos=660;

	public Stage53R(Context context){
		Stage53 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300,20);//パーティクルの数,フレーム毎の発射数
	
	}
	/**
	 * The item flags are reread every frame, so a value saved elsewhere shows on the next frame.
	 */
	public void renderMain(GL10 gl) {
		selectitem = XMLManager.read_xml("item","selectitem",Stage53);
		item4 = XMLManager.read_xml("item","item4",Stage53);
		item12 = XMLManager.read_xml("item","item12",Stage53);
		item13 = XMLManager.read_xml("item","item13",Stage53);
		item14 = XMLManager.read_xml("item","item14",Stage53);
		item15 = XMLManager.read_xml("item","item15",Stage53);

		
		fps.calcFPS();
		
		// The counter only advances while the flag is 1. On the 120th frame both are reset and the
		// sound plays once.
		if(hidari==1){
			hidari_cnt++;
			if(hidari_cnt >= 120){
				hidari_cnt=0;
				hidari=0;
				Assets.sp.play(Assets.bosu,1.0f,1.0f,0,0,1.0f);
			}
		}
		
		
		if(migi==1){
			migi_cnt++;
			if(migi_cnt >= 120){
				migi_cnt=0;
				migi=0;
				Assets.sp.play(Assets.bosu,1.0f,1.0f,0,0,1.0f);
			}
		}
		
		
		// lock is recomputed every frame. The click plays only on the frame lock changes from 0 to
		// 1, because the check comes before the assignment. Any other switch combination turns the
		// lamp off again.
		if(sw_cnt[0]==5 && sw_cnt[1]==0 && sw_cnt[2]==3 && sw_cnt[3]==2) {
			if(lock==0)Assets.sp.play(Assets.kacya,1.0f,1.0f,0,0,1.0f);
			lock = 1;
		}else lock=0;
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);//乗算済みアルファ合成
		
		//背景
		GraphicUtil.drawTexture(gl,320,360, 160, 420, mBgTexture, 500/800f, 0/800f, 125/800f, 328/800f,1.0f,1.0f,1.0f,1.0f);
		
		//サイン
		if(opendoor==0) GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture,0/textureX,0/textureY,140/textureX,280/textureY,1  ,1,1,1);
		//背景
		GraphicUtil.drawTexture(gl,320,360, 160*4, 180*4, mBgTexture, 0/800f, 0/800f, 500/800f, 562.5f/800f,1.0f,1.0f,1.0f,1.0f);
		//数字の部分
		GraphicUtil.drawTexture(gl,94,60, 50*4, 30*4, mBgTexture, 625/800f, 0/800f, 156.25f/800f, 93.75f/800f,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl,320,60, 50*4, 30*4, mBgTexture, 625/800f, 0/800f, 156.25f/800f, 93.75f/800f,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl,546,60, 50*4, 30*4, mBgTexture, 625/800f, 0/800f, 156.25f/800f, 93.75f/800f,1.0f,1.0f,1.0f,1.0f);
		
		//ランプ
		GraphicUtil.drawTexture(gl, 320,260, 25*4, 6*4, signalTexture, 0/800f,0/800f,625/800f, 300/800f,1,1,1,1);
		// The lit lamp frame, taken from lower in the signal texture, is drawn over the unlit one.
		if(lock==1)GraphicUtil.drawTexture(gl, 320,260, 25*4, 6*4, signalTexture, 0/800f,312.5f/800f,625/800f, 300/800f,1,1,1,1);
		
		
		
		//ドア
		if(opendoor==1) GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture,150/textureX,0/textureY,80/textureX,320/textureY,1  ,1,1,1);
		
		//スイッチ
		GraphicUtil.drawTexture(gl, 120, 280, 128, 128, mainTexture,tex_posX[sw_cnt[0]]/textureX,350/textureY,128/textureX,128/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl, 120, 440, 128, 128, mainTexture,tex_posX[sw_cnt[1]]/textureX,350/textureY,128/textureX,128/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl, 520, 280, 128, 128, mainTexture,tex_posX[sw_cnt[2]]/textureX,350/textureY,128/textureX,128/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl, 520, 440, 128, 128, mainTexture,tex_posX[sw_cnt[3]]/textureX,350/textureY,128/textureX,128/textureY,1,1,1,1);
		
		//ボタン
		if(hidari==1)GraphicUtil.drawTexture(gl, 160, 530, 320, 340, mainTexture,240/textureX,0/textureY,320/textureX,340/textureY,1,1,1,1);
		else GraphicUtil.drawTexture(gl, 160, 670, 160, 100, mainTexture,0/textureX,488/textureY,160/textureX,100/textureY,1,1,1,1);
		
		if(migi==1)GraphicUtil.drawTexture(gl, 480, 530, 320, 340, mainTexture,570/textureX,0/textureY,320/textureX,340/textureY,1,1,1,1);
		else GraphicUtil.drawTexture(gl, 480, 670, 160, 100, mainTexture,170/textureX,488/textureY,160/textureX,100/textureY,1,1,1,1);
		
		
        // Particles use additive blending (SRC_ALPHA, ONE), so overlapping ones brighten. The
        // premultiplied mode is restored afterwards.
        mParticleSystem.update();
        // RGBからRGBAへの合成方法を設定
        gl.glBlendFunc( GL10.GL_SRC_ALPHA,  GL10.GL_ONE );
        mParticleSystem.draw(gl, mParticleTexture);
        // RGBからRGBAへの合成方法設定を元に戻す
        gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
		
	      // 合成設定
        gl.glBlendFunc( GL10.GL_SRC_ALPHA,  GL10.GL_ONE_MINUS_SRC_ALPHA );
        // アイテム背景描画
        GraphicUtil.drawTexture(gl,320,840, 160*4, 60*4, itembgTexture, 0/800f, 0/800f, 500/800f, 120/512f,1.0f,1.0f,1.0f,1.0f);
        // アイテム描画
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(13,item13,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(14,item14,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(15,item15,selectitem,itemALLTexture,gl);

		// コピーライト
		GraphicUtil.drawTexture(gl,320,910, 85*4, 9*4, mCopyrightTexture, 0/1280f, 0/1280f, 425/640f, 288/512f,1.0f,1.0f,1.0f,1.0f);
		// 合成設定をクリア
		gl.glDisable( GL10.GL_BLEND );
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		// The offsets and size set by onSurfaceChanged place the letterboxed area. glOrthof then
		// maps it to 640x960, with y=0 at the top.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,Global.mHeight);
		// 投影変換
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// 行列を初期化
		gl.glLoadIdentity();
		// 投影方法定義
		gl.glOrthof(0f, 640f, 960f, 0f, .5f,-.5f);
		// モデルビュー変換
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Both flags are set only after a full frame has been drawn.
		loaded=1;
		Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int mcalculatedWidth=0;
		int mcalculatedHeight=0;
		// The size grows in 2:3 steps until the next step would no longer fit. For example,
		// 1080x1920 stops at 1080x1620, giving offsets 0 and 150.
		while((mcalculatedWidth + 2 <= width)&&(mcalculatedHeight + 3 <= height)){
			mcalculatedWidth=mcalculatedWidth+2;
			mcalculatedHeight=mcalculatedHeight+3;
		}
		
		Global.mWidth=mcalculatedWidth;
		Global.mHeight=mcalculatedHeight;
		Global.mOffsetX = (width-mcalculatedWidth)/2;
		Global.mOffsetY =(height-mcalculatedHeight)/2;
		Global.gl=gl;
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl){
		Resources r = Stage53.getResources();
		// The old texture names are freed before reloading. On the first call they are all 0,
		// which glDeleteTextures ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl,r, R.drawable.stagebg6);
		mainTexture = GraphicUtil.loadTexture(gl,r, R.drawable.stage53);
		signalTexture = GraphicUtil.loadTexture(gl,r, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl,r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl,r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl,r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl,r, R.drawable.particle);
		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
	}
	
	
	
	private double dx=0;
	/**
	 * A positive push lowers the velocity dx and any other push raises it, by push squared times
	 * 0.001. For example, push=10 changes dx by 0.1, and dx is capped at ±2. When door_pos hits
	 * either end (40 or 660), it is clamped and the velocity is zeroed so it does not build up
	 * against the edge.
	 */
	public void obj_move(float push){
		if(push>0){
			dx+=push*push*-0.001;
			if(dx<-2)dx=-2;
		}else{
			dx+=push*push*0.001;
			if(dx>2)dx=2;
		}
		door_pos+=dx;
		if(door_pos<40){
			door_pos=40;
			dx=0;
		}
		if(door_pos>660){
			door_pos=660;
			dx=0;
		}
	}
}
