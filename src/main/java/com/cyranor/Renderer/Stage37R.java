/*
 * Draws one puzzle room with OpenGL ES 1.x on a 640x960 orthographic canvas: background, door,
 * four dials, a lock indicator, a light overlay and the item bar. onSurfaceChanged fits a 2:3
 * viewport into the surface, stores it in Global and reloads the seven textures. onDrawFrame then
 * applies that viewport and projection every frame before calling renderMain. renderMain refreshes
 * item state from XML, advances the light fade, checks the dial combination and draws the layers
 * back to front under two blend modes. The door, light, stage and dial fields are only read here,
 * never assigned.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage37R implements GLSurfaceView.Renderer{
	/**
	 * Texture names from GraphicUtil.loadTexture; all stay zero until the first loadTextures call.
	 */
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private Context Stage37;
	private FPSClass fps;

    private float textureX = 1024.0f;
    private float textureY = 1024.0f;
    /**
     * Becomes 1 once a frame has been drawn.
     */
    public int loaded=0;
    public int opendoor=0;
    public int selectitem=0;

    /**
     * Defaults only; renderMain overwrites every item field from XML before it draws.
     */
    public int item4=1;
    public int item6=1;
    public int item9=1;
    public int item11=1;
    public int item12=1;
    public int set_item=0;

    /**
     * One atlas index per dial, in the order (120,280), (120,440), (520,280), (520,440); each must
     * stay in 0..7 because the position tables hold eight entries.
     */
    public int[]sw_cnt ={0,0,0,0};
    /**
     * Top-left pixel of each dial face: index 0 maps to (816,0), and 1..7 step 144 px along row
     * 324, e.g. index 4 gives (432,324).
     */
    public float[]sw_pos_X = {816,0,144,288,432,576,720,864};
    public float[]sw_pos_Y = {0,324,324,324,324,324,324,324};

    /**
     * Starts below zero, so with +0.002 per frame it stays at or below 0 for about 100 frames and
     * passes 1.0 after about 600; nothing here resets it when the light goes off.
     */
    public float sw_alpha =-0.2f;
    public int light_state =0;
    public int stage_state =0;
    /**
     * 1 while the dials show the matching combination.
     */
    public int lock_state =0;


    public Stage37R(Context context){
    	this.Stage37 = context;
    	fps=new FPSClass(10);
    }
 
    public void renderMain(GL10 gl){
		// Item state is read before drawing so this frame's item bar reflects the latest stored
		// values.
		selectitem = XMLManager.read_xml("item","selectitem",Stage37);
		item4  = XMLManager.read_xml("item", "item4",Stage37);
		item6  = XMLManager.read_xml("item", "item6",Stage37);
		item9  = XMLManager.read_xml("item", "item9", Stage37);
		item11 = XMLManager.read_xml("item", "item11", Stage37);
		item12 = XMLManager.read_xml("item", "item12", Stage37);
    	fps.calcFPS();

    	// The fade only advances while the light is on and stops at the first value not below 1.0.
    	if (light_state==1) {
    		if (sw_alpha < 1.0f) sw_alpha += 0.002f;
    	}

    	// The combination is 4,5,7,2; the sound plays only on the 0-to-1 transition, and any dial
    	// change drops lock_state back to 0, so entering the code again replays it.
    	if (sw_cnt[0]==4
    			&&sw_cnt[1]==5
    			&&sw_cnt[2]==7
    			&&sw_cnt[3]==2
    			) {
    		if(lock_state==0){
	    		lock_state=1;
	    		Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
    		}
    	}else if(lock_state==1){
    		lock_state=0;
    	}
    	
    	gl.glEnable(GL10.GL_BLEND);
        // Source colour is added unscaled by its alpha, which suits the opaque layers and the
        // light texture.
        gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);//ライトテクスチャ用ブレンド

    	//背景
        GraphicUtil.drawTexture(gl,320f,360f, 320f/2, 840f/2, mBgTexture, 644.0f/textureX, 0.0f/textureY, 160.0f/textureX, 420.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        //ドア開放チェック
        if(opendoor==0)GraphicUtil.drawTexture(gl,320f,427f, 140f, 280f, mainTexture, 0.0f/textureX, 0.0f/textureY, 140.0f/textureX, 280.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        GraphicUtil.drawTexture(gl,320f,360f, 640f, 720f, mBgTexture, 0.0f/textureX, 0.0f/textureY, 640.0f/textureX, 720.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        
        GraphicUtil.drawTexture(gl,320f,640f, 440f, 320f/2, mainTexture, 228.0f/textureX, 0.0f/textureY, 440.0f/textureX, 160.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        GraphicUtil.drawTexture(gl,120f,280f, 140f, 140f, mainTexture, 672.0f/textureX, 0.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,120f,440f, 140f, 140f, mainTexture, 672.0f/textureX, 0.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,520f,280f, 140f, 140f, mainTexture, 672.0f/textureX, 0.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,520f,440f, 140f, 140f, mainTexture, 672.0f/textureX, 0.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        // Dial faces are drawn over the frames at the same four positions, choosing each face's
        // atlas cell through sw_cnt.
        GraphicUtil.drawTexture(gl,120f,280f, 140f, 140f, mainTexture, sw_pos_X[sw_cnt[0]]/textureX, sw_pos_Y[sw_cnt[0]]/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,120f,440f, 140f, 140f, mainTexture, sw_pos_X[sw_cnt[1]]/textureX, sw_pos_Y[sw_cnt[1]]/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,520f,280f, 140f, 140f, mainTexture, sw_pos_X[sw_cnt[2]]/textureX, sw_pos_Y[sw_cnt[2]]/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,520f,440f, 140f, 140f, mainTexture, sw_pos_X[sw_cnt[3]]/textureX, sw_pos_Y[sw_cnt[3]]/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        GraphicUtil.drawTexture(gl,320f,260f, 100f, 20f, mainTexture, 352.0f/textureX, 468.0f/textureY, 100.0f/textureX, 20.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        // Lit lock indicator covers the unlit one drawn just before in the same rectangle.
        if(lock_state==1)GraphicUtil.drawTexture(gl,320f,260f, 100f, 20f, mainTexture, 456.0f/textureX, 468.0f/textureY, 100.0f/textureX, 20.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        //ライト
        GraphicUtil.drawTexture(gl,20, 530, 100, 100,mainTexture, 144.0f/textureX, 468.0f/textureY, 100.0f/textureX, 100.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        // The open door is a narrower 80x320 piece drawn after the room layer.
        if(opendoor==1){
        	GraphicUtil.drawTexture(gl,228f,437f, 80f, 320f, mainTexture, 144.0f/textureX, 0.0f/textureY, 80.0f/textureX, 320.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        }
        
        if (light_state==1) {
        	 GraphicUtil.drawTexture(gl,320f,360f, 640f, 720f,mainTexture3, 0.0f/textureX, 0.0f/textureY, 640.0f/textureX, 720.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        	 GraphicUtil.drawTexture(gl,20, 530, 100, 100,mainTexture, 248.0f/textureX, 468.0f/textureY, 100.0f/textureX, 100.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        }

        // Stage overlays come after the room, so they cover the dials and door.
        if(stage_state==1){
        	GraphicUtil.drawTexture(gl,320f,360f, 1080f/2, 1080f/2,mainTexture2, 0.0f/textureX, 0.0f/textureY, 540.0f/textureX, 540.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        }
       	//背景黒
        if (stage_state!=0) {
        	GraphicUtil.drawTexture(gl,320f,360f, 640f, 720f,itembgTexture, 0.0f/textureX, 244.0f/textureY, 640.0f/textureX, 720.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        	GraphicUtil.drawTexture(gl,320f,670f, 200f, 100f,itembgTexture, 644.0f/textureX, 244.0f/textureY, 200.0f/textureX, 100.0f/textureY, 1.0f,1.0f,1.0f,1.0f);
        }

        // Switching to source-alpha blending lets sw_alpha scale the tinted dial glows; under the
        // earlier GL_ONE source factor alpha would not dim the colour.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

        if (light_state==1) {
        // Glows are tinted yellow, green, blue and red (RGB 1,1,0; 0,1,0; 0,0,1; 1,0,0) for the
        // four dials.
        GraphicUtil.drawTexture(gl,120f,280f, 140f, 140f, mainTexture,0.0f/textureX, 468.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,1.0f,0.0f,sw_alpha);
        GraphicUtil.drawTexture(gl,120f,440f, 140f, 140f, mainTexture,0.0f/textureX, 468.0f/textureY, 140.0f/textureX, 140.0f/textureY, 0.0f,1.0f,0.0f,sw_alpha);
        GraphicUtil.drawTexture(gl,520f,280f, 140f, 140f, mainTexture,0.0f/textureX, 468.0f/textureY, 140.0f/textureX, 140.0f/textureY, 0.0f,0.0f,1.0f,sw_alpha);
        GraphicUtil.drawTexture(gl,520f,440f, 140f, 140f, mainTexture,0.0f/textureX, 468.0f/textureY, 140.0f/textureX, 140.0f/textureY, 1.0f,0.0f,0.0f,sw_alpha);
        }

        //アイテムデフォ背景
        GraphicUtil.drawTexture(gl,320,840,640, 240,itembgTexture, 0, 0, 640.0f/textureX, 240.0f/textureY, 1.0f,1.0f,1.0f,1.0f);

        //アイテム表示
    	GraphicUtil.item_display(6, item6, selectitem,itemALLTexture,gl);
    	// Each call gets the item number, its stored state and the current selection, so
    	// GraphicUtil can draw and highlight it.
    	GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
    	GraphicUtil.item_display(9,  item9, selectitem,itemALLTexture,gl);
    	GraphicUtil.item_display(4,  item4, selectitem,itemALLTexture,gl);

    	GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);

        //著作
        GraphicUtil.drawTexture(gl,320,910,340,36, mCopyrightTexture, 0, 0, 340.0f/512.0f, 36.0f/64.0f, 1.0f,1.0f,1.0f,1.0f);
        
        // Blending is turned off so the next frame starts in a known state.
        gl.glDisable(GL10.GL_BLEND);
    }
    
	/**
	 * Rebuilds viewport, projection and modelview every frame from the Global values that
	 * onSurfaceChanged last stored.
	 */
	@Override
    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

        // 投影行列の設定
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top is 0 and bottom 960, so y grows downward like screen pixels.
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

        // モデルビュー行列の設定
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
        
        // Global.loading is cleared only after a full frame, so it stays set until the room has
        // been drawn.
        loaded = 1;
        Global.loading=0;
    }
	/**
	 * Computes the largest 2:3 viewport, centres it, publishes it through Global and reloads
	 * textures for the new context.
	 */
	@Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // サーフェイスの幅と高さを設定
        int WIDTH = 0, HEIGHT = 0;
        // Grows a 2:3 box (matching the 640x960 ortho) until either side reaches the surface.
        // Example: 1080x1920 gives 1080x1620, with offsetY=(1920-1620)/2=150.
        while (WIDTH + 2 <= width && HEIGHT + 3 <= height) {
        	WIDTH += 2;
        	HEIGHT += 3;
        }
        // WIDTH and HEIGHT stay multiples of 2 and 3, so the viewport keeps the exact 640:960
        // ratio.
        Global.mWidth = WIDTH;
        Global.mHeight = HEIGHT;

        Global.mOffsetX = (width-WIDTH)/2;
        Global.mOffsetY = (height-HEIGHT)/2;
        // The GL handle is shared through Global before textures load.
        Global.gl = gl;
        // テクスチャをロード
        loadTextures(gl);
    }
	// テクスチャのロード処理
    private void loadTextures(GL10 gl) {
        final Resources resources = Stage37.getResources();
        
		//ステージ背景
        gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        // The previous names were deleted just above so repeated surface changes do not pile up
        // textures; on the first call all names are zero, which glDeleteTextures ignores.
        mBgTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.stagebg4);
        mainTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.stage37_1);
        mainTexture2 = GraphicUtil.loadTexture(gl, resources, R.drawable.stage37_2);
        mainTexture3 = GraphicUtil.loadTexture(gl, resources, R.drawable.stage37_3);
        itembgTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, resources, R.drawable.copyright);
    }
    // シェーディングの設定
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Flat shading is enough because every quad is textured and uses a single colour.
        gl.glShadeModel(GL10.GL_FLAT);
    }
}
