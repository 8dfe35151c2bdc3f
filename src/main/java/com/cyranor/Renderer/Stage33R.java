/*
 * Draws a second puzzle stage as a GLSurfaceView renderer: a wall with a door, a pair of buttons
 * placed symmetrically about the screen center with beams, a further piece of artwork, and the
 * item bar. Each beam appears when its sw_state entry is 1 or when opendoor is 1, so opening the
 * door lights both beams. The viewport fitting, projection, texture reloading and per-frame item
 * reads follow the same pattern as the other stage renderer, with no timing or animation.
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

public class Stage33R implements GLSurfaceView.Renderer
{
	//自身のContext
	private Context appContext;
	
	/**
	 * Its main atlas is 1024 wide and 512 tall, so vertical texture coordinates are divided by
	 * 512.
	 */
	private float textureX = 1024f, textureY = 512f;
	
	public int loaded =0;
	public int opendoor =0;
	public int  selectitem = 0,  item4 = 1, item6 = 1,item9 = 1,item11 = 1,item12 = 1;


	private int mBgTexture;
	private int mainTexture;
	private int mCopyrightTexture;

	
	//チェック
	public int[] sw_state = {0,0};
	//アイテム描画用画像
	private int itembgTexture;
	private int itemALLTexture;

	
	public Stage33R(Context context)
	{
		appContext = context;
	}

	public void renderMain(GL10 gl)
	{
		// Read again on every frame, so item changes made elsewhere show without notification.
		selectitem	=	XMLManager.read_xml("item",	"selectitem",	appContext);
		item4=XMLManager.read_xml("item",	"item4",	appContext);
		item6=XMLManager.read_xml("item",	"item6",	appContext);
		item9=XMLManager.read_xml("item",	"item9",	appContext);
		item11=XMLManager.read_xml("item",	"item11",	appContext);
		item12=XMLManager.read_xml("item",	"item12",	appContext);

		gl.glEnable(GL10.GL_BLEND);
		// Stage art is blended as alpha-premultiplied, and the straight-alpha function is set
		// later for the bottom bar.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//ステージBG
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644f/1024f, 0f/1024f, 160f/1024f, 420f/1024f, 1f,1f,1f,1f);
		// The closed door is drawn before the full background so only the background's transparent
		// door opening shows it; the right button copy uses x 486, which is 640 minus 154, placing
		// it symmetrically to the left one.
		if(opendoor==0){
			//ドア
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f/textureX, 0f/textureY, 140f/textureX, 280f/textureY, 1f,1f,1f,1f);
		}
		
		
		//ステージBG
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,  0f/1024f, 0f/1024f, 640f/1024f, 720f/1024f, 1f,1f,1f,1f);
		
		//ボタン
		GraphicUtil.drawTexture(gl, 154, 320, 180, 320, mainTexture, 228f/textureX, 0f/textureY, 180f/textureX, 320f/textureY, 1f,1f,1f,1f);
		//ビーム
		if(sw_state[0]==1||opendoor==1)
			GraphicUtil.drawTexture(gl, 154, 320, 180, 320, mainTexture, 412f/textureX, 0f/textureY, 180f/textureX, 320f/textureY, 1f,1f,1f,1f);
		
		//RG
		GraphicUtil.drawTexture(gl, 514, 610, 220, 220, mainTexture, 596f/textureX, 0f/textureY, 220f/textureX, 220f/textureY, 1f,1f,1f,1f);
		
		//ボタン REF
		GraphicUtil.drawTexture_REF(gl, 486, 320, 180, 320, mainTexture, 228f/textureX, 0f/textureY, 180f/textureX, 320f/textureY, 1f,1f,1f,1f);
		//ビームREF
		if(sw_state[1]==1||opendoor==1)
			GraphicUtil.drawTexture_REF(gl, 486, 320, 180, 320, mainTexture, 412f/textureX, 0f/textureY, 180f/textureX, 320f/textureY, 1f,1f,1f,1f);
		
		//開いたドア
		if(opendoor==1){
			//ドア
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f/textureX, 0f/textureY, 80f/textureX, 320f/textureY, 1f,1f,1f,1f);
		}
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//下部用BG
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f/1024f,0f/1024f,640f/1024f, 240f/1024f, 1f,1f,1f,1f);
		
		//アイテム描画
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		// The helper receives the item number, its ownership flag and the selection, and decides
		// how each icon looks.
		GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		
		
		//コピーライト
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f/1024f, 0f/512f, 680f/1024f, 288f/512f, 1f,1f,1f,1f);
		


		gl.glDisable(GL10.GL_BLEND);

	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Fixes a 640x960 virtual space with y pointing downward over the 2:3 viewport.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW); 
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		int i = 0, gl_w = 0, gl_h = 0;
		// Keeps the largest even width whose 3/2 height fits, for example a 1080x1200 surface
		// gives 800x1200 centered with a 140 pixel side margin.
		while( i + 2 <= w && i * 3 / 2 + 3 <= h)
		{
			i += 2;
		}
		gl_w = 	i;
		gl_h = i * 3 / 2; 
		Global.mWidth = gl_w;
		Global.mHeight = gl_h;
		Global.mOffsetX = (w - gl_w)/2;
		Global.mOffsetY = (h - gl_h)/2;

		//gl変数をグローバルへ
		Global.gl = gl;
		loadTextures(gl);;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{

		gl.glShadeModel(GL10.GL_FLAT);
	}
	private void loadTextures(GL10 gl)
	{
		Resources r = appContext.getResources();
		// Frees the names from an earlier load first, and the zero names on the first call are
		// ignored by GL.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage33);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

	}

}
