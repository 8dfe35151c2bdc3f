package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MoreinfoR implements GLSurfaceView.Renderer{
	
	private int MoreInfoTexture;
	private int MoreInfoTexture2;
	private int mCopyrightTexture;
	public static int ClearStage;
	
	/**
	 * Set from outside this class; only the value 1 counts as pressed.
	 */
	public int delete_btn=0;//消すってボタンが押されたかどうか		
	public int website_btn=0;//ウェブサイトってボタンが押されたかどうか		
	public int done_btn=0;//終わるってボタンが押されたかどうか	
	
	private float textureX=1024;
	private float textureY=1024;
	
	private Context moreinfo;
	
		
	public MoreinfoR(Context con){
		moreinfo= con;	
	}

    public void renderMain(GL10 gl) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        
		GraphicUtil.drawTexture(gl,320,480,640,960,MoreInfoTexture,0/textureX,0/textureY,640/textureX,960/textureY,1,1,1,1);//背景画像

			
	// The pressed and normal delete images come from different places in more_info_2: the pressed
	// one at (0,118), the normal one at (458,0).
	if (delete_btn==1){
		//消すってやつ
		GraphicUtil.drawTexture(gl,320,620 ,400,80 ,MoreInfoTexture2,0/textureX, 118/textureY,400/textureX, 80/textureY ,1,1,1,1);
	}else{
		GraphicUtil.drawTexture(gl,320,620 ,400,80 ,MoreInfoTexture2,458/textureX, 0/textureY,400/textureX, 80/textureY,1,1,1,1);
	}
		
	// In the texture the website images sit at rows 202 and 286, and the done images at rows 370
	// and 454, each pair 84 pixels apart.
	if (website_btn==1){
		//ウェブサイトってやつ
		GraphicUtil.drawTexture(gl,320,710 ,640,80 ,MoreInfoTexture2,0/textureX, 286/textureY,640/textureX, 80/textureY,1,1,1,1);
	}else{
		GraphicUtil.drawTexture(gl,320,710 ,640,80 ,MoreInfoTexture2,0/textureX, 202/textureY,640/textureX, 80/textureY,1,1,1,1);
	}

	if (done_btn==1){
		//おわるってやつ
		GraphicUtil.drawTexture(gl,320,800 ,640,80 ,MoreInfoTexture2,0/textureX, 454/textureY,640/textureX, 80/textureY,1,1,1,1);
	}else{
		GraphicUtil.drawTexture(gl,320,800 ,640,80 ,MoreInfoTexture2,0/textureX, 370/textureY,640/textureX, 80/textureY,1,1,1,1);
	}
	
		//紙関係
		GraphicUtil.drawTexture(gl,118,495,114,114,MoreInfoTexture2,0/textureX, 0/textureY, 114/textureX, 114/textureY,1,1,1,1);
		// Icons sit at x 118, 253, 387 and 522; the last is 100x100 and the others 114x114.
		GraphicUtil.drawTexture(gl,253,495,114,114,MoreInfoTexture2,118/textureX, 0/textureY, 114/textureX, 114/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,387,495,114,114,MoreInfoTexture2,236/textureX, 0/textureY, 114/textureX, 114/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,522,495,100,100,MoreInfoTexture2,354/textureX, 0/textureY, 100/textureX, 100/textureY,1,1,1,1);
		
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

        // Cleared after every frame, not only the first.
        Global.loading=0;
  
        
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        int w = 0;
        int h = 0;
        // This finds the largest 2:3 size that fits. For a 1080x1920 surface it stops at
        // 1080x1620, so offsetX is 0 and offsetY is 150.
        for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3)
        {
        }
        Global.mWidth = w;
        Global.mHeight = h;
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;

        // Shares the GL object through Global.
        Global.gl = gl;

        loadTextures(gl);

    }

	private void loadTextures(GL10 gl) {
		Resources res = moreinfo.getResources();
    	
  	// Drops the old names first so a surface change doesn't keep both sets; on the first call they
  	// are 0.
  	gl.glDeleteTextures(3, new int[]{MoreInfoTexture, MoreInfoTexture2, mCopyrightTexture}, 0);
  	MoreInfoTexture = GraphicUtil.loadTexture(gl,res,R.drawable.more_info_1);
  	MoreInfoTexture2 = GraphicUtil.loadTexture(gl,res,R.drawable.more_info_2);
  	mCopyrightTexture = GraphicUtil.loadTexture(gl,res,R.drawable.copyright);

	}
	
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Only the shading model is set here; textures wait for onSurfaceChanged.
        gl.glShadeModel(GL10.GL_FLAT);
    }

	


}
