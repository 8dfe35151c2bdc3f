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

public class Stage17R implements GLSurfaceView.Renderer {
	/**
	 * Texture names returned by GraphicUtil.loadTexture; they start at 0 and are replaced on each
	 * surface change.
	 */
	private int mBgTexture, mainTexture, itembgTexture,itemALLTexture,mCopyrightTexture;
	
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9=0;
	public int soundallow=0;
	
	/**
	 * Per-smudge progress for the four smudges; renderMain turns each value into two alphas, and
	 * states 0 to 10 cover the whole fade.
	 */
	public int[] yogorestate = {0,0,0,0};
	public int[] yogorehover = {0,0,0,0};
	public int[] sw_state = {0,0,0,0};
	/**
	 * Each sw_cnt entry indexes sw_pos, so it must stay between 0 and 5.
	 */
	public int[] sw_cnt = {0,0,0,0};
	
	/**
	 * Atlas size in pixels; dividing a pixel coordinate by it gives a texture coordinate, e.g.
	 * 140/1024 = 0.13671875.
	 */
	private float textureX = 1024,textureY=1024;
	
	/**
	 * sw_alpha is the flash opacity of each of the four switches, and renderMain lowers it; sw_pos
	 * holds six x offsets of switch faces in the atlas.
	 */
	public float[] sw_alpha={0,0,0,0},
			sw_pos={332,436,540,644,748,852};
	
	private Context Stage17;
	
	public Stage17R( Context context )
	{
        Stage17 = context;
	}
	
	public void renderMain( GL10 gl ) {
		// Flags are reread each frame, so changes stored elsewhere show up on the next frame;
		// item9 is not read here and changes only through its field.
		selectitem=XMLManager.read_xml("item","selectitem", Stage17);
		item4=XMLManager.read_xml("item","item4", Stage17);
		item5=XMLManager.read_xml("item","item5", Stage17); 
		 item6=XMLManager.read_xml("item","item6", Stage17); 
		item8=XMLManager.read_xml("item","item8", Stage17);
		
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending for the scene; the item bar further down switches to
		// straight alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// sw_alpha
		for(int i=0; i<4; i++)if(sw_alpha[i]>0){
			// Lowers each flash by 0.05 per frame and clamps it at 0, so a flash set to 1 is gone
			// after 20 frames.
			sw_alpha[i]-=0.05;
			if(sw_alpha[i]<0)sw_alpha[i]=0;
		}
		
		
		// BG
		//stagebg2
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644/1024f, 0, 160/1024f, 420/1024f, 1, 1, 1, 1);
		// The closed door is drawn before the 640x720 background, which is then layered over it;
		// when opendoor is 1 it is skipped and the open door is drawn last instead.
		if(opendoor!=1 ){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1, 1, 1, 1);
		}
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 640/1024f, 720/1024f, 1, 1, 1, 1);

		// stage17.png
		// BG
		GraphicUtil.drawTexture(gl, 74, 344, 100, 100,mainTexture, 228/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 174, 444, 100, 100,mainTexture, 228/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 466, 444, 100, 100, mainTexture, 228/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 566, 344, 100, 100, mainTexture, 228/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
		
		GraphicUtil.drawTexture(gl, 332, 200, 140, 140, mainTexture, 0/textureX, 324/textureY, 140/textureX, 140/textureY, 1, 1, 1, 1);
		// This sprite is shown only while item9 is 0.
		if(item9==0)//item9
			GraphicUtil.drawTexture(gl, 570, 670, 140, 100,mainTexture, 144/textureX, 324/textureY, 140/textureX, 100/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, 640, 640, 120, mainTexture, 288/textureX, 324/textureY, 640/textureX, 120/textureY, 1, 1, 1, 1);
	
		//yogore
			GraphicUtil.drawTexture_alpha(gl,70,610,140,60,mainTexture,0/textureX,468/textureY,140/textureX,60/textureY,1-(yogorestate[0]-5)*0.2f);
			// Alpha 1-(state-5)*0.2 stays at 1 or more up to state 5 and reaches 0 at state 10;
			// state 7 gives 0.6.
			GraphicUtil.drawTexture_alpha(gl,220,660,160,80,mainTexture,144/textureX,468/textureY,160/textureX,80/textureY,1-(yogorestate[1]-5)*0.2f);
			GraphicUtil.drawTexture_alpha(gl,420,660,160,80,mainTexture,308/textureX,468/textureY,160/textureX,80/textureY,1-(yogorestate[2]-5)*0.2f);
			GraphicUtil.drawTexture_alpha(gl,570,610,140,60,mainTexture,472/textureX,468/textureY,140/textureX,60/textureY,1-(yogorestate[3]-5)*0.2f);
			//yogore hover
			GraphicUtil.drawTexture_alpha(gl,70,610,140,60,mainTexture,616/textureX,468/textureY,140/textureX,60/textureY,1-yogorestate[0]*0.2f);
			GraphicUtil.drawTexture_alpha(gl,220,660,160,80,mainTexture,760/textureX,468/textureY,160/textureX,80/textureY,1-yogorestate[1]*0.2f);
			GraphicUtil.drawTexture_alpha(gl,420,660,160,80,mainTexture,0/textureX,552/textureY,160/textureX,80/textureY,1-yogorestate[2]*0.2f);
			GraphicUtil.drawTexture_alpha(gl,570,610,140,60,mainTexture,164/textureX,552/textureY,140/textureX,60/textureY,1-yogorestate[3]*0.2f);
		
		//switch
			GraphicUtil.drawTexture_alpha(gl,74,344,100,100,mainTexture,308/textureX,552/textureY,100/textureX,100/textureY,sw_alpha[0]);
			GraphicUtil.drawTexture_alpha(gl,174,444,100,100,mainTexture,308/textureX,552/textureY,100/textureX,100/textureY,sw_alpha[1]);
			GraphicUtil.drawTexture_alpha(gl,466,444,100,100,mainTexture,308/textureX,552/textureY,100/textureX,100/textureY,sw_alpha[2]);
			GraphicUtil.drawTexture_alpha(gl,566,344,100,100,mainTexture,308/textureX,552/textureY,100/textureX,100/textureY,sw_alpha[3]);
			
			// Each switch face is taken from sw_pos by sw_cnt, e.g. sw_cnt 2 samples from x 540; a
			// count above 5 throws ArrayIndexOutOfBoundsException.
			GraphicUtil.drawTexture(gl, 74, 344, 100, 100, mainTexture, sw_pos[sw_cnt[0]]/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 174, 444, 100, 100, mainTexture, sw_pos[sw_cnt[1]]/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 466, 444, 100, 100, mainTexture, sw_pos[sw_cnt[2]]/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, 566, 344, 100, 100, mainTexture, sw_pos[sw_cnt[3]]/textureX, 0/textureY, 100/textureX, 100/textureY, 1, 1, 1, 1);
			
		// door
		if( opendoor == 1 )
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0/textureY, 80/textureX, 320/textureY, 1, 1, 1, 1);
	
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Straight-alpha blending from here on, for the item bar background under the icons.
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0, 0, 640/1024f, 240/1024f, 1, 1, 1, 1);
		
		
		//item
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);
		
		
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0, 0, 680/1024f, 576/1024f, 1, 1, 1, 1);

		// Blending stays off between frames; renderMain turns it on again at its start.
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	public void onDrawFrame( GL10 gl ) {
		// Viewport
		gl.glViewport( Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight );
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		// Maps x 0..640 and y 0..960 onto the viewport with y growing downward, so every draw call
		// uses positions measured from the top left.
		gl.glOrthof( 0.0f, 640.0f, 960.0f, 0, 0.5f, -0.5f );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
		
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
		renderMain( gl );
		Global.loading = 0;
	}
	
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height ) {
		int baseWidth = 0, baseHeight = 0;
		// Grows a 2:3 box until it reaches the width or the height. For 720x1280 this gives
		// 720x1080 with offsetY 100.
		while ( baseWidth + 2 <= width && baseHeight + 3 <= height ) {
			baseWidth += 2;
			baseHeight += 3;
		}
		Global.mWidth = baseWidth;
		Global.mHeight = baseHeight;
		Global.mOffsetX = (width - baseWidth) / 2;
		Global.mOffsetY = (height - baseHeight) / 2;
		
		Global.gl=gl ;
		// Textures are reloaded on every surface change; loadTextures frees the old names first.
		loadTextures( gl );
	}
	
	//1024*1024
	private void loadTextures( GL10 gl ) {
		Resources res = Stage17.getResources();
		// Frees the previous five names before loading new ones; on the first call they are all 0,
		// which glDeleteTextures ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage17);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture=GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		
		mCopyrightTexture=GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}
	
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		// Only flat shading is set here; textures wait for onSurfaceChanged.
		gl.glShadeModel( GL10.GL_FLAT );
	}
}
