package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage21R implements GLSurfaceView.Renderer {

	/**
	 * Context used for the XML reads and for loading texture resources.
	 */
	private Context Stage21;
	
	private int mBgTexture;
    private int mainTexture;
    private int mainTexture2;
	private int itembgTexture;
	private int mCopyrightTexture;
	private int itemALLTexture;
    /**
     * Atlas sizes in pixels for converting rectangles to texture coordinates, for example
     * 240f/1024 = 0.234375.
     */
    private float textureX =1024f;
    private float textureY =512f;
    private float textureY2 =1024f;
    public int loaded = 0;
    public int opendoor = 0;
    public int selectitem = 0;
    public int item4= 1;
    public int item6= 1;
    public int item8= 1;
    public int item9= 1;
    public int item10= 0;
    
    /**
     * Horizontal centre of the door, starting at 320, the middle of the 640-wide scene.
     */
    public float doorposition=640/2;

    /**
     * x positions of the two trees, 100 and 540, which are each 220 units from the centre.
     */
    public float tree_pos_left = 100;
    public float tree_pos_right = 540;
    
	/**
	 * Draws in order, with later images covering earlier ones.
	 */
	public void renderMain(GL10 gl) {
		
        // Item values are reread every frame, so their field defaults only matter before the first
        // frame.
        selectitem = com.cyranor.framework.XMLManager.read_xml("item","selectitem",Stage21);
        item4 = com.cyranor.framework.XMLManager.read_xml("item","item4",Stage21);
        item6 = com.cyranor.framework.XMLManager.read_xml("item","item6",Stage21);
        item8 = com.cyranor.framework.XMLManager.read_xml("item","item8",Stage21);
        item9 = com.cyranor.framework.XMLManager.read_xml("item","item9",Stage21);
        item10 = com.cyranor.framework.XMLManager.read_xml("item","item10",Stage21);

        
        gl.glEnable(GL10.GL_BLEND);
        // Textures are blended as premultiplied alpha for the scene layer.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

//      部屋全体の背景
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,0.62890625f, 0.0f,0.15625f,0.41015625f,1,1, 1, 1);
        // The door is drawn before the room image, so it shows only through transparent parts of
        // the room.
        GraphicUtil.drawTexture(gl, doorposition, 427, 140, 280, mainTexture,0f/textureX, 0f/textureY,140f/textureX,280f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,0.0f, 0.0f,0.625f,0.703125f,1,1, 1, 1);

//      右端、左端の木
        GraphicUtil.drawTexture(gl, tree_pos_left, 454, 240, 280, mainTexture,144f/textureX, 0f/textureY,240f/textureX,280f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 320, 200, 80, 200, mainTexture,388f/textureX, 0f/textureY,80f/textureX,200f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 320, 428, 540, 40, mainTexture,472f/textureX,0f/textureY,540f/textureX, 40f/textureY,1,1, 1, 1);
        
      // Uses the same texture region as the left tree, drawn with drawTexture_REF at the
      // right-hand position.
      GraphicUtil.drawTexture_REF(gl, tree_pos_right, 454, 240, 280, mainTexture,144f/textureX, 0f/textureY,240f/textureX,280f/textureY,1,1, 1, 1);
      
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        //アイテムの背景の描画
        GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture,0.0f, 0.0f,0.625f,0.234375f,1,1, 1, 1);        
        
        //アイテムの描画
        //selectitem：どのアイテムを選択中か
        //item4,item6,item8,item10：アイテムが出現しているか、取得済みか
        GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(8,item8,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(10,item10,selectitem,itemALLTexture,gl);
       
      //著作権表記
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,0.0f, 0.0f,425f/640f,0.5625f,1,1, 1, 1);
     
        gl.glDisable(GL10.GL_BLEND);
	}

    public Stage21R(Context Stage_Context) {
    	Stage21 = Stage_Context;
    }
   
	@Override
    public void onDrawFrame(GL10 gl) {
        /* レンダリングの開始 */
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        /* レンダリングするエリアの場所と大きさを設定 */
        /* どのエリアを全体(640×960)とするかを設定 */
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // y grows downward from 0 at the top to 960 at the bottom.
        gl.glOrthof(0 , 640, 960, 0, 0.5f, -0.5f);
        
        /* 移動、回転、拡大縮小の変換行列の初期化 */
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // 背景をクリア 
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
        
        // Global.loading is cleared once a frame has been drawn.
        loaded = 1;
        Global.loading = 0;
    }

    /**
     * サーフェスの生成などが行われた時に呼ばれる
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        /* デバイスからとってきた画面の幅と高さから
         * OpenGLを表示する幅と高さのアスペクト比(2:3)で領域を計算する */
        int mW = 0, mH = 0;
        // Finds the largest 2:3 rectangle that fits the surface, as in Stage20R; for 720x1280 it
        // gives 720x1080.
        for(; mW + 2 <= w && mH + 3 <= h; mW += 2, mH += 3) {}

        Global.mWidth = mW;
        Global.mHeight = mH;

        /* 高さ、幅からオフセットを計算して場所をセンタリング */
        Global.mOffsetX = (w - mW) / 2;
        Global.mOffsetY = (h - mH) / 2;
        
        Global.gl = gl;

        /* テクスチャのロード */
        loadTextures(gl);
    }
    
    private void loadTextures(GL10 gl) {
        Resources r = Stage21.getResources();
        // The old names are deleted before reloading; mainTexture2 is never loaded in this class,
        // so it stays 0.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage21);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);    	
    }

    
}
