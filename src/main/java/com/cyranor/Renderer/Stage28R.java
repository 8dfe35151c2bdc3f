/*
 * Renders one room of the game with OpenGL ES 1.x, redrawing the whole scene every frame from the
 * public state fields and from item flags reread through XMLManager. onSurfaceCreated clears the
 * texture handles. onSurfaceChanged then fits a 2:3 viewport inside the surface and reloads all
 * five textures. After that, each onDrawFrame sets a 640x960 projection and calls renderMain. The
 * viewport size and offsets go through Global, where onDrawFrame reads them back.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage28R implements GLSurfaceView.Renderer{

	/**
	 * Divisors that turn pixel rectangles in mainTexture's 1024-pixel atlas into 0..1 texture
	 * coordinates, e.g. 532/1024 ≈ 0.52; the other textures use literal 1024f or 256f divisors
	 * instead.
	 */
	private float textureX=1024;
	private float textureY=1024;

	public int loaded=0;

	/**
	 * These fields are public and are only read here, so other code drives the scene. opendoor 0
	 * draws the closed door, 1 draws the open door, and any other value draws neither.
	 */
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;
	public int item6=1;
	public int item9=1;
	public int item10=1;
	public int item11=1;
	public int stage_state=0;
	/**
	 * Number of lit slots in the row of ten; values of 10 or more light them all.
	 */
	public int shake_cnt=0;

	private int mainTexture;

	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private Context context;


	public Stage28R(Context context) {
		this.context = context;
	}

	public void renderMain(GL10 gl) {

		// Reread on every frame, so a change to the stored flags shows up on the next frame
		// without touching this renderer.
		selectitem=XMLManager.read_xml("item", "selectitem", context);
		item4=XMLManager.read_xml("item", "item4", context);
		item6=XMLManager.read_xml("item", "item6", context);
		item9=XMLManager.read_xml("item", "item9", context);
		item10=XMLManager.read_xml("item", "item10", context);
		item11=XMLManager.read_xml("item", "item11", context);
	       gl.glEnable(GL10.GL_BLEND);
	       gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	       
			// Order matters because each draw blends over the earlier ones: the closed door is
			// drawn before the full background so it shows only through the background's
			// see-through parts, while the open door comes after it and sits in front.
			GraphicUtil.drawTexture(gl,320,360,160,420,
					mBgTexture,644f/1024f,0f/1024f,160f/1024f,420f/1024f ,1,1,1,1);
			
			if(opendoor==0){
				GraphicUtil.drawTexture(gl,320,427,140,280,
						mainTexture,0/textureX,0f/textureY,140/textureX,280/textureY ,1,1,1,1);
			}
			
			GraphicUtil.drawTexture(gl,320,360,640,720,
					mBgTexture,0f/1024f,0f/1024f,640f/1024f,720f/1024f ,1,1,1,1);

			if(opendoor==1){
				GraphicUtil.drawTexture(gl,228,437,80,320,
						mainTexture,144/textureX,0f/textureY,80/textureX,320/textureY ,1,1,1,1);
			}
			
			// Ten unlit slots share one 44x60 atlas cell at x=532 and are spaced 44 apart, from
			// 122 to 518.
			GraphicUtil.drawTexture(gl,122,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,166,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,210,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,254,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,298,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,342,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,386,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,430,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,474,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			GraphicUtil.drawTexture(gl,518,160,44,60,
					mainTexture,532/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);

			// Each check lights one more slot from the left with the cell at x=580, e.g.
			// shake_cnt=3 covers the slots at 122, 166 and 210.
			if(shake_cnt>0){
				GraphicUtil.drawTexture(gl,122,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>1){
				GraphicUtil.drawTexture(gl,166,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>2){
				GraphicUtil.drawTexture(gl,210,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>3){
				GraphicUtil.drawTexture(gl,254,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>4){
				GraphicUtil.drawTexture(gl,298,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>5){
				GraphicUtil.drawTexture(gl,342,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>6){
				GraphicUtil.drawTexture(gl,386,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>7){
				GraphicUtil.drawTexture(gl,430,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>8){
				GraphicUtil.drawTexture(gl,474,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}
			if(shake_cnt>9){
				GraphicUtil.drawTexture(gl,518,160,44,60,
						mainTexture,580/textureX,0f/textureY,44/textureX,60/textureY ,1,1,1,1);
			}

			GraphicUtil.drawTexture(gl,320,650,300,140,
					mainTexture,228/textureX,0f/textureY,300/textureX,140/textureY ,1,1,1,1);
			// stage_state 1 adds a 540x540 panel from the atlas at y=324, and any nonzero state
			// also draws the itembg overlay on top of it.
			if(stage_state==1){
			GraphicUtil.drawTexture(gl,320,360,540,540,
					mainTexture,0f/textureX,324f/textureY,540/textureX,540/textureY ,1,1,1,1);
			}
			 if(stage_state!=0){
				 GraphicUtil.drawTexture(gl,320,360,640,720,itembgTexture,
				 0f/256f,61f/256f,160f/256f,180f/256f ,1,1,1,1);
				 GraphicUtil.drawTexture(gl,320,670,200,100,itembgTexture,
				 161f/256f,61f/256f,50f/256f,25f/256f ,1,1,1,1);
			 	}

		       gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			 	GraphicUtil.drawTexture(gl,320,840,640,240,
						itembgTexture,0f/256f,0f/256f,160f/256f,60f/256f ,1,1,1,1);

				// Each call gets the item number, the flag just read for it and the shared
				// selectitem, all drawn from the combined item texture.
				GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
				GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
				GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
				GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
				GraphicUtil.item_display(10,item10,selectitem,itemALLTexture,gl);


				GraphicUtil.drawTexture(gl,320, 910, 340, 36, 
						mCopyrightTexture,0, 0, 170f/256f, 36f/64f,1,1,1,1);
		       
			gl.glDisable(GL10.GL_BLEND);


	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Uses the letterboxed rectangle computed in onSurfaceChanged, so the 2:3 scene keeps its
		// shape on any screen.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped so that y grows downward from the top-left corner, across a
		// 640x960 logical area.
		gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);			
			renderMain(gl);
			// Set only after a full frame has been drawn, so callers see loaded=1 once the scene
			// is really on screen.
			loaded=1;
			Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	
		// largest 2:3 area that fits inside the surface
		  int wd = 0;
		    int ht = 0;
		    // Grows in 2:3 steps until either side would overflow, e.g. 1080x1920 gives 1080x1620
		    // with a vertical offset of (1920-1620)/2=150.
		    while( (wd + 2 <= width) && (ht + 3 <= height) )
		    {
		        wd += 2;
		        ht += 3;
		    }
		    Global.mWidth=wd;Global.mHeight=ht;
		Global.mOffsetX = (width - Global.mWidth) / 2;
		Global.mOffsetY = (height - Global.mHeight) / 2;
		Global.gl = gl;
		// Textures are reloaded on every surface change. The previous ones are deleted first.
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl)  {
		Resources res = context.getResources();
		// glDeleteTextures ignores names that are 0, so the first load after onSurfaceCreated
		// deletes nothing.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		


		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage28);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
		
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading, since each quad is only a textured rectangle.
		gl.glShadeModel(GL10.GL_FLAT);
		// A new context holds none of the earlier textures.
		mBgTexture = 0;
		mainTexture = 0;
		itembgTexture = 0;
		itemALLTexture = 0;
		mCopyrightTexture = 0;

	}

	
	
	
}
