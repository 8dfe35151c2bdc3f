package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer{

	private Context mContext;

	private int mBgTexture;
	private int mButtonTexture;
	private int mCopyrightTexture;
	
	public int opendoor=0;
	/**
	 * 0 until onDrawFrame has finished once, then 1 from then on.
	 */
	public int loaded=0;
	
	/**
	 * Starts at 0, which draws no highlight; touched only ever sets 1, 2 or 3.
	 */
	private int startmenuselect; // 選択中のボタン(1〜3)
	
	// テクスチャの大きさ
	private float textureX =1024;
	private float textureY =512	;	

	public MyRenderer(Context context) {
		mContext = context;
	}

	public void renderMain(GL10 gl){
			
		  gl.glEnable(GL10.GL_BLEND);
	        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320,480,640,960,mBgTexture,0/1024f, 0/1024f, 640/1024f, 960/1024f,1,1,1,1);//背景画像

			
	//文字+選択ボタン表示
	GraphicUtil.drawTexture(gl,320, 623,640,80,mButtonTexture,0/1024f, 0/1024f, 640/1024f, 80/512f,1,1,1,1);
	// Rows sit 90 apart on screen (y 623, 713 and 803). Their normal images start at texture rows
	// 0, 168 and 336.
	GraphicUtil.drawTexture(gl,320, 713,640,80,mButtonTexture,0/1024f, 168/512f, 640/1024f, 80/512f,1,1,1,1);
	GraphicUtil.drawTexture(gl,320, 803,640,80,mButtonTexture,0/1024f, 336/512f, 640/1024f, 80/512f,1,1,1,1);
	
	//選択
	if (startmenuselect==1){
		// The highlight is drawn over the normal row from the image 84 pixels below it, e.g. row
		// 84 for the first button.
		GraphicUtil.drawTexture(gl,320,623,640,80,mButtonTexture,0/1024f, 84/512f, 640/1024f, 80/512f,1,1,1,1);
	}else if(startmenuselect==2){
		GraphicUtil.drawTexture(gl,320,713,640,80,mButtonTexture,0/1024f, 252/512f, 640/1024f, 80/512f,1,1,1,1);
	}else if(startmenuselect==3){
		GraphicUtil.drawTexture(gl,320,803,640,80,mButtonTexture,0/1024f, 420/512f, 640/1024f, 80/512f,1,1,1,1);
	}	
	

		//コピーライト
		GraphicUtil.drawTexture(gl,320,910,340,36 ,mCopyrightTexture,0/1024f, 0/512f, 680/1024f, 288/512f,1,1,1,1);
				
		gl.glDisable(GL10.GL_BLEND);
		}
    
    public void onDrawFrame(GL10 gl) {
        // Viewを設定
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,Global.mHeight);

        // Projectionを設定
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        //描画処理
        renderMain(gl);
        
        // Set after renderMain has drawn, so a value of 1 means a whole frame has been drawn.
        loaded=1;
        Global.loading=0;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        int w = 0;
        int h = 0;
        // Largest 2:3 size found by stepping 2 and 3, e.g. 1000x1000 gives
        // 666x999 and offsetY 0.
        for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3)
        {
        }
        // Results go to Global, where onDrawFrame reads them back.
        Global.mWidth = w;
        Global.mHeight = h;
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;

        Global.gl = gl;
        
        loadTextures(gl);
    }
    
	private void loadTextures(GL10 gl) {
		Resources res = mContext.getResources();
    	
    	// Names are 0 on the first call, and glDeleteTextures ignores 0.
    	gl.glDeleteTextures(3, new int[]{mBgTexture, mButtonTexture, mCopyrightTexture}, 0);
    	mBgTexture = GraphicUtil.loadTexture(gl,res,R.drawable.title_bg);
    	mButtonTexture = GraphicUtil.loadTexture(gl,res,R.drawable.title_btn);
    	mCopyrightTexture = GraphicUtil.loadTexture(gl,res,R.drawable.copyright);
    	
	}

	/**
	 * IDs other than 1, 2 or 3 leave the current selection as it is, so once set it can't return
	 * to 0 from here.
	 */
	public void touched(int ID){
		if(ID==1){
			startmenuselect=1;
		}else if (ID==2){
			startmenuselect=2;			
		}else if (ID==3){
			startmenuselect=3;			
		}		
	}
	
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Textures are loaded later, in onSurfaceChanged.
        gl.glShadeModel(GL10.GL_FLAT);
    
}
    public void onDestroy(){

    }
}
