/*
 * Draws one game stage with OpenGL ES into a fixed 640×960 coordinate space, letterboxed into the
 * largest 2:3 viewport that fits the surface. onSurfaceChanged must run before drawing, because it
 * stores the viewport size and offset in Global and loads every texture handle that renderMain
 * uses. On each frame, renderMain re-reads item state from XML storage, advances the switch-driven
 * counter and fades the two signal highlights, then draws the scene, particles and item bar.
 * Separately, obj_move updates door_pos with a clamped velocity.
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

public class Stage51R implements GLSurfaceView.Renderer{
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mParticleTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int signalTexture;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;
	public int item12=1;
	public int item13=1;
	public int item14=2;
	public int item15=1;
	public int set_item=0;
	public int sw_state=0;
	public int counter_num=0;
	public int num_frame_cnt=0;
	public float sw_alpha[]={0,0};
	Random rand = Global.rand;
	private Context Stage51;
	private FPSClass fps;

	public float door_pos=660;
	private double dx=0;
	private ParticleSystem mParticleSystem;

	public Stage51R(Context context) {
		Stage51=context;
		fps=new FPSClass(10);
		mParticleSystem=new ParticleSystem(300,20);
	}

	public void renderMain(GL10 gl) {
		// The six item values are read again on every frame, so a change written to storage by
		// other code shows up on the next frame.
		selectitem=XMLManager.read_xml("item","selectitem",Stage51);
		item4=XMLManager.read_xml("item","item4",Stage51);
		item12=XMLManager.read_xml("item","item12",Stage51);
		item13=XMLManager.read_xml("item","item13",Stage51);
		item14=XMLManager.read_xml("item","item14",Stage51);
		item15=XMLManager.read_xml("item","item15",Stage51);
		fps.calcFPS();
		// advance the counter every third frame while the switch is on, wrapping after 99
		if(sw_state==1){
			num_frame_cnt++;
			if(num_frame_cnt>2){
				counter_num++;
				if(counter_num>99){
					counter_num=0;
				}
				num_frame_cnt=0;
			}

		}
		// fade out the signal highlights
		for(int i=0;i<2;i++){
			if(sw_alpha[i]>0){
				// The alpha drops by 0.05 per frame, so a highlight starting at 1 fades out in
				// about 20 frames. The clamp keeps a negative alpha from reaching
				// drawTexture_alpha.
				sw_alpha[i]-=0.05;
				if(sw_alpha[i]<0){
					sw_alpha[i]=0;
				}
			}
		}

		gl.glEnable(GL10.GL_BLEND);
		// This blend function adds the source colour unscaled, which suits textures with
		// premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	GraphicUtil.drawTexture(gl,320,360,160f,210f*2.0f,mBgTexture,640f/1024f,0,160f/1024f,(420f)/1024f ,1,1,1,1);//soto--------
		// The closed door is drawn before the full-screen background, so the background is layered
		// over it. The open door further down is drawn after the background instead.
		if(opendoor==0){
    		GraphicUtil.drawTexture(gl,320,427,70f*2.0f,140f*2.0f,mainTexture,0,0,(70f*2.0f)/1024f,(140f*2.0f)/512f ,1,1,1,1);//door_close---
		}
    	GraphicUtil.drawTexture(gl,320,360,640,720,mBgTexture,0,0,640/1024f,720/1024f ,1,1,1,1);//背景-----------
    	
		GraphicUtil.drawTexture(gl,94,60,100*2f,60*2f,mBgTexture,800f/1024f,0,200f/1024f,120f/1024f ,1,1,1,1);//nameplate
		GraphicUtil.drawTexture(gl,320,60,100*2f,60*2f,mBgTexture,800f/1024f,0,200f/1024f,120f/1024f ,1,1,1,1);//nameplate
		GraphicUtil.drawTexture(gl,546,60,100*2f,60*2f,mBgTexture,800f/1024f,0,200f/1024f,120f/1024f ,1,1,1,1);//nameplate--------
		if(opendoor==1){
    		GraphicUtil.drawTexture(gl,228,437,40*2f,160*2f,mainTexture,141f/1024f,0,40f*2f/1024f,160f*2f/512f ,1,1,1,1);//door_open
		}
		GraphicUtil.drawTexture(gl,320,212,184,144,mainTexture,622f/1024f,0,92f*2f/1024f,72f*2f/512f ,1,1,1,1);//mailbox
		GraphicUtil.drawTexture(gl,128,390,128,128,mainTexture,807f/1024f,0,64*2f/1024f,64*2f/512f ,1,1,1,1);//signal
		GraphicUtil.drawTexture(gl,512,390,128,128,mainTexture,0,321f/512f,64*2f/1024f,64*2f/512f ,1,1,1,1);//signal
		GraphicUtil.drawTexture_alpha(gl,128,390,128,128,mainTexture,129f/1024f,321f/512f,64*2f/1024f,64*2f/512f ,sw_alpha[0]);//signal_blue
		GraphicUtil.drawTexture_alpha(gl,512,390,128,128,mainTexture,129f/1024f,321f/512f,64*2f/1024f,64*2f/512f ,sw_alpha[1]);//signal_blue

		GraphicUtil.drawNumber_stage51(gl,mainTexture,counter_num);

		mParticleSystem.update();
		// Particles are drawn with additive blending.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320,840,640,480/2f,itembgTexture,0,0,640/1024f,480/2f/1024f ,1,1,1,1);//itembg
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(13,item13,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(14,item14,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(15,item15,selectitem,itemALLTexture,gl);
		GraphicUtil.drawTexture(gl,320,910,340,36 ,mCopyrightTexture,0,0,680/1024f,72/128f ,1,1,1,1);//copyright

		gl.glDisable(GL10.GL_BLEND);

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The viewport and offsets come from onSurfaceChanged. The orthographic projection puts y
		// = 0 at the top and y = 960 at the bottom, which matches the drawTexture coordinates used
		// above.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 640, 960, 0, .5f, -.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// These flags are set only after a frame has been fully drawn.
		loaded=1;
		Global.loading=0;
		
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// largest 2:3 viewport that fits, centered
		int w2=0,h2=0;
		// Width and height grow in 2:3 steps until either would exceed the surface. For 1080×1920,
		// the width limit stops at 1080×1620, which gives a vertical offset of (1920−1620)/2 =
		// 150.
		for(;w2 + 2 <= width&&h2 + 3 <= height;){
			w2+=2;
			h2+=3;
		}
		Global.mWidth=w2;
		Global.mHeight=h2;
		Global.mOffsetX = (width - w2) / 2;
		Global.mOffsetY = (height - h2) / 2;
		Global.gl=gl;
		// Textures are reloaded on every surface change, so the handles always belong to the
		// current GL context.
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources res=Stage51.getResources();
		// The previously stored handles are released before new ones are assigned.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture=GraphicUtil.loadTexture(gl, res,R.drawable.stagebg6);
		mainTexture=GraphicUtil.loadTexture(gl, res,R.drawable.stage51);
		signalTexture=GraphicUtil.loadTexture(gl, res,R.drawable.signal);
		itembgTexture=GraphicUtil.loadTexture(gl, res,R.drawable.itembg);
		itemALLTexture=GraphicUtil.loadTexture(gl, res,R.drawable.item1);
		mCopyrightTexture=GraphicUtil.loadTexture(gl, res,R.drawable.copyright);
		mParticleTexture=GraphicUtil.loadTexture(gl, res,R.drawable.particle);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_SMOOTH);
	}
	/**
	 * A positive move pushes dx negative by move²·0.001, and any other value pushes it positive.
	 * For example, move = 20 changes dx by 0.4 per call. The speed is capped at 2 in either
	 * direction.
	 */
	public void obj_move(float move){
		if(move>0){
			dx+=move*move*(-0.001);
			if(dx<-2){
				dx=-2;
			}
		}
		else{
			dx+=move*move*0.001;
			if(dx>2){
				dx=2;
			}
		}
		door_pos+=dx;
		// When door_pos reaches either bound (40 or 660), it is clamped there and its velocity is
		// zeroed, so it does not keep pressing past the limit.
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
