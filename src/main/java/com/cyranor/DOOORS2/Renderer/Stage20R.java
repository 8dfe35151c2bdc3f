package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_hanabi;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage20R implements GLSurfaceView.Renderer {

	/**
	 * Context used both for the XML item reads and for loading texture resources, set once in the
	 * constructor.
	 */
	private Context Stage20;

	/**
	 * GL texture names from GraphicUtil.loadTexture; they are zero until the first
	 * onSurfaceChanged and are replaced each time the surface changes.
	 */
	private int mBgTexture;
    private int mainTexture;
    private int mainTexture2;
	private int itembgTexture;
	private int mCopyrightTexture;
	private int itemALLTexture;
    /**
     * Atlas sizes in pixels, used to turn pixel rectangles into 0..1 texture coordinates: for
     * example 140f/textureX = 140/1024 = 0.13671875; textureY2 is the height used for
     * mainTexture2.
     */
    private float textureX =1024f;
    private float textureY =512f;
    private float textureY2 =1024f;
    /**
     * Set to 1 once a frame has been drawn.
     */
    public int loaded = 0;
    public int opendoor = 0;
    /**
     * These item values are overwritten from XML at the start of every renderMain, so their
     * initial values only matter before the first frame.
     */
    public int selectitem = 0;
    public int item4= 1;
    public int item6= 1;
    public int item8= 1;
    public int item9= 1;
    public int item10= 0;

    /**
     * 0 = resting at the upper view, 1 = scrolling down, 2 = resting at the lower view, 3 =
     * scrolling up; renderMain itself only makes the changes 1→2 and 3→0.
     */
    public int stage_state=0;
    public float base_position = 0;
    //ドア１のパターン
    public int left_open_state = 0;
    
    //ドア２のパターン
    public int right_open_state = 0;
    //内部の演出
    public int yogorestate = 0;
    public int yogorehover = 0;
    //スイッチの配置テクスチャ座標
    private static float[] sw_tex_posX = {228f,304f,380f};
	public int[] sw_state = new int[6];
    //スイッチのテクスチャ番号（sw_tex_posXの添字）
	public int[] sw_cnt = new int[6];
	/**
	 * Highlight opacity per switch; renderMain lowers it by 0.05 per frame, so a value of 1 fades
	 * out in about 20 frames.
	 */
	public float[] sw_alpha = {0,0,0,0,0,0};
	

	Random rand = Global.rand;
	/**
	 * Counts the particles spawned during downward scrolls; it is capped at 500 and never reset in
	 * this class.
	 */
	public int warterin_count = 0;
	
    private  ParticleSystem_hanabi mParticleSystem;
    private int mParticleTexture;
    
	/**
	 * The state updates run before any drawing, so a frame always shows the new scroll offset and
	 * fade values; later draws cover earlier ones.
	 */
	public void renderMain(GL10 gl) {
		
        // Reading these every frame means item changes stored elsewhere show up on the next frame.
        selectitem = com.cyranor.framework.XMLManager.read_xml("item","selectitem",Stage20);
        item4 = com.cyranor.framework.XMLManager.read_xml("item","item4",Stage20);
        item6 = com.cyranor.framework.XMLManager.read_xml("item","item6",Stage20);
        item8 = com.cyranor.framework.XMLManager.read_xml("item","item8",Stage20);
        item9 = com.cyranor.framework.XMLManager.read_xml("item","item9",Stage20);
        item10 = com.cyranor.framework.XMLManager.read_xml("item","item10",Stage20);

        // シーン変更
        if( stage_state==1 && base_position>-720){
        	// Moves 20 units per frame, so a full 720-unit scroll takes 36 frames; the clamp below
        	// keeps an overshoot from passing -720.
        	base_position=base_position-20;

            if( base_position<=-720 ){
            	base_position=-720;
            	stage_state=2;
            }
        }

        // シーン変更
        if( stage_state==3 && base_position<0){
        	// The same 20-unit step in the opposite direction, clamped at 0, after which the scene
        	// is at rest again.
        	base_position=base_position+20;

            if( base_position >=0 ){
            	base_position = 0;
            	stage_state=0;
            }
        }

        // スイッチ点灯のフェードアウト
        for(int i=0;i<6;i++){
        // Only positive values are reduced, and a negative result is clamped to 0 so the alpha
        // never goes below zero.
        if( sw_alpha[i]>0){
        	sw_alpha[i] -=0.05;
        	if(sw_alpha[i]<0)
        		sw_alpha[i]=0;
        	}
        }
        
        
        
        
        gl.glEnable(GL10.GL_BLEND);
        // A source factor of GL_ONE treats the texture colours as already multiplied by their
        // alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

//      部屋全体の背景
        GraphicUtil.drawTexture(gl, 320, 360+base_position, 160, 420, mBgTexture,0.62890625f, 0.0f,0.15625f,0.41015625f,1,1, 1, 1);
        // The closed door is drawn before the room image, so it shows only where the room image is
        // transparent.
        if(opendoor==0){
          GraphicUtil.drawTexture(gl, 320, 427+base_position, 140, 280, mainTexture,0f/textureX, 0f/textureY,140f/textureX,280f/textureY,1,1, 1, 1);
        }
        
        // 部屋の全体
        GraphicUtil.drawTexture(gl, 320, 360+base_position, 640, 720, mBgTexture,0.0f, 0.0f,0.625f,0.703125f,1,1, 1, 1);

        
        // スイッチ類の描画        
        GraphicUtil.drawTexture(gl, 48, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[0]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 120, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[1]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 192, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[2]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 448, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[3]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 520, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[4]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);
        GraphicUtil.drawTexture(gl, 612, 414+base_position, 72, 260, mainTexture,sw_tex_posX[sw_cnt[5]]/textureX, 0f/textureY,72f/textureX,260f/textureY,1,1, 1, 1);

        // The highlight covers only the top 100 pixels of each 260-pixel switch, at the same x
        // positions as the switches.
        GraphicUtil.drawTexture_alpha(gl, 48, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[0]);
        GraphicUtil.drawTexture_alpha(gl, 120, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[1]);
        GraphicUtil.drawTexture_alpha(gl, 192, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[2]);
        GraphicUtil.drawTexture_alpha(gl, 448, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[3]);
        GraphicUtil.drawTexture_alpha(gl, 520, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[4]);
        GraphicUtil.drawTexture_alpha(gl, 612, 414+base_position, 72, 100, mainTexture,456f/textureX, 0f/textureY,72f/textureX,100f/textureY,sw_alpha[5]);

        // The open door is drawn after the room image, so it appears on top of it.
        if(opendoor==1){
          GraphicUtil.drawTexture(gl, 228, 437+base_position, 80, 320, mainTexture,144f/textureX, 0f/textureY,80f/textureX,320f/textureY,1,1, 1, 1);
        }
//      床
        GraphicUtil.drawTexture(gl, 320, 640+base_position, 640, 120, mainTexture,0f/textureX,324f/textureY,640f/textureX, 120f/textureY,1,1, 1, 1);
        // The floor item is drawn only while item10 is still 0.
        if(item10==0)
          GraphicUtil.drawTexture(gl, 590, 670+base_position, 100, 100, mainTexture,644f/textureX,324f/textureY,100f/textureX, 100f/textureY,1,1, 1, 1);

//      RightDoor
        if(right_open_state==0)
          GraphicUtil.drawTexture(gl, 560, 660+base_position, 160, 100, mainTexture,696f/textureX,0f/textureY,160f/textureX, 100f/textureY,1,1, 1, 1);
        else
          GraphicUtil.drawTexture(gl, 590, 540+base_position, 100, 120, mainTexture,852f/textureX,324f/textureY,100f/textureX, 120f/textureY,1,1, 1, 1);

//      LeftDoor
        if(left_open_state==0)
          GraphicUtil.drawTexture(gl, 80, 660+base_position, 160, 100, mainTexture,532f/textureX,0f/textureY,160f/textureX, 100f/textureY,1,1, 1, 1);
        else
          GraphicUtil.drawTexture(gl, 50, 540+base_position, 100, 120, mainTexture,748f/textureX,324f/textureY,100f/textureX, 120f/textureY,1,1, 1, 1);
        
        //背景
          GraphicUtil.drawTexture(gl, 320, 1080+base_position, 640, 720, mainTexture2,0f/textureX,0f/textureY2,640f/textureX, 720f/textureY2,1,1, 1, 1);
      	// 器の中身（四角)
          GraphicUtil.drawTexture_alpha(gl, 320, 1080+base_position, 320, 100, mainTexture2,644f/textureX,0f/textureY2,320f/textureX, 100f/textureY2,1-yogorestate*0.2f);
          // Spawns one particle per frame, only while scrolling down and while fewer than 500 have
          // been spawned; a 36-frame descent adds about 36.
          if(warterin_count<500)
        	  if( stage_state==1){
        	warterin_count++;
        	// x spans the full 640 width and y is 680 ± 50; tvy lies between 0 and -10, which is
        	// upward because y grows downward in this projection.
        	float tempx =  0 + (rand.nextFloat() * 640);
        	float tempy = 680 + ( (rand.nextFloat()-0.5f) * 100);
        	float tvx = 0;
        	float tvy = -rand.nextFloat() * 10;
        	float size = 10+ rand.nextFloat() * 10;
        	mParticleSystem.add(tempx, tempy,size,tvx,tvy);
        	  }

        // The UI layer uses ordinary alpha blending, with sources that are not premultiplied.
        gl.glEnable(GL10.GL_BLEND);       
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
        
        // update runs before draw, so particles are drawn at their new positions in the same
        // frame.
        mParticleSystem.update();
        
        //粒子は加算合成で描画し、その後通常の合成に戻す
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);    
        // Additive blending makes overlapping particles brighten; the standard function is
        // restored right after the draw.
        mParticleSystem.draw(gl,mParticleTexture);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);    

        
        gl.glDisable(GL10.GL_BLEND);
	}

    /**
     * Only stores the context and builds the particle system; no GL calls are made until the
     * surface exists.
     */
    public Stage20R(Context Stage_Context) {
    	Stage20 = Stage_Context;
    	mParticleSystem = new ParticleSystem_hanabi(20,70); 
    }
    
	@Override
    public void onDrawFrame(GL10 gl) {
        /* レンダリングの開始 */
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        /* レンダリングするエリアの場所と大きさを設定 */
        /* どのエリアを全体(640×960)とするかを設定 */
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom 960 and top 0 make y grow downward, matching the pixel-style coordinates used in
        // renderMain.
        gl.glOrthof(0 , 640, 960, 0, 0.5f, -0.5f);
        
        /* 移動、回転、拡大縮小の変換行列の初期化 */
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // 背景をクリア 
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
        
        // Global.loading is cleared after each drawn frame.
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
        // Grows a 2:3 rectangle in steps of 2x3 until the next step would not fit; for 1080x1920
        // it stops at 1080x1620, which gives offsets of 0 and 150.
        for(; mW + 2 <= w && mH + 3 <= h; mW += 2, mH += 3) {}

        Global.mWidth = mW;
        Global.mHeight = mH;

        /* 高さ、幅からオフセットを計算して場所をセンタリング */
        Global.mOffsetX = (w - mW) / 2;
        Global.mOffsetY = (h - mH) / 2;
        
        // The GL handle is kept in Global for use outside the renderer.
        Global.gl = gl;

        /* テクスチャのロード */
        loadTextures(gl);
    }
    
    private void loadTextures(GL10 gl) {
        Resources r = Stage20.getResources();
        // Deletes the previous names before reloading, so a surface change does not leave old
        // textures behind; GL ignores the zero names passed on the first call.
        gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg2);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage20_1);
        mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage20_2);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
        mParticleTexture = GraphicUtil.loadTexture(gl,r,R.drawable.particle);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only the shading model is set here; textures are loaded in onSurfaceChanged.
        gl.glShadeModel(GL10.GL_FLAT);    	
    }

    
}
