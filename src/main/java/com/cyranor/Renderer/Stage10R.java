/*
 * Acts as the OpenGL ES renderer for one stage scene, drawn in a fixed 640 by 960 coordinate
 * space. onSurfaceChanged must run before drawing: it fits the largest 2:3 viewport, centres it,
 * stores it in Global and reloads the textures. Each onDrawFrame sets an orthographic projection,
 * clears the screen and calls renderMain. renderMain re-reads item values from XMLManager, moves
 * the sliding quad toward a target chosen by slide_door_state, then draws the scene layers, an
 * overlay while stage_state is non-zero, and the item bar.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage10R implements GLSurfaceView.Renderer{

	public int loaded = 0;

	/**
	 * Centre of the sliding quad in scene units, starting at (320, 427); the switch cases keep x
	 * between 190 and 450 and y between 165 and 689.
	 */
	private float[] doorposition = {320,427};
	/**
	 * Step per frame at 60 FPS; vertical moves use twice this value.
	 */
	private float door_speed= 5;

	private static float[] item_pos_X ={0,76,198,320,442,564};

	public int slide_door_state = 0;
	public int slide_door_animated = 0;
	public int stage_state =0;
	public FPSClass fps;

	public double dx = 0.0;
	public double dy = 0.0;

	private float textureX = 1024.0f;
	private float textureY = 1024.0f;

	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;

	public int selectitem = 0;
	public int item4 = 1;
	public int item5 = 1;

	private Context Stage10;
	public int opendoor = 0;


	public Stage10R(Context context){

		this.Stage10 = context;
		fps = new FPSClass(10);
	}




	public void renderMain(GL10 gl) {

		// Read on every frame, so a change saved to the item store shows on the next frame drawn.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage10);

		item4 = XMLManager.read_xml("item", "item4", Stage10);
		item5 = XMLManager.read_xml("item", "item5", Stage10);


		// The rate is updated before the switch so this frame's step uses the current FPS.
		fps.calcFPS();

		// Each state moves one axis toward its own target: 1 and 8 x to 190, 2 y to 165, 3 x to
		// 320, 4 x to 450, 5 y to 427, 6 y to 689, 7 x down to 320. slide_door_animated is 1 while
		// moving and 0 once the target is reached.
		switch (slide_door_state){
		case 0:
			//DO NOT ANIMATED
			break;

		case 1:
			if(doorposition[0]>190){
				slide_door_animated = 1;
				// The step is scaled by frame rate so the speed stays the same on screen; if
				// getFPS reports 30, the step is 5 × 2 = 10 units.
				doorposition[0] -= (door_speed) * (60/fps.getFPS());
				// Clamps an overshoot so the quad stops exactly on the target.
				if(doorposition[0] < 190){
					doorposition[0] =190;
				}


			}else{
				doorposition[0] = 190;
				slide_door_animated =0;
			}

			break;

		case 2:
			if(doorposition[1]>165){
				slide_door_animated = 1;
				doorposition[1] -= (door_speed*2) * (60/fps.getFPS());
				if(doorposition[1] < 165){
					doorposition[1] =165;
				}


			}else{
				doorposition[1] = 165;
				slide_door_animated =0;
			}
			break;

		case 3:
			if(doorposition[0]<320){
				slide_door_animated = 1;
				doorposition[0] += (door_speed) * (60/fps.getFPS());
				if(doorposition[0] > 320){
					doorposition[0] =320;
				}


			}else{
				doorposition[0] = 320;
				slide_door_animated =0;
			}
			break;

		case 4:
			if(doorposition[0]<450){
				slide_door_animated = 1;
				doorposition[0] += (door_speed) * (60/fps.getFPS());
				if(doorposition[0] > 450){
					doorposition[0] = 450;
				}


			}else{
				doorposition[0] = 450;
				slide_door_animated =0;
			}
			break;

		case 5:
			if(doorposition[1]<427){
				slide_door_animated = 1;
				doorposition[1] += (door_speed*2) * (60/fps.getFPS());
				if(doorposition[1] > 427){
					doorposition[1] = 427;
				}


			}else{
				doorposition[1] = 427;
				slide_door_animated =0;
			}
			break;

		case 6:
			if(doorposition[1]<689){
				slide_door_animated = 1;
				doorposition[1] += (door_speed*2) * (60/fps.getFPS());
				if(doorposition[1] > 689){
					doorposition[1] = 689;
				}


			}else{
				doorposition[1] = 689;
				slide_door_animated =0;
			}
			break;

		case 7:
			if(doorposition[0]>320){
				slide_door_animated = 1;
				doorposition[0] -= (door_speed) * (60/fps.getFPS());
				if(doorposition[0] < 320){
					doorposition[0] =320;
				}


			}else{
				doorposition[0] = 320;
				slide_door_animated =0;
			}
			break;

		case 8:
			if(doorposition[0]>190){
				slide_door_animated = 1;
				doorposition[0] -= (door_speed) * (60/fps.getFPS());
				if(doorposition[0] < 190){
					doorposition[0] =190;
				}


			}else{
				doorposition[0] = 190;
				slide_door_animated =0;
			}
			break;

		}
		

		// This blend function expects premultiplied alpha, so each later draw covers earlier ones
		// only where it is opaque.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture	(gl,320,360,160,420, mBgTexture, 161.0f/256.0f, 0.0f/textureY, 40.0f/256.0f, 105.0f/256.0f,
				1,1,1,1);


		// The sliding quad is drawn before the background so that it shows only through
		// transparent parts of the background.
		GraphicUtil.drawTexture	(gl,doorposition[0],doorposition[1],400,800, mainTexture, 0.0f/textureX, 0.0f/textureY, 400/textureX, 800/textureY,
				1,1,1,1);






		GraphicUtil.drawTexture	(gl,320,360,640,720, mBgTexture, 0.0f/textureX, 0.0f/textureY, 160.0f/256.0f, 180.0f/256.0f,
				1,1,1,1); //Background


		// Texture coordinates are pixel offsets divided by the 1024 texture size, so 404 maps to
		// about 0.395.
		GraphicUtil.drawTexture	(gl,140,380,280,460, mainTexture, 404.0f/textureX, 0.0f/textureY, 280/textureX, 460/textureY,  1,1,1,1);
		// Same source region as the previous draw, placed at x 500 so the pair sits evenly about
		// the centre line x = 320.
		GraphicUtil.drawTexture_REF	(gl,500,380,280,460, mainTexture, 404.0f/textureX, 0.0f/textureY, 280/textureX, 460/textureY,1,1,1,1);
		GraphicUtil.drawTexture	(gl,600,470,80,120, mainTexture, 688.0f/textureX, 0.0f/textureY, 80/textureX, 120/textureY,  1,1,1,1);







		// Any non-zero stage_state draws the overlay panel on top of the scene.
		if(stage_state != 0){

			GraphicUtil.drawTexture	(gl,320,360,520,520, mainTexture2, 0.0f/textureX, 0.0f/textureY, 130.0f/256.0f, 130.0f/256.0f,1,1,1,1);

			GraphicUtil.drawTexture	(gl,320,350,220,420, mainTexture, 772/textureX, 0.0f/textureY, 220.0f/textureX, 420.0f/textureY,1,1,1,1);

			GraphicUtil.drawTexture	(gl,320,360,640,720, itembgTexture, 0.0f/textureX, 244/textureY, 160.0f/256.0f, 180.0f/256.0f,
					1,1,1,1);
			GraphicUtil.drawTexture	(gl,320,670,200,100, itembgTexture, 161.0f/256.0f, 244/textureY, 50.0f/256.0f, 25.0f/256.0f,
					1,1,1,1);

		}



		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture	(gl,320,840,640,240, itembgTexture, 0.0f/textureX, 0/textureY, 160.0f/256.0f, 60.0f/256.0f,
				1,1,1,1); //Background


		// Slots 1 to 3 always get the value 2, while slots 4 and 5 use the values read from
		// XMLManager.
		GraphicUtil.item_display(1,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(2,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(3,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(5,item5,selectitem,itemALLTexture,gl);

		GraphicUtil.drawTexture	(gl,320, 910, 340, 36, mCopyrightTexture, 0,0, 0.6640625f,0.5625f,1,1,1,1);

		//GL DISABLE
		gl.glDisable(GL10.GL_BLEND);



	}


	public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);


        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is 960 and top is 0, so y grows downward from the top-left corner.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        //カメラで作られた変換をすべて取り消す
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        //画面をクリアする
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
		// Both flags are set after the first full frame has been drawn.
		loaded=1;
		Global.loading =0;

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	
    	// The loop grows the area 2 by 3 units at a time until either side would pass the screen.
    	// For a 1080 by 1920 surface it stops at 1080 by 1620, giving an offset of (0, 150).
    	int cw = 0, ch = 0;
    	
        // 2:3の領域を画面の端に届くまで広げる
        for (; cw + 2 <= width && ch + 3 <= height; cw += 2, ch +=3){
        }
        
        //起点位置を調整する
        Global.mWidth = cw;
        Global.mHeight = ch;
        Global.mOffsetX = (width - cw) / 2;
        Global.mOffsetY    = (height - ch) / 2;
        Global.gl = gl;
        //テクスチャをロードする
        loadTextures(gl);

	}
	
    private void loadTextures(GL10 gl) {
    	
        // テクスチャをGPUにロードする
        Resources r = Stage10.getResources();
        // Frees the old texture names before loading again; names that are still 0 before the
        // first load are ignored by GL.
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
        mainTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.stage10);
        mainTexture2  = GraphicUtil.loadTexture(gl, r, R.drawable.stage04_2);
        itembgTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //スムーズシェーディングにする
        gl.glShadeModel(GL10.GL_SMOOTH);
	}
	

}
