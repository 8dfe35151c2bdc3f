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
import javax.microedition.khronos.opengles.GL11;

public class Stage26R implements GLSurfaceView.Renderer{
	
	/**
	 * Context passed to XMLManager for item state and used to fetch drawable resources.
	 */
	private Context Stage26;

	/**
	 * Texture names stay 0 until loadTextures runs on the first surface change.
	 */
	private int mBgTexture;
	private int mCopyrightTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	/**
	 * Atlas size used to turn mainTexture pixel offsets into 0..1 coordinates, e.g. 228 / 1024 ≈
	 * 0.2227.
	 */
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;
	/**
	 * Becomes 1 once the first frame has been drawn.
	 */
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	/**
	 * Start at 1 but are overwritten from XMLManager at the top of every frame.
	 */
	public int item4=1,item6=1,item9 = 1,item10 = 1;
	/**
	 * Per-laser fade step: the first overlay's alpha is 1-0.25*s and the second's is 1-0.25*(s-4),
	 * so s=0 gives 1 and 2 while s=4 gives 0 and 1.
	 */
	public int[] yogorestate = {0,0};
	public int[] yogorehover= {0,0};
	/**
	 * 1 while a switch shows its pressed image; renderMain counts it back to 0 through
	 * sw_frame_cnt.
	 */
	public int[] sw_state = {0,0};
	/**
	 * Index 0..5 picking which marker in each group of six is tinted green; any other value tints
	 * none.
	 */
	public int[] sw_cnt = {0,0};
	public int[] sw_frame_cnt = {0,0};
	public float[] green_rgb = {0.3f,0.8f,0.0f};
	
    public Stage26R(Context context) {
    	Stage26 = context;
    }

    public void renderMain(GL10 gl) {
    	
		// Read every frame, so item changes made elsewhere show on the next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage26);
		item4 = XMLManager.read_xml("item", "item4", Stage26);
		item6 = XMLManager.read_xml("item", "item6", Stage26);
		item9 = XMLManager.read_xml("item", "item9", Stage26);
		item10 = XMLManager.read_xml("item", "item10", Stage26);
		
		// Once a switch is set to 1 its counter climbs each frame; when it passes 10 both reset,
		// so the pressed image lasts about 10 frames.
		if(sw_state[0] == 1){
			sw_frame_cnt[0]++;
			if(sw_frame_cnt[0]>10){
				sw_frame_cnt[0] = 0;
				sw_state[0] = 0;
			}
		}
		if(sw_state[1] == 1){
			sw_frame_cnt[1]++;
			if(sw_frame_cnt[1]>10){
				sw_frame_cnt[1] = 0;
				sw_state[1] = 0;
			}
		}
    	
      	gl.glEnable(GL11.GL_BLEND);           // アルファブレンディングON
      	// GL_ONE as the source factor treats texture colours as already multiplied by alpha; it is
      	// switched to GL_SRC_ALPHA before the item bar.
      	gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
      	
      	// Drawn before the full background at 80, so this strip and the closed door only show
      	// where that background is transparent.
      	GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
      			644 / 1024f, 0 / 1024f, 160 / 1024f, 420 / 1024f,
      			1, 1, 1, 1);
      	
      	//ドア開け前
      	if(opendoor==0){
      		GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture,
	      			0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY,
	      			1, 1, 1, 1);  
      	}
      	
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,
      			0 / 1024f, 0 / 1024f, 640 / 1024f, 720 / 1024f,
      			1, 1, 1, 1);
		
		//窓
		GraphicUtil.drawTexture(gl, 320, 260, 640, 480, mainTexture,
      			184 / textureX, 324 / textureY, 640 / textureX, 480 / textureY,
      			1, 1, 1, 1);  
		

		//レーザ
		GraphicUtil.drawTexture(gl, 80, 171, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		// Every marker is 40 units square (12*10/3.0f = 40.0), matching the 40x40 atlas cell at
		// x=228; these twelve base markers sit at fixed positions.
		GraphicUtil.drawTexture(gl, 180, 60, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);    
		GraphicUtil.drawTexture(gl, 250, 133, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 312, 135, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 175, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 308, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 394, 166, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 460, 97, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 502, 202, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 470, 267, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 540, 146, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		GraphicUtil.drawTexture(gl, 570, 220, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			228 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		
		
      	// A second 40x40 cell at atlas x=272 is laid over the same twelve positions; the first six
      	// match the sw_cnt[0] cases and the last six the sw_cnt[1] cases, in order.
      	GraphicUtil.drawTexture(gl, 180, 60, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 460, 97, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 80, 171, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 308, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 570, 220, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 250, 133, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 394, 166, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 502, 202, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 175, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 540, 146, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 470, 267, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
      	GraphicUtil.drawTexture(gl, 312, 135, 12*10/3.0f , 12*10/3.0f , mainTexture,
      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
      			1, 1, 1, 1);   
		
		
		// Redraws the top-layer marker chosen by sw_cnt[0] with the green_rgb tint, e.g. 2 tints
		// the marker at (80,171).
		switch(sw_cnt[0]){
			case 0:
			      	GraphicUtil.drawTexture(gl, 180, 60, 12*10/3.0f , 12*10/3.0f , mainTexture,
			      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
			      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 1:
				GraphicUtil.drawTexture(gl, 460, 97, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 2:
				GraphicUtil.drawTexture(gl, 80, 171, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 3:
				GraphicUtil.drawTexture(gl, 308, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 4:
				GraphicUtil.drawTexture(gl, 570, 220, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 5:
				GraphicUtil.drawTexture(gl, 250, 133, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
		}
		// Same for the second group of six positions, chosen by sw_cnt[1].
		switch(sw_cnt[1]){
			case 0:
				GraphicUtil.drawTexture(gl, 394, 166, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 1:
				GraphicUtil.drawTexture(gl, 502, 202, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 2:
				GraphicUtil.drawTexture(gl, 175, 242, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 3:
				GraphicUtil.drawTexture(gl, 540, 146, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 4:
				GraphicUtil.drawTexture(gl, 470, 267, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
			case 5:
				GraphicUtil.drawTexture(gl, 312, 135, 12*10/3.0f , 12*10/3.0f , mainTexture,
		      			272 / textureX, 0/ textureY, 40 / textureX, 40 / textureY,
		      			green_rgb[0], green_rgb[1], green_rgb[2], 1);
				break;
		}
		
		//スイッチ
		if(sw_state[0] == 0){
			// Unpressed switch uses atlas cell (828,324); the pressed one in the else branch uses
			// (0,808), same 180x140 size.
			GraphicUtil.drawTexture(gl, 180, 650, 180 , 140, mainTexture,
	      			828 / textureX,  324/ textureY, 180 / textureX, 140 / textureY,
	      			1, 1, 1, 1);  
		}else{
			GraphicUtil.drawTexture(gl, 180, 650, 180 , 140, mainTexture,
	      			0 / textureX,  808/ textureY, 180 / textureX, 140 / textureY,
	      			1, 1, 1, 1);  
		}
		if(sw_state[1] == 0){
			GraphicUtil.drawTexture(gl, 460, 650, 180 , 140, mainTexture,
	      			828 / textureX,  324/ textureY, 180 / textureX, 140 / textureY,
	      			1, 1, 1, 1);  
		}else{
			GraphicUtil.drawTexture(gl, 460, 650, 180 , 140, mainTexture,
	      			0 / textureX,  808/ textureY, 180 / textureX, 140 / textureY,
	      			1, 1, 1, 1);  
		}
		
		//レーザー点灯
		GraphicUtil.drawTexture_alpha(gl, 90, 420, 180 , 200, mainTexture,
      			316 / textureX,  0/ textureY, 180 / textureX, 200 / textureY,
      			1-0.25f*yogorestate[0]);   
		// Second image over the same spot; its alpha is the first one's plus 1, so the two fade in
		// sequence as yogorestate[0] rises.
		GraphicUtil.drawTexture_alpha(gl, 90, 420, 180 , 200, mainTexture,
      			500 / textureX,  0/ textureY, 180 / textureX, 200 / textureY,
      			1-0.25f*(yogorestate[0]-4));   
		
		GraphicUtil.drawTexture_alpha(gl, 550, 450, 180 , 140, mainTexture,
      			684 / textureX,  0/ textureY, 180 / textureX, 140 / textureY,
      			1-0.25f*yogorestate[1]);     
		// Same atlas region as the line above but with alpha shifted by one, doubling the overlay
		// at the early steps.
		GraphicUtil.drawTexture_alpha(gl, 550, 450, 180 , 140, mainTexture,
      			684 / textureX,  0/ textureY, 180 / textureX, 140 / textureY,
      			1-0.25f*(yogorestate[1]-4));     
		
		//ドア開け後
		if(opendoor==1){
			// Drawn after the lasers so the open door covers them.
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture,
		      			144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY,
		      			1, 1, 1, 1);         						
		}
		
		//半透明
    	gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      	
      	//バックパック背景
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture,
				0 / 1024f, 0 / 1024f, 640 / 1024f, 240 / 1024f,
      			1, 1, 1, 1); 
		
		//アイテム(右→左)
		GraphicUtil.item_display( 6, item6 ,selectitem, itemALLTexture, gl);
		// Item 8 is always passed 2 rather than a value read from XMLManager.
		GraphicUtil.item_display( 8, 2 ,selectitem, itemALLTexture, gl);
		GraphicUtil.item_display( 9, item9 ,selectitem, itemALLTexture, gl);
		GraphicUtil.item_display( 4, item4 ,selectitem, itemALLTexture, gl);
		GraphicUtil.item_display( 10, item10 ,selectitem, itemALLTexture, gl);
		
		/* Copyright */
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,
        		0 / 1024f, 0 / 1024f, 340 / 512f, 288 / 512f,
                1, 1, 1, 1);
              	
      	// Blending is turned off at the end; the next renderMain turns it back on.
      	gl.glDisable(GL11.GL_BLEND);
      	
    }
    

    public void onDrawFrame(GL10 gl) {

    	// Uses the letterboxed rectangle that onSurfaceChanged stored in Global.
    	gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        /*
         * ワールド座標系をセットする
         */
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom is 960, so y grows downward to match the coordinates in renderMain.
        gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);

        /* モデルビュー行列をセットする */
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        /* バッファをクリアする */
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        
        renderMain(gl);
        
        // Both flags are set after the first full draw, marking the screen as loaded.
        loaded = 1;
    	Global.loading = 0;
    }

    /**
     * Grows a 2:3 rectangle in steps of 2x3 until either side would overflow, then centres it;
     * e.g. 1080x1920 gives 1080x1620 with a y offset of 150. A zero-sized surface leaves a 0x0
     * viewport.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	int mWidth = 0;
    	int mHeight = 0;
    	for(;mWidth + 2 <= width && mHeight + 3 <= height;)
        {
        	mWidth+=2;
        	mHeight+=3;
        }
    	int mOffsetX = (width - mWidth)/2;
    	int mOffsetY = (height - mHeight)/2;
    	
    	Global.mWidth = mWidth;
    	Global.mHeight = mHeight;
    	Global.mOffsetX = mOffsetX;
    	Global.mOffsetY = mOffsetY;
    	Global.gl = gl;
    	
		// Textures are reloaded on every surface change, since it can come with a new GL context.
		loadTextures(gl);
    }

    /**
     * テクスチャのロード
     * @param gl
     */
    private void loadTextures(GL10 gl) {
        // テクスチャの読み込み

        final Resources rs = Stage26.getResources();
        
        // Frees the previous names so repeated surface changes don't pile up textures; on the
        // first call all are 0, which OpenGL ignores.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, rs, R.drawable.stagebg3);
        mainTexture = GraphicUtil.loadTexture(gl, rs, R.drawable.stage26);

        itembgTexture = GraphicUtil.loadTexture(gl, rs, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, rs, R.drawable.item1);
        
		mCopyrightTexture = GraphicUtil.loadTexture(gl, rs, R.drawable.copyright);

    }

    /**
     * Sets only smooth shading; textures and viewport are handled in onSurfaceChanged.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	//スムーズシェーディング
        gl.glShadeModel(GL10.GL_SMOOTH);
    }

}
