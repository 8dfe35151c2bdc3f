/*
 * Renders one puzzle stage with OpenGL ES 1.0 on a fixed 640x960 logical canvas, letterboxed to a
 * 2:3 viewport. Each frame, renderMain reads the item states from XML storage and advances the
 * rope-cut and door-slide animation when rope_state is 1. It then emits fire or smoke particles
 * and draws every layer back to front, adding the barrel close-up and item-panel overlays
 * according to stage_state. onSurfaceChanged sizes the viewport in Global and loads all textures,
 * so it must run before the first onDrawFrame.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage31R implements GLSurfaceView.Renderer {
	
	    /**
	     * Context used both for resources in loadTextures and for the XMLManager reads each frame.
	     */
	    private Context Stage31;
	    private ParticleSystem mParticleSystem;
	    private ParticleSystem_smog mParticleSystem_smog;
	    private FPSClass fps;

	    /**
	     * GL texture ids filled by loadTextures; they stay 0 until the surface has been sized
	     * once.
	     */
	    private int mainTexture;
	    private int mainTexture2;
	    private int mainTexture3;
	    private int stage31_40_windowbg;
	    private int mBgTexture;
	    private int mParticleTexture;
	    private int mParticleTexture_smog;
	    private int itembgTexture;
	    private int itemALLTexture;
	    private int mCopyrightTexture;
	    
	    /**
	     * Size of the texture atlases, used to turn pixel rectangles into 0..1 texture
	     * coordinates, e.g. 140/1024 ≈ 0.137.
	     */
	    private float textureX = 1024;
	    private float textureY = 1024;	

	    public int loaded = 0;
	    public int opendoor = 0;
	    public int selectitem = 0;
	    public int item4 = 1;
	    public int item6 = 1;
	    public int item9 = 1;
	    public int item10 = 1;
	    public int item11 = 1;
	    public int item12 = 0;
	    public int stage_state = 0;
	    public int taru_open_state = 0;
	    public int rope_state = 0;
	    
	    /**
	     * Rope animation state: cut-piece opacity, top and bottom rope y positions, and a fall
	     * speed that grows each frame.
	     */
	    private float rope_cut_alpha = 1;
	    private float rope_pos_t = 220;
	    private float rope_pos_b = 560;
	    public float door_pos = 427;
	    private float rope_speed = 4;
	    /**
	     * Latch so the door sound starts once, not on every frame of the slide.
	     */
	    private int door_sound_allow = 1;
	    
	    public int fire_state = 0;
	    public int fire_end_count = 0;
	    
	    /**
	     * Shares the global generator rather than creating its own.
	     */
	    Random rand = Global.rand;
	    

	    
	    public Stage31R (Context _act) {
		  Stage31 = _act;
	      mParticleSystem = new ParticleSystem(100,70);
	      mParticleSystem_smog = new ParticleSystem_smog(10,80);
	      fps = new FPSClass(5);
	    }
	    
	  public void renderMain(GL10 gl) {

	     // Item flags are re-read from storage every frame, so changes saved elsewhere show up on
	     // the next frame without any notification.
	     selectitem = XMLManager.read_xml("item", "selectitem", Stage31);
	     item4 = XMLManager.read_xml("item", "item4", Stage31);
	     item6 = XMLManager.read_xml("item", "item6", Stage31);
	     item9 = XMLManager.read_xml("item", "item9", Stage31);
	     item10 = XMLManager.read_xml("item", "item10", Stage31);
	     item11 = XMLManager.read_xml("item", "item11", Stage31);
	     item12 = XMLManager.read_xml("item", "item12", Stage31);
	     
	     fps.calcFPS();
	     
	     if (rope_state == 1) {
	    	 if (rope_pos_b < 880) {
	    		 // Steps are scaled by 60/fps so the motion keeps the same speed in time: at 30
	    		 // fps a speed of 4 moves 8 px per frame.
	    		 rope_pos_b += rope_speed*((float)60/fps.getFPS());
	    		 // The acceleration is added per frame and is not scaled, so at lower frame rates
	    		 // the fall speeds up more slowly in time.
	    		 rope_speed += 0.4;
	    		 
	    	 }
	    	 if (rope_pos_t > -200) {
	    		 rope_pos_t -= rope_speed*((float)60/fps.getFPS());;
	    		 
	    	 }
	    	 // Fades the cut piece in about 25 frames (1 / 0.04).
	    	 if (rope_cut_alpha > 0) rope_cut_alpha-=0.04f;
	    	 // The door starts sliding only once the top rope is above the screen, from y 427 down
	    	 // to 710 at 5 px per 60 Hz frame.
	    	 if (rope_pos_t < 0) {
	    		 if (door_pos < 710) {
	    			 door_pos += 5*((float)60/fps.getFPS());
	    			 if (door_sound_allow == 1) {door_sound_allow = 0; Assets.gaa.start();}
	    		 }
	    	 }
	    	 
	     }
	    
	    // パーティクル系           
	    gl.glEnable(GL10.GL_BLEND);
	    // This blend mode expects color already multiplied by alpha, and it is the default
	    // restored between special passes.
	    gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
	    
	    // While the fire burns, one flame particle is added per frame at x 320±25. Its x speed
	    // -(x-320)/640 pulls it toward the centre, e.g. x 345 gives -0.039.
	    if (fire_state == 0) {
		    float _speedY = -rand.nextFloat()*3.0f;
			float _x=320+(rand.nextFloat()-0.5f)*50.0f;
			float _y=540;
			float _size;
			_size = 40.0f + rand.nextFloat()*100.0f;
		    mParticleSystem.add(_x, _y, _size, -(_x - 320.0f) / 640.0f, _speedY);
	    }
	    
	    else if (fire_end_count < 30) {
	    	
	    	// Once fire_state is nonzero, smoke is added for exactly 30 frames. The counter is
	    	// never reset here, so the smoke does not come back.
	    	fire_end_count++;
	    	
	    	float _speedY = -rand.nextFloat()*2.0f;
			float _x=320+(rand.nextFloat()-0.5f)*50.0f;
			float _y=520;
			float _size;
			_size = 40.0f + rand.nextFloat()*20.0f;
	    	mParticleSystem_smog.add(_x, _y, _size, -(_x - 320.0f) / 640.0f, _speedY);
	    	
	    }
	    
		  	//倉庫背景
	        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 
 			   644 / 1024f, 0 / 1024f, 160 / 1024f, 420 / 1024f,
 			   1.0f, 1.0f, 1.0f, 1.0f);
	        //ドアパネル
	        GraphicUtil.drawTexture(gl, 320, 520, 140, 32, mainTexture, 
    			   536 / textureX, 0 / textureY, 140 / textureX, 32 / textureY,
    			   1.0f, 1.0f, 1.0f, 1.0f);

          //パーティクル
         mParticleSystem.update();
         // Both systems advance every frame even when they get no new particles, so existing ones
         // keep moving and expire.
         mParticleSystem_smog.update();
	    // Additive blending makes overlapping flames brighten; the smoke below uses normal alpha
	    // blending so it darkens instead.
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	    mParticleSystem.draw(gl, mParticleTexture);
	    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    mParticleSystem_smog.draw(gl, mParticleTexture_smog);
	    // Restores the default mode for the sprites that follow.
	    gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
	    //ドア開閉部(手前）
        GraphicUtil.drawTexture(gl, 320, 540, 160, 40, mainTexture, 
 			   680 / textureX, 0 / textureY, 160 / textureX, 40 / textureY,
 			   1.0f, 1.0f, 1.0f, 1.0f);
        //ドア
         if (opendoor == 0) {
        	// Anything drawn before the full background below stays visible only where that
        	// background lets it through, since later draws cover earlier ones.
        	GraphicUtil.drawTexture(gl, 320, door_pos, 140, 280, mainTexture, 
	    			   0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY,
	    			   1.0f, 1.0f, 1.0f, 1.0f);
            }

    //ここから背景
       
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 
        		0 / 1024f, 0 / 1024f, 640 / 1024f, 720 / 1024f,
        1.0f, 1.0f, 1.0f, 1.0f);
       
         //タル本体
        GraphicUtil.drawTexture(gl, 550, 460, 180, 520, mainTexture, 
    			   144 / textureX, 0 / textureY, 180 / textureX, 520 / textureY,
    			   1.0f, 1.0f, 1.0f, 1.0f);
        //ロープ
        GraphicUtil.drawTexture(gl, 40, rope_pos_b, 100, 320, mainTexture, 
 			   328 / textureX, 0 / textureY, 100 / textureX, 320 / textureY,
 			   1.0f, 1.0f, 1.0f, 1.0f);
        // The top rope moves up as the bottom piece falls, so the rope looks split apart.
        GraphicUtil.drawTexture(gl, 40, rope_pos_t, 100, 440, mainTexture, 
	   			   432 / 1024f, 0 / 1024f, 100 / 1024f, 440 / 1024f,
	   			   1.0f, 1.0f, 1.0f, 1.0f);
        //ロープ(切断部）
        if (rope_state == 1) {
        	// The matrix is saved so the translate and rotate apply only to the tilted cut piece;
        	// the pop restores the identity for later draws.
        	gl.glPushMatrix();
            gl.glTranslatef(40, 420, 0);
            gl.glRotatef(-45f,0,0,1); //角度（度数法）
            GraphicUtil.drawTexture_alpha(gl, 0, 0, 140, 32, mainTexture, 
   			   0 / 1024f, 524 / 1024f, 300 / 1024f, 28 / 1024f, rope_cut_alpha);
            gl.glPopMatrix();
        }
        //ドア開閉部(奥側）
    if (opendoor == 1) {
    	// This layer draws after the main background, so it covers it when the door is open.
    	GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 
	    			   144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY,
	    			   1.0f, 1.0f, 1.0f, 1.0f);
    }
   
// stage_state 1 shows the barrel close-up over the scene; taru_open_state picks closed, lid lifted
// or the last state.
if (stage_state == 1) {
	// 中背景
    GraphicUtil.drawTexture(gl, 320, 360, 540, 540, stage31_40_windowbg, 
			   0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
			   1.0f, 1.0f, 1.0f, 1.0f);
    
    if (taru_open_state == 0) {
        //タル中身

           GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2, 
      			   0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
      			   1.0f, 1.0f, 1.0f, 1.0f); 
           
        //タル蓋
         GraphicUtil.drawTexture(gl, 320, 360, 320, 220, mainTexture2, 
    			   544 / textureX, 0 / textureY, 320 / textureX, 220 / textureY,
    			   1.0f, 1.0f, 1.0f, 1.0f);
    }
    else if (taru_open_state == 1) {
        //ベロ
     GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2, 
 			   0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
 			   1.0f, 1.0f, 1.0f, 1.0f);   	

         //タル起こし蓋
      GraphicUtil.drawTexture(gl, 190, 240, 280, 220, mainTexture2, 
 			   0 / textureX, 544 / textureY, 280 / textureX, 220 / textureY,
 			   1.0f, 1.0f, 1.0f, 1.0f);
    }
        else if (taru_open_state == 2) {
        //ベロ
        
       GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture3, 
		   0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
		   1.0f, 1.0f, 1.0f, 1.0f);
       
       // In the last barrel state, this lid is drawn only while item12 is 0.
       if (item12 == 0) {
       //未貯め蓋
	   GraphicUtil.drawTexture(gl, 320, 360, 220, 180, mainTexture3, 
			   544/ textureX, 0/ textureY, 220/ textureX, 180/ textureY,
			   1.0f, 1.0f, 1.0f, 1.0f);
       }

    }
    
}
   //アイテム部
if (stage_state != 0) {
// Any non-zero stage_state dims the scene with the panel backdrop, not only the barrel close-up.
GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 
 		   0 / 1024f, 244 / 1024f, 640 / 1024f, 720 / 1024f,
 		   1.0f, 1.0f, 1.0f, 1.0f);
GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture, 
 		   644 / 1024f, 244 / 1024f, 200 / 1024f, 100 / 1024f,
 		   1.0f, 1.0f, 1.0f, 1.0f);
}
   // From here on, normal alpha blending is used for the item bar and icons.
   gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

//アイテムバー(上)
    GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 
 		   0 / 1024f, (0.0f/1024) / 1024f, 640 / 1024f, 240 / 1024f,
 		   1.0f, 1.0f, 1.0f, 1.0f);
//アイテム表示
    GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
	// Slot order here is fixed; each call gets the item number, its saved state and the current
	// selection.
	GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
	GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
	GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);

// The slot shows item10 unless item10 is 2; then item12 is shown in its place.
if (item10 != 2) {
   GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);    
}
else {
	GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);	
}        
   
        
//コピーライト
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 
		   0 / 1024f, 0 / 1024f, 680 / 1024f, 576 / 1024f,
		   1.0f, 1.0f, 1.0f, 1.0f);
     
        
     // Blending is turned off so the next frame's clear and first draw start from a known state.
     gl.glDisable(GL10.GL_BLEND);
	    
	  }
 
 
    public void onDrawFrame(GL10 gl) {
        // The viewport uses the letterboxed rectangle computed in onSurfaceChanged, not the full
        // surface.
        gl.glViewport(Global.mOffsetX, Global.mOffsetY,
        		Global.mWidth, Global.mHeight);
        
        gl.glMatrixMode(GL10.GL_PROJECTION);        //(2) 射影変換
        gl.glLoadIdentity();                        //(3) 単位行列
        // With top 960 and bottom 0, y grows downward, so every draw position is in 640x960 screen
        // pixels measured from the top-left.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);        //(4) 正射影投影
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);            //(5) モデルビュー変換
        gl.glLoadIdentity();                        //(6) 単位行列
        
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);        //(7) 画面クリア
        
        renderMain(gl);                                //(8) 描画処理
        // Set after the first full frame, which also clears the global loading flag.
        loaded = 1;
        Global.loading = 0;

 }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
   	
   	 // Grows the viewport in 2:3 steps. For a 1080x1920 surface this stops at 1080x1620, with an
   	 // offset of (1920-1620)/2 = 150 at the top.
   	 int w = 0;
   	 int h = 0;
   	 //2:3の比率を保ったまま画面の幅か高さに達するまで広げる
   	 while (w + 2 <= width && h + 3 <= height) {
   		 w += 2;
   		 h += 3;
   	 }
   	 	   
   	 Global.mWidth  = w;
   	 Global.mHeight = h;
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;
        // Stores the GL instance globally for code outside this renderer.
        Global.gl = gl;

       // Textures are reloaded whenever the surface size changes, not only once.
       loadTextures(gl);
   	
   	
    }
    
    /**
     *  テクスチャを読み込む
     *  @param gl 3Dインスタンス
     */
    private void loadTextures(GL10 gl) {
   	    Resources r = Stage31.getResources();
   		// Earlier ids are freed first so a reload does not leak textures; on the first call they
   		// are all 0, which GL ignores.
   		gl.glDeleteTextures(10, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, stage31_40_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, mParticleTexture_smog}, 0);
   		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
   		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_1);
   	    mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_2);
   	    mainTexture3 = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_3);
   	    stage31_40_windowbg = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_40_windowbg);
   	    itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
   	    itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
   	    mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	    mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
	    mParticleTexture_smog = GraphicUtil.loadTexture(gl, r, R.drawable.particle_smog);
   	}
      
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	  // Flat shading is the only state set here; projection and viewport are set up again each
    	  // frame in onDrawFrame.
    	  gl.glShadeModel(GL10.GL_FLAT);                      //シェーディング・モード
    	  
    	}
   }
