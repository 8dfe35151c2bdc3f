/*
 * Renders one puzzle screen with OpenGL ES 1.x in a fixed 640x960 virtual space. It draws a
 * background, a door that depends on opendoor, four switches tinted through sw_cnt, a rotated
 * strip whose alpha fades, four balls at ball_pos_x, particles and an item bar. Outside code
 * writes the public fields, and obj_move shifts the balls from its w argument. The GL thread runs
 * onSurfaceCreated, then onSurfaceChanged, which sizes the viewport and loads textures, then
 * onDrawFrame each frame, which sets the projection and calls renderMain.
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

public class Stage55R implements GLSurfaceView.Renderer{
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem;
	public int item4=1;
	public int item15=1;
	public int item12=1;
	public int item13=1;
	public int item14=2;
	public int set_item;
	/**
	 * Horizontal centres of the four balls in virtual units; obj_move clamps them to 0..640.
	 */
	public float [] ball_pos_x=new float[]{580,100,280,420};

	/**
	 * Each entry indexes the five-entry colour arrays, so it must stay within 0..4 or drawing
	 * throws.
	 */
	public int[] sw_cnt={0,0,0,0};
	/**
	 * Channel values from 0 to 255, divided by 255 when drawn; index 0 is white in all three
	 * channels, so that switch is drawn untinted.
	 */
	private float [] color_arry_R={0xff,0x00,0xd6,0xd6,0x00};
	private float [] color_arry_G={0xff,0x96,0x28,0xbe,0x8e};
	private float [] color_arry_B={0xff,0x21,0x28,0x10,0xce};

	/**
	 * Starts fully opaque and fades only while opendoor is 2.
	 */
	private float keep_out_alpha=1.0f;
	public float rope_cut_alpha=0.0f;
	private Context Stage55;
	private int mainTexture;
	private int mainTexture_31;
	private int mCopyrightTexture;
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mParticleTexture;
	private boolean texturesLoaded = false;

	private FPSClass fps;
	private ParticleSystem mParticleSystem;

	Random rand = Global.rand;
	/**
	 * Per-ball velocity in virtual units per obj_move call, kept between calls so motion builds
	 * up.
	 */
	private double [] dx={0, 0, 0, 0};

	public Stage55R(Context context) {

		Stage55=context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300, 20);
	}

	public void renderMain(GL10 gl){
		// Item state is reread from XML every frame, so values written elsewhere show up without
		// notifying this renderer.
		selectitem=XMLManager.read_xml("item","selectitem",Stage55);
		item4=XMLManager.read_xml("item","item4",Stage55);
		item12=XMLManager.read_xml("item","item12",Stage55);
		item13=XMLManager.read_xml("item","item13",Stage55);
		item14=XMLManager.read_xml("item","item14",Stage55);
		item15=XMLManager.read_xml("item","item15",Stage55);
		fps.calcFPS();

		// At 0.05 per frame, keep_out_alpha falls from 1.0 to 0 in 20 frames; rope_cut_alpha falls
		// by 0.02, so from 1.0 it takes 50 frames. The clamps stop float steps from going below
		// zero.
		if (opendoor==2){
			if (keep_out_alpha>0){
				keep_out_alpha=(float) (keep_out_alpha-0.05);
				if (keep_out_alpha<0){
					keep_out_alpha=0;
				}
			}
			if (rope_cut_alpha>0){
				rope_cut_alpha=(float) (rope_cut_alpha-0.02);
				if (rope_cut_alpha<0){
					rope_cut_alpha=0;
				}
			}
		}

	  	gl.glEnable(GL10.GL_BLEND);
		// GL_ONE as the source factor adds the texture colour unscaled.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 0.625f, 0f, 0.15625f, 0.41015625f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture_alpha(gl, 320, 428, 140, 180, mainTexture, 0.21679688f, 0f, 0.13671875f, 0.3515625f,keep_out_alpha);
		// The closed door appears only in state 0; states 1 and 2 draw the open sprite further
		// down instead.
		if (opendoor==0){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f, 0f, 0.13671875f, 0.546875f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f, 0f, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 94, 60, 200, 120, mBgTexture, 0.78125f, 0f, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 320, 60, 200, 120, mBgTexture, 0.78125f, 0f, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 546, 60, 200, 120, mBgTexture, 0.78125f, 0f, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 320, 204, 608, 48, mainTexture, 0.3544922f, 0f, 0.59375f, 0.09375f, 1.0f, 1.0f, 1.0f, 1.0f);

		GraphicUtil.drawTexture(gl, 70, 428, 100, 120, mainTexture, 0f, 0.6269531f, 0.09765625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		// Each switch is drawn twice: a plain base, then an overlay multiplied by the colour that
		// sw_cnt selects.
		GraphicUtil.drawTexture(gl, 70, 428, 100, 120, mainTexture, 0.09863281f, 0.6269531f, 0.09765625f, 0.234375f, color_arry_R[sw_cnt[0]]/255.0f, color_arry_G[sw_cnt[0]]/255.0f, color_arry_B[sw_cnt[0]]/255.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 174, 428, 100, 120, mainTexture, 0f, 0.6269531f, 0.09765625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 174, 428, 100, 120, mainTexture, 0.09863281f, 0.6269531f, 0.09765625f, 0.234375f, color_arry_R[sw_cnt[1]]/255.0f, color_arry_G[sw_cnt[1]]/255.0f, color_arry_B[sw_cnt[1]]/255.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 466, 428, 100, 120, mainTexture, 0f, 0.6269531f, 0.09765625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 466, 428, 100, 120, mainTexture, 0.09863281f, 0.6269531f, 0.09765625f, 0.234375f, color_arry_R[sw_cnt[2]]/255.0f, color_arry_G[sw_cnt[2]]/255.0f, color_arry_B[sw_cnt[2]]/255.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 570, 428, 100, 120, mainTexture, 0f, 0.6269531f, 0.09765625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 570, 428, 100, 120, mainTexture, 0.09863281f, 0.6269531f, 0.09765625f, 0.234375f, color_arry_R[sw_cnt[3]]/255.0f, color_arry_G[sw_cnt[3]]/255.0f, color_arry_B[sw_cnt[3]]/255.0f, 1.0f);

		if (opendoor==1 || opendoor==2){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 0.13769531f, 0f, 0.078125f, 0.625f, 1.0f, 1.0f, 1.0f, 1.0f);
		}

		// This strip needs GL_SRC_ALPHA so that rope_cut_alpha fades it. Push and pop keep the
		// translate and rotate from reaching later draws.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
			gl.glTranslatef(320, 420, 0);
			gl.glRotatef(-45, 0, 0, 1);
			//ひも切れ表示
			GraphicUtil.drawTexture_alpha(gl, 0, 0, 300, 28, mainTexture_31, 0, 0.51171875f, 0.29296875f, 0.02734375f, rope_cut_alpha);
		gl.glPopMatrix();
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture(gl, ball_pos_x[0], 570, 80, 80, mainTexture, 0.19726562f, 0.6269531f, 0.078125f, 0.15625f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, ball_pos_x[1], 600, 100, 100, mainTexture, 0.2763672f, 0.6269531f, 0.09765625f, 0.1953125f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, ball_pos_x[2], 640, 100, 120, mainTexture, 0.375f, 0.6269531f, 0.09765625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, ball_pos_x[3], 670, 120, 100, mainTexture, 0.4736328f, 0.6269531f, 0.1171875f, 0.1953125f, 1.0f, 1.0f, 1.0f, 1.0f);

		mParticleSystem.update();
		// Particles are blended additively, so overlapping particles brighten.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//アイテムバー
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f, 0f, 0.625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		//アイテム
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(13,item13,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(14,item14,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(15,item15,selectitem,itemALLTexture,gl);
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f, 0f, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL10.GL_BLEND);
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
		gl.glShadeModel(GL10.GL_FLAT);
		texturesLoaded = false;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h){
		int i = 0, j = 0;
		// largest 2:3 area that fits the surface
		for (i = 0, j = 0; i + 2 <= w && j + 3 <= h; i += 2, j += 3);
		Global.mWidth = i;
		Global.mHeight = j;
		Global.mOffsetX = (w-i) / 2;
		Global.mOffsetY = (h-j) / 2;
		Global.gl=gl;
		// onSurfaceCreated clears this flag, so a new GL context gets fresh texture handles.
		if (!texturesLoaded){
			loadTextures(gl);
			texturesLoaded = true;
		}
	}
	
	public void onDrawFrame(GL10 gl){
		// The projection maps x 0..640 and y 0..960 with y growing downward, so every draw call
		// uses a top-left origin.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);

		// Both flags are set only after a frame has been drawn.
		loaded = 1;
		Global.loading=0;
	}

	/**
	 * Called once per GL context, so the texture handles always belong to the current gl.
	 */
	private void loadTextures(GL10 gl){
		Resources r = Stage55.getResources();
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg6);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage55);
		mainTexture_31 = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_1);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
	}

	/**
	 * The sign of w sets the direction, with acceleration w squared times each ball's speed.
	 * Positive w pushes the balls left and zero w changes nothing. For w=10, ball 0 gains -0.2 per
	 * call and reaches its cap of -2.5 after 13 calls.
	 */
	public void obj_move(float w,float h){
		double[] max_dx={2.5,3.0,2.0,1.5};
		double[] speed={0.002,0.003,0.0015,0.0008};
		for(int i=0;i<4;i++){
			if(w>0){
				dx[i]+=w*w*-speed[i];
				if(dx[i]<-max_dx[i]){
					dx[i]=-max_dx[i];
				}
			}else{
				dx[i]+=w*w*speed[i];
				if(dx[i]>max_dx[i]){
					dx[i]=max_dx[i];
				}
			}
			ball_pos_x[i]+=dx[i];
			// Hitting either edge stops the ball dead by zeroing its velocity, so it does not
			// bounce.
			if(ball_pos_x[i]<0){
				ball_pos_x[i]=0;
				dx[i]=0;
			}
			if(ball_pos_x[i]>640){
				ball_pos_x[i]=640;
				dx[i]=0;
			}
		}
	}
}
