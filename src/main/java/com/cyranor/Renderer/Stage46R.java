package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage46R implements GLSurfaceView.Renderer {
    /**
     * Texture ids stay 0 until loadTextures assigns them.
     */
    private int mBgTexture;
    
    private int  mainTexture;
    private int  mainTexture2;
    private int  signalTexture;
	private int  itembgTexture;
	private int  itemALLTexture;
	private int  mCopyrightTexture;
	private int mParticleTexture;

	/**
	 * Divisors that turn pixel offsets in mainTexture and mainTexture2 into texture coordinates;
	 * for example, 140f/textureX gives about 0.137 of the width.
	 */
	private float textureX=1024f;
	private float textureY=1024f;

	/**
	 * Becomes 1 after the first completed frame and is never reset here.
	 */
	public int loaded=0;

	public int opendoor=0;//ドアカーテンの表示

	public int selectitem=0;

	/**
	 * These item values are overwritten from XML at the start of every renderMain call, so
	 * assigning them directly only lasts until the next frame.
	 */
	public int item4=1;
	public int item6=1;
	public int item11=1;
	public int item12=1;
	public int item13=1;
	public int item14=1;

	public int set_item=0;

	public int fire_state=0;
	public int hit_cnt=0;
	/**
	 * In renderMain, 1 and 2 pick different sprite frames for each panel, and any non-zero value
	 * lights that panel's signal lamp.
	 */
	public int hidari=0;
	public int migi=0;

	/**
	 * While sw_on is 1, sw_cnt counts frames; on the fifth frame both reset to 0, so sw_on stays
	 * set for five frames.
	 */
	public int sw_cnt=0;
	public int sw_on=0;

	Random rand = Global.rand;

	/**
	 * 0 shows the normal view, 1 a close-up drawn as is, and 2 the same close-up mirrored with
	 * drawTexture_REF.
	 */
	public int stage_state=0;
	public int lock_state=0;
	public float door_pos=640f+20;//ドアの位置

    private Context Stage46;
    private ParticleSystem mParticleSystem;


    private FPSClass fps;


    /**
     * The context is kept for resource lookups in loadTextures and for the XML reads in
     * renderMain.
     */
    public Stage46R(Context context){
    	Stage46=context;
    	fps=new FPSClass(10);
    	mParticleSystem = new ParticleSystem(300, 20);
    }
    
    public void renderMain(GL10 gl){


		// Item state is read each frame, so changes written elsewhere appear on the next frame.
		selectitem=XMLManager.read_xml("item", "selectitem", Stage46);
		item4=XMLManager.read_xml("item", "item4", Stage46);
		item6=XMLManager.read_xml("item", "item6", Stage46);
		item11=XMLManager.read_xml("item", "item11", Stage46);
		item12=XMLManager.read_xml("item", "item12", Stage46);
		item13=XMLManager.read_xml("item", "item13", Stage46);
		item14=XMLManager.read_xml("item", "item14", Stage46);

		fps.calcFPS();

    	
		// Counts the five-frame window after sw_on is set to 1.
		if(sw_on==1){
			sw_cnt+=1;
			if(sw_cnt>=5){
				sw_cnt=0;
				sw_on=0;
			}
		}

		gl.glEnable(GL10.GL_BLEND); // enables alpha values.
		// This blend treats source colours as already multiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//背景
	    GraphicUtil.drawTexture( gl, 320f, 480f-120, 160f, 420f, mBgTexture, 641f/1024f, 0, 80f/512f, 210f/512f, 1f, 1f, 1f, 1f );

	    // The closed door is drawn before the full-screen background at the next draw, so it sits
	    // beneath that layer; the open door is drawn after it, on top.
	    if(opendoor==0)GraphicUtil.drawTexture( gl, 320f, 480f-53, 140f, 280f, mainTexture, 0f/textureX, 0f/textureY,  140f/textureX, 280f/textureY, 1f, 1f, 1f, 1f );

    	GraphicUtil.drawTexture( gl, 320f, 360f, 640f, 720f, mBgTexture, 0f/textureX, 0f/textureY, 320f/512f, 360f/512f, 1f, 1f, 1f, 1f ); // バックグラウンド表示
 	    if(opendoor==1)GraphicUtil.drawTexture( gl, 228f, 480f-43, 80f, 320f, mainTexture,  141f/textureX, 0f/textureY,  80f/textureX, 320f/textureY,  1f, 1f, 1f, 1f );

 	    //シグナル
 	    GraphicUtil.drawTexture( gl, 320f, 240f, 100f, 24f, signalTexture, 0f/512f, 0f/512f, 400f/512f, 192f/512f, 1f, 1f, 1f, 1f );
 	    GraphicUtil.drawTexture( gl, 320f, 260f, 100f, 24f, signalTexture, 0f/512f, 0f/512f, 400f/512f, 192f/512f, 1f, 1f, 1f, 1f );
 	   if(migi!=0)GraphicUtil.drawTexture( gl, 320f, 260f, 100f, 24f, signalTexture, 0f/512f, 200f/512f, 400f/512f, 192f/512f, 1f, 1f, 1f, 1f );
 	   if(hidari!=0)GraphicUtil.drawTexture( gl, 320f, 240f, 100f, 24f, signalTexture, 0f/512f, 200f/512f, 400f/512f, 192f/512f, 1f, 1f, 1f, 1f );
	    
 	    GraphicUtil.drawTexture( gl, 320f, 60f, 180f, 120f, mBgTexture, 401f/512f, 0f/512f, 90f/512f, 60f/512f, 1f, 1f, 1f, 1f );
 	    
 	    // The lock is set only while both panels are non-zero, and it is recomputed every frame.
 	    if(migi!=0 && hidari!=0){
 	    	lock_state=1;
 	    }else{
 	    	lock_state=0;
 	    }
 	    
 	    // The right panel reuses the same texture region as the left one, mirrored, at x 540.
 	    GraphicUtil.drawTexture( gl, 100f, 320f, 200f, 600f, mainTexture, 222f/textureX, 0f/textureY,  200f/textureX, 600f/textureY, 1f, 1f, 1f, 1f );
 	    GraphicUtil.drawTexture_REF( gl, 540f, 320f, 200f, 600f, mainTexture, 222f/textureX, 0f/textureY,  200f/textureX, 600f/textureY, 1f, 1f, 1f, 1f );

 	    GraphicUtil.drawTexture( gl, 70f, 440f, 120f, 220f, mainTexture, 423f/textureX, 0f/textureY, 120f/textureX, 220f/textureY, 1f, 1f, 1f, 1f );

 	   // Frame 1 uses the region at u 544 and frame 2 the region at u 645; a value of 0 leaves
 	   // only the base panel from the previous draw.
 	   if(hidari==1)      GraphicUtil.drawTexture( gl, 70f, 440f, 100f, 200f, mainTexture, 544f/textureX, 0f/textureY, 100f/textureX, 200f/textureY, 1f, 1f, 1f, 1f );
 	   else if(hidari==2) GraphicUtil.drawTexture( gl, 70f, 440f, 100f, 200f, mainTexture, 645f/textureX, 0f/textureY, 100f/textureX, 200f/textureY, 1f, 1f, 1f, 1f );
 	    
 	    GraphicUtil.drawTexture_REF( gl, 570f, 440f, 120f, 220f, mainTexture, 423f/textureX, 0f/textureY, 120f/textureX, 220f/textureY, 1f, 1f, 1f, 1f );
  	   if(migi==1)      GraphicUtil.drawTexture_REF( gl, 570f, 440f, 100f, 200f, mainTexture, 544f/textureX, 0f/textureY, 100f/textureX, 200f/textureY, 1f, 1f, 1f, 1f );
 	   else if(migi==2) GraphicUtil.drawTexture_REF( gl, 570f, 440f, 100f, 200f, mainTexture, 645f/textureX, 0f/textureY, 100f/textureX, 200f/textureY, 1f, 1f, 1f, 1f );

 	  // This sprite is drawn only while item14 is 0.
 	  if(item14==0)GraphicUtil.drawTexture( gl, 410f, 660f, 140f, 120f, mainTexture, 746f/textureX, 0f/textureY, 140f/textureX, 120f/textureY, 1f, 1f, 1f, 1f );

 	  // The close-up for side 1 follows hidari; the one for side 2 follows migi and is mirrored.
 	  // The extra sprite shows only while sw_on is 0 and that side's value is 0.
 	  if(stage_state==1){
 		  GraphicUtil.drawTexture( gl, 320f,360f, 540f, 540f,  mainTexture2, 0f/textureX, 0f/textureY, 540f/textureX, 540f/textureY, 1f, 1f, 1f, 1f );
 		  if(sw_on==0 && hidari==0)
 			  GraphicUtil.drawTexture( gl, 320f,480f+10f, 160f, 220f,  mainTexture2, 541f/textureX, 0f/textureY, 160f/textureX, 220f/textureY, 1f, 1f, 1f, 1f );
 		 if(hidari==1){
 			GraphicUtil.drawTexture( gl, 320f,360f+150, 200f, 140f,  mainTexture2, 0f, 541f/textureY, 200f/textureX, 140f/textureY, 1f, 1f, 1f, 1f );
 		 }else if(hidari==2){
 			GraphicUtil.drawTexture( gl, 320f,390f, 160f, 340f,  mainTexture2, 702f/textureX, 0f, 160f/textureX, 340f/textureY, 1f, 1f, 1f, 1f );			
 		 }

	  }else if(stage_state==2){
		  GraphicUtil.drawTexture_REF( gl, 320f,360f, 540f, 540f,  mainTexture2, 0f/textureX, 0f/textureY, 540f/textureX, 540f/textureY, 1f, 1f, 1f, 1f );

		  if(sw_on==0 && migi==0)
 			  GraphicUtil.drawTexture( gl, 320f, 480f+10f, 160f, 220f,  mainTexture2, 541f/textureX, 0f/textureY, 160f/textureX, 220f/textureY, 1f, 1f, 1f, 1f );

		  if(migi==1){
 			GraphicUtil.drawTexture_REF( gl, 320f,360f+150, 200f, 140f,  mainTexture2, 0f, 541f/textureY, 200f/textureX, 140f/textureY, 1f, 1f, 1f, 1f );
 		 }else if(migi==2){
 			GraphicUtil.drawTexture_REF( gl, 320f,390f, 160f, 340f,  mainTexture2, 702f/textureX, 0f, 160f/textureX, 340f/textureY, 1f, 1f, 1f, 1f );			
 		 }

	  }
 	    
 	    // Any close-up also gets the item background layer on top of it.
 	    if(stage_state!=0){
			GraphicUtil.drawTexture( gl, 320f, 360f, 640f, 720f, itembgTexture, 0f/512f, 122f/512f, 320f/512f, 360f/512f, 1f, 1f, 1f, 1f ); // バックグラウンド表示
			GraphicUtil.drawTexture( gl, 320f, 670f, 200f, 100f, itembgTexture, 322f/512f, 122f/512f, 100f/512f, 50/512f, 1f, 1f, 1f, 1f );
		}

		// Particles are drawn with additive blending (SRC_ALPHA, ONE) so overlapping particles
		// brighten.
		mParticleSystem.update();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		   //アイテムの背景
			GraphicUtil.drawTexture( gl, 320f, 720f+120, 640f, 240f, itembgTexture, 0f/512f, 0f/512f, 320f/512f, 120f/512f, 1f, 1f, 1f, 1f );

			GraphicUtil.item_display(6, item6, selectitem, itemALLTexture,gl);
			// Item 11 is hidden while item14 is 2.
			if(item14!=2) GraphicUtil.item_display(11, item11, selectitem, itemALLTexture,gl);
			GraphicUtil.item_display(4, item4, selectitem, itemALLTexture,gl);
			GraphicUtil.item_display(12, item12, selectitem, itemALLTexture,gl);
			GraphicUtil.item_display(13, item13, selectitem, itemALLTexture,gl);
			GraphicUtil.item_display(14, item14, selectitem, itemALLTexture,gl);

    	//コピーライト
		GraphicUtil.drawTexture( gl, 320f, 910f, 340f, 36f, mCopyrightTexture, 0f/256f, 0f/256f, 170f/256f, 144f/256f, 1f, 1f, 1f, 1f );


		// Blending is switched off again so that each frame starts from the same state.
		gl.glDisable(GL10.GL_BLEND);
		
    }

    /**
     * The projection is rebuilt every frame so that renderMain always draws in a 640x960 space
     * with y growing downward, inside the viewport that onSurfaceChanged stored in Global.
     */
    @Override
	public void onDrawFrame(GL10 gl){
	
        //Viewport位置設定
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f, -0.5f);// OpenGLの原点を左上に変更

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

		// Only the colour buffer is cleared; nothing here uses a depth buffer.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        // 描画開始
		renderMain(gl);

		// Marks loading as finished once a full frame has been drawn.
		loaded=1;
		Global.loading=0;

	}


    /**
     * Stores the letterboxed size and centring offsets in Global for onDrawFrame, then reloads
     * every texture, because this runs again whenever the surface changes.
     */
    @Override
	public void onSurfaceChanged(GL10 gl,int width,int height){
		int w,h;

		// largest 2:3 area that fits the surface
		w=0;
		h=0;
		// Both sizes grow in 2:3 steps until either one reaches the surface, so the 640x960 view
		// keeps its shape. For 1080x1920 the loop stops at 1080x1620, leaving an offset of 0
		// horizontally and 150 vertically. A zero size gives 0x0.
		while(w + 2 <= width && h + 3 <= height){
			w+=2;
			h+=3;
		}

		Global.mWidth=w;
		Global.mHeight=h;
		// Centres the 2:3 area. For a 1080x1920 surface, the offsets are (1080-1080)/2 = 0 and
		// (1920-1620)/2 = 150.
		Global.mOffsetX=(width-w)/2;
		Global.mOffsetY=(height-h)/2;
		
		Global.gl=gl;

		loadTextures(gl);

	}
	private void loadTextures(GL10 gl) {
	    Resources res = Stage46.getResources();

		// Frees the previous eight texture ids before loading new ones. On the first call all
		// eight are 0, and OpenGL ignores 0 in glDeleteTextures.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage46_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage46_2);
		signalTexture = GraphicUtil.loadTexture(gl, res, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
        mParticleTexture = GraphicUtil.loadTexture(gl, res, R.drawable.particle);

	}

    /**
     * Only flat shading is set here; textures wait for onSurfaceChanged.
     */
    @Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config){		
		gl.glShadeModel(GL10.GL_FLAT);

	}

	/**
	 * Door velocity kept between obj_move calls.
	 */
	private double dx = 0;


	/**
	 * The squared tilt makes acceleration grow quadratically: a positive tilt pushes dx down
	 * toward -2 and any other tilt pushes it up toward 2. For tilt 10, dx goes from 0 to -0.1, and
	 * door_pos moves from 660 to 659.9. Hitting either end of the range 40..660 clamps door_pos
	 * and stops the motion by zeroing dx.
	 */
	public void obj_move(float tilt){

		if(tilt > 0){
			dx += tilt*tilt*-0.001;
			if(dx < -2.0)dx = -2.0;
		}else{
			dx += tilt*tilt*0.001;
			if(dx > 2.0)dx = 2.0;
		}
		door_pos += dx;

		if(door_pos < 40){
			door_pos = 40;dx = 0;
		}
		if(door_pos > 640 + 20){
			door_pos = 640 + 20;dx = 0;
		}
	}

}
