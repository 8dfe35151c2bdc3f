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

public class Stage18R implements GLSurfaceView.Renderer {
	private int mBgTexture, mainTexture, itembgTexture,itemALLTexture,mCopyrightTexture;
	
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 1;
	public int item8 = 1;
	public int item9=1;
	

	
	/**
	 * This atlas is 1024x512, so y is divided by 512: the 280-pixel door height becomes 0.546875.
	 */
	private float textureX = 1024,textureY=512;
	
	private Context Stage18;
	
	public Stage18R( Context context )
	{
        Stage18 = context;
	}
	
	public void renderMain( GL10 gl ) {
		selectitem=XMLManager.read_xml("item","selectitem", Stage18);
		item4=XMLManager.read_xml("item","item4", Stage18);
		item5=XMLManager.read_xml("item","item5", Stage18); 
		item6=XMLManager.read_xml("item","item6", Stage18); 
		item8=XMLManager.read_xml("item","item8", Stage18);
		// All five flags are overwritten from storage every frame, so values set on these fields
		// last only until the next frame.
		item9=XMLManager.read_xml("item","item9", Stage18);

	
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending for the scene; the item bar switches to straight alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		// BG
		
		//stagebg2
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644/1024f, 0, 160/1024f, 420/1024f, 1, 1, 1, 1);
		// The closed door is drawn before the full background, which covers it except where the
		// background lets it show; opendoor 2 skips it.
		if(opendoor!=2 ){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1, 1, 1, 1);
		}
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 640/1024f, 720/1024f, 1, 1, 1, 1);

		// stage18.png
		//switch
		GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 856/textureX, 0/textureY, 100/textureX, 20/textureY, 1, 1, 1, 1);
		// Any nonzero opendoor overlays the switch with its second sprite, so it stays visible
		// after the door opens.
		if (opendoor != 0)GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 0/textureX, 404/textureY, 100/textureX, 20/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 230, 150, 460, 300, mainTexture, 228/textureX, 0/textureY, 460/textureX, 300/textureY, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 80, 260, 160, 400, mainTexture, 692/textureX, 0/textureY, 160/textureX, 400/textureY, 1, 1, 1, 1);
		
		// door
		if( opendoor == 2 )
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0/textureY, 80/textureX, 320/textureY, 1, 1, 1, 1);
	
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Straight-alpha blending for the item bar background and the icons drawn on it.
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0, 0, 640/1024f, 240/1024f, 1, 1, 1, 1);
		
		
		//item
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);
		
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0, 0, 680/1024f, 576/1024f, 1, 1, 1, 1);

		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	public void onDrawFrame( GL10 gl ) {
		// Viewport
		gl.glViewport( Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight );
		gl.glMatrixMode( GL10.GL_PROJECTION );
		gl.glLoadIdentity();
		gl.glOrthof( 0.0f, 640.0f, 960.0f, 0, 0.5f, -0.5f );
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glLoadIdentity();
		
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
		renderMain( gl );
		// Set once the first frame has been drawn and never reset here.
		loaded = 1;
		Global.loading = 0;
	}
	
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height ) {
		int baseWidth = 0, baseHeight = 0;
		// Grows a 2:3 box step by step; for 800x1100 the height limits it at 732x1098, with
		// offsetX 34 and offsetY 1.
		while ( baseWidth + 2 <= width && baseHeight + 3 <= height ) {
			baseWidth += 2;
			baseHeight += 3;
		}
		Global.mWidth = baseWidth;
		Global.mHeight = baseHeight;
		Global.mOffsetX = (width - baseWidth) / 2;
		Global.mOffsetY = (height - baseHeight) / 2;
		
		Global.gl=gl ;
		loadTextures( gl );
	}
	
	private void loadTextures( GL10 gl ) {
		Resources res = Stage18.getResources();
		// Frees the previous five names; on the first call all are 0, which glDeleteTextures
		// ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage18);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture=GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		 mCopyrightTexture=GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}
	
	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
		// Only flat shading is set here; textures are loaded in onSurfaceChanged.
		gl.glShadeModel( GL10.GL_FLAT );
	}
}
