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

public class Stage59R implements GLSurfaceView.Renderer {

	/**
	 * Context used both for resources in loadTextures and as the context passed to every
	 * XMLManager read.
	 */
	private Context Stage59 ;

    /**
     * Texture names stay 0 until loadTextures replaces them on each surface change.
     */
    private int mBgTexture;
    private int mainTexture;
    private int itembgTexture;
    private int itemALLTexture;
    private int mParticleTexture;
    private int mCopyrightTexture;
    private int signalTexture;

    private int mBgTexture_56_2 ;
    
    private FPSClass fps;
    private ParticleSystem mParticleSystem;
    
    /**
     * Set to 1 after the first frame has been drawn and never cleared in this class.
     */
    public int loaded = 0 ;
    public int opendoor = 0;
    /**
     * The item fields below are overwritten from XMLManager at the start of every renderMain, so
     * these initial values last only until the first frame.
     */
    public int selectitem = 0;
    public int item4 = 1;
    public int item16 = 2;
    public int item12 = 1;
    public int item13 = 1;
    public int item14 = 2;
    public int item17 = 0;
    public int item18 = 0 ;
    
    public int set_item = 0 ;
    /**
     * Selects the close-up drawn over the scene: 1 and 3 show the same enlarged panel, with the
     * left or the right pieces respectively, and 2 shows a different close-up. Any other value
     * draws no close-up.
     */
    public int stage_state = 0 ;
    /**
     * lock_state1 lights the lower signal at y=260 and lock_state2 the upper one at y=240; the
     * value 1 lights it.
     */
    public int lock_state1 = 0 ;
    public int lock_state2 = 0 ;
    public int water_state = 0 ;
    
    /**
     * Close-up slot centres on a 4x4 grid with 120 px spacing, x 140 to 500 and y 180 to 540,
     * indexed 1 to 16 row by row. Entry 0 is a placeholder, because a setnum value of 0 means
     * nothing is drawn. For example, slot 6 is (260,300).
     */
    public float obj_set_pos[][] =
        {
        {0,0},
        {140,180},
        {260,180},
        {380,180},
        {500,180},
        {140,300},
        {260,300},
        {380,300},
        {500,300},
        {140,420},
        {260,420},
        {380,420},
        {500,420},
        {140,540},
        {260,540},
        {380,540},
        {500,540},
        };
    
    /**
     * The same 4x4 layout shrunk to 30 px spacing for the small left panel; slot 6 lands at
     * (110,370).
     */
    private float obj_set_pos_left[][] =
        {
        {0,0},
        {80,340},
        {110,340},
        {140,340},
        {170,340},
        {80,370},
        {110,370},
        {140,370},
        {170,370},
        {80,400},
        {110,400},
        {140,400},
        {170,400},
        {80,430},
        {110,430},
        {140,430},
        {170,430},
        };
    
    /**
     * Right-panel copy of the left grid with every x moved 390 px right, so slot 6 lands at
     * (500,370).
     */
    private float obj_set_pos_right[][] =
        {
        {0,0},
        {470,340},
        {500,340},
        {530,340},
        {560,340},
        {470,370},
        {500,370},
        {530,370},
        {560,370},
        {470,400},
        {500,400},
        {530,400},
        {560,400},
        {470,430},
        {500,430},
        {530,430},
        {560,430},
        };

	/**
	 * Slot indices 1 to 16 in the grids above; 0 hides the piece, and any value above 16 would
	 * throw ArrayIndexOutOfBoundsException in renderMain.
	 */
	public int setnum4_left = 0;
	public int setnum17_left = 0;
	public int setnum4_right = 0;
	public int setnum17_right = 0;

    Random rand = Global.rand;
    
    private double [] dx = {0.0,0.0,0.0,0.0};



	/**
	 * Only keeps the context and builds the FPS counter and particle system; no GL work can happen
	 * before a surface exists.
	 */
	public Stage59R(Context context) {
		Stage59 = context;
        fps = new FPSClass(10);
        mParticleSystem = new ParticleSystem(300, 20);
	}



    /**
     * The viewport and projection are rebuilt every frame, so they always match the latest values
     * onSurfaceChanged stored in Global.
     */
    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped, 960 then 0, so y grows downward from the top edge, which
		// every drawing coordinate in renderMain assumes.
		gl.glOrthof(0, 640.0f, 960.0f, 0, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
      // These two flags are set only after a frame has been fully drawn.
      loaded = 1 ;
      
      Global.loading = 0 ;
    }



    /**
     * Example for a landscape 1280x720 surface: the height allows 240 steps, so the area is
     * 480x720 and the horizontal offset is (1280-480)/2 = 400.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Grow a 2:3 area in steps until it reaches the surface size, then center it
        int sx = 0;
        int sy = 0;
        while (sx + 2 <= width && sy + 3 <= height) {
            sx += 2;
            sy += 3;
        }

        Global.mWidth = sx;
        Global.mHeight = sy;
        
        // For 720x1280 the vertical offset is (1280-1080)/2 = 100.
        Global.mOffsetX = (width - Global.mWidth) / 2 ;
        Global.mOffsetY = (height - Global.mHeight) / 2 ;
        
        // Published through Global for code outside this renderer.
        Global.gl = gl;
        
        // Textures are loaded here rather than in onSurfaceCreated; the framework calls this after
        // onSurfaceCreated, so the names are valid before the first onDrawFrame.
        loadTextures(gl);
    }



    /**
     * Only sets flat shading; all texture setup waits for onSurfaceChanged.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);
    }



    public void renderMain(GL10 gl) {

    	// These reads run on the GL thread every frame, so each frame reflects the latest saved
    	// item values.
    	selectitem = XMLManager.read_xml("item", "selectitem", Stage59) ;

    	item4 = XMLManager.read_xml("item", "item4", Stage59) ;
    	item12 = XMLManager.read_xml("item", "item12", Stage59) ;
    	item13 = XMLManager.read_xml("item", "item13", Stage59) ;
    	item14 = XMLManager.read_xml("item", "item14", Stage59) ;
    	item16 = XMLManager.read_xml("item", "item16", Stage59) ;
    	item17 = XMLManager.read_xml("item", "item17", Stage59) ;
    	item18 = XMLManager.read_xml("item", "item18", Stage59) ;

        fps.calcFPS();
        
        // This blend expects colours already multiplied by alpha; it stays in effect until the
        // particle pass switches it.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE ,GL10.GL_ONE_MINUS_SRC_ALPHA);
        // drawTexture takes a centre, a size in canvas pixels, a texture, a sub-rectangle as x, y,
        // width and height in texture coordinates, and RGBA tint. Later draws cover earlier ones,
        // which is why the order below matters.
        GraphicUtil.drawTexture ( gl, 320, 360, 160, 420, mBgTexture,0.625f,
                0 ,0.15625f,0.41015625f,//xywh//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);

        // The closed door is drawn before the full-canvas frame at the next draw, so the frame's
        // opaque parts cover it. opendoor 0 shows this door, 1 or 2 shows the open one further
        // down, and any other value shows neither.
        if(opendoor == 0){
        GraphicUtil.drawTexture ( gl, 320, 427, 140, 280, mainTexture, 0  ,0.0f,0.13671875f,0.13671875f,//xywh
        		1.0f, 1.0f, 1.0f, 1.0f						);
        }
        
        GraphicUtil.drawTexture ( gl, 320, 360, 640, 720, mBgTexture,0.0f,
                0 ,0.625f,0.703125f,//xywh//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);

        // Three identical panels spaced 226 px apart across the top.
        GraphicUtil.drawTexture ( gl, 94, 60, 200, 120, mBgTexture, 0.78125f,0.0f,
                0.1953125f,0.1171875f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        GraphicUtil.drawTexture ( gl, 320, 60, 200, 120, mBgTexture, 0.78125f,0.0f,
                0.1953125f,0.1171875f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        GraphicUtil.drawTexture ( gl, 546, 60, 200, 120, mBgTexture, 0.78125f,0.0f,
                0.1953125f,0.1171875f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);

        // Both signals are first drawn unlit; a lit sub-image, offset 0.390625 in v, is drawn on
        // top only when its lock state is 1.
        GraphicUtil.drawTexture ( gl, 320, 240, 100, 24, signalTexture, 0.0f,0.0f,
                0.78125f,0.375f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        GraphicUtil.drawTexture ( gl, 320, 260, 100, 24, signalTexture, 0.0f,0.0f,
                0.78125f,0.375f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);        
        
        if(lock_state2 == 1){
        GraphicUtil.drawTexture ( gl, 320, 240, 100, 24, signalTexture, 0.0f,0.390625f,
                0.78125f,0.375f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);        
        }
        if(lock_state1 == 1){
        GraphicUtil.drawTexture ( gl, 320, 260, 100, 24, signalTexture, 0.0f,0.390625f,
                0.78125f,0.375f,//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);        
        }
        if ( opendoor == 1 || opendoor == 2) {
                GraphicUtil.drawTexture(gl, 228, 437, 80, 320,
                		mainTexture, 0.13769531f,0.0f,0.078125f,0.15625f,
                        1.0f, 1.0f, 1.0f, 1.0f);
                
                
        } 

        // Left and right panel frames, each 120x120; the small markers below are drawn inside
        // them.
        GraphicUtil.drawTexture ( gl, 120, 380, 120, 120, mainTexture, 0.0f,0.4501953f,//xy
                0.1171875f,0.05859375f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 510, 380, 120, 120, mainTexture, 0.0f,0.4501953f,//xy
                0.1171875f,0.05859375f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        // The two piece types differ only in texture x (0.14648438 versus 0.11816406), so a piece
        // 4 and a piece 17 in the same slot overlap, and the one drawn later wins.
        if(setnum4_left != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos_left[setnum4_left][0], obj_set_pos_left[setnum4_left][1], 28, 28, mainTexture, 0.14648438f,0.4501953f,//xy
                0.02734375f,0.013671875f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }

        if(setnum17_left != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos_left[setnum17_left][0], obj_set_pos_left[setnum17_left][1], 28, 28, mainTexture, 0.11816406f,0.4501953f,//xy
                0.02734375f,0.013671875f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }
        
        if(setnum4_right != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos_right[setnum4_right][0], obj_set_pos_right[setnum4_right][1], 28, 28, mainTexture, 0.14648438f,0.4501953f,//xy
                0.02734375f,0.013671875f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }

        if(setnum17_right != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos_right[setnum17_right][0], obj_set_pos_right[setnum17_right][1], 28, 28, mainTexture, 0.11816406f,0.4501953f,//xy
                0.02734375f,0.013671875f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }


        GraphicUtil.drawTexture ( gl, 60, 600, 120, 200, mainTexture, 0.17480469f,0.4501953f,//xy
                0.1171875f,0.09765625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						 );

        // Same sub-image and size as the previous draw, mirrored in position at x=580 and drawn
        // through drawTexture_REF.
        GraphicUtil.drawTexture_REF ( gl, 580, 600, 120, 200, mainTexture, 0.17480469f,0.4501953f,//xy
                0.1171875f,0.09765625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						 );

        GraphicUtil.drawTexture ( gl, 320, 640, 240, 120, mainTexture, 0.29296875f,0.4501953f,//xy
                0.234375f,0.05859375f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);

        GraphicUtil.drawTexture ( gl, 320, 168, 592, 88, mainTexture, 0.0f,0.54833984f,//xy
                0.578125f,0.04296875f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						 );

        
        // Close-up layers stack as background, panel, full-screen item frame, frame button, then
        // the placed pieces enlarged to 100x100 on obj_set_pos.
        if(stage_state == 1){

             GraphicUtil.drawTexture ( gl, 320, 360, 540, 540, mBgTexture_56_2, 0.0f,0.0f,//xy
            		 0.52734375f,0.52734375f,//wh
                     1.0f, 1.0f, 1.0f, 1.0f						);
        
        	
        GraphicUtil.drawTexture ( gl, 320, 360, 380, 380, mainTexture, 0.4140625f,0.0f,//xy
                0.37109375f,0.18554688f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 320, 360, 640, 720, itembgTexture, 0.0f,0.23828125f,
                0.625f,0.703125f,//xywh//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 320, 670, 200, 100, itembgTexture, 0.62890625f,0.23828125f,
                0.1953125f,0.09765625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        
        if(setnum4_left != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos[setnum4_left][0], obj_set_pos[setnum4_left][1], 100, 100, mainTexture, 0.21679688f,0.0f,//xy
                0.09765625f,0.048828125f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }

        
        if(setnum17_left != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos[setnum17_left][0], obj_set_pos[setnum17_left][1], 100, 100, mainTexture, 0.3154297f,0.0f,//xy
                0.09765625f,0.048828125f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }
        
        }
        
        
        if(stage_state == 2){
        	
            GraphicUtil.drawTexture ( gl, 320, 360, 540, 540, mainTexture, 0.0f,0.18603516f,
                    0.52734375f,0.26367188f,//xywh
                    1.0f, 1.0f, 1.0f, 1.0f						);

            if(water_state == 1){
                // The inner layers need water_state 1, and the second one also needs item17 to be
                // 0, so it disappears once item17 becomes nonzero.
                GraphicUtil.drawTexture ( gl, 320, 360, 240, 220, mainTexture, 0.5283203f,0.18603516f,
                        0.234375f,0.107421875f,//xywh
                        1.0f, 1.0f, 1.0f, 1.0f						);

            if(item17 == 0){
                GraphicUtil.drawTexture ( gl, 320, 390, 160, 140, mainTexture, 0.7636719f,0.18603516f,
                        0.15625f,0.068359375f,//xywh
                        1.0f, 1.0f, 1.0f, 1.0f						);

            }
            }          
        	
        GraphicUtil.drawTexture ( gl, 320, 360, 640, 720, itembgTexture, 0.0f,0.23828125f,
                0.625f,0.703125f,//xywh//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 320, 670, 200, 100, itembgTexture, 0.62890625f,0.23828125f,
                0.1953125f,0.09765625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
                		
        }
        
        // Same as stage_state 1 except the right-panel pieces are placed.
        if(stage_state == 3){

             GraphicUtil.drawTexture ( gl, 320, 360, 540, 540, mBgTexture_56_2, 0.0f,0.0f,//xy
            		 0.52734375f,0.52734375f,//wh
                     1.0f, 1.0f, 1.0f, 1.0f						);

             
        GraphicUtil.drawTexture ( gl, 320, 360, 380, 380, mainTexture, 0.4140625f,0.0f,//xy
                0.37109375f,0.18554688f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 320, 360, 640, 720, itembgTexture, 0.0f,0.23828125f,
                0.625f,0.703125f,//xywh//xywh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        GraphicUtil.drawTexture ( gl, 320, 670, 200, 100, itembgTexture, 0.62890625f,0.23828125f,
                0.1953125f,0.09765625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        
        
		if(setnum4_right != 0){
			GraphicUtil.drawTexture(gl, obj_set_pos[setnum4_right][0],
					obj_set_pos[setnum4_right][1], 100, 100, mainTexture,
					0.21679688f, 0.0f,// xy
					0.09765625f, 0.048828125f,// wh
					1.0f, 1.0f, 1.0f, 1.0f);
		}

        
        if(setnum17_right != 0){        GraphicUtil.drawTexture ( gl, obj_set_pos[setnum17_right][0], obj_set_pos[setnum17_right][1], 100, 100, mainTexture, 0.3154297f,0.0f,//xy
                0.09765625f,0.048828125f,//wh
                1.0f, 1.0f, 1.0f, 1.0f						);
        }
        
        }
        

        
        // Particles are drawn additively (SRC_ALPHA, ONE), so overlapping particles brighten
        // instead of covering each other.
        mParticleSystem.update();
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA ,GL10.GL_ONE); 
        mParticleSystem.draw(gl,mParticleTexture);

        
        // Of these two consecutive calls only the later one takes effect, so the rest of the frame
        // uses standard alpha blending.
        gl.glBlendFunc(GL10.GL_ONE ,GL10.GL_ONE_MINUS_SRC_ALPHA); 
        gl.glBlendFunc(GL10.GL_SRC_ALPHA ,GL10.GL_ONE_MINUS_SRC_ALPHA); 
        
        
        GraphicUtil.drawTexture ( gl, 320, 840, 640, 240, itembgTexture, 
        		
        		 0.0f,0.0f,
                 0.625f,0.234375f,//xywh

                1.0f, 1.0f, 1.0f, 1.0f						        );  
        
			// Each call passes an item number, that item's current value and the selected item, so
			// GraphicUtil decides how each slot appears.
			GraphicUtil.item_display(4, item4,selectitem,itemALLTexture,gl);

			GraphicUtil.item_display(12, item12,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(13, item13,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(14, item14,selectitem,itemALLTexture,gl);
			
			GraphicUtil.item_display(17, item17,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(18, item18,selectitem,itemALLTexture,gl);

//copyright
          
  	    GraphicUtil.drawTexture ( gl, 320, 910, 340, 36, mCopyrightTexture, 0,0,//xy
  	    		0.6640625f,0.5625f,//wh
                1.0f, 1.0f, 1.0f, 1.0f				);
      
        // Blending is left off between frames; renderMain enables it again at its start.
        gl.glDisable(GL10.GL_BLEND);
    }
    
    /**
     * Runs on every surface change, so it first frees the previous eight names; on the first call
     * they are all 0, which glDeleteTextures ignores.
     */
    private void loadTextures(GL10 gl) {
        Resources r = Stage59.getResources();
        gl.glDeleteTextures(8, new int[] { mBgTexture, mainTexture, itembgTexture, itemALLTexture,
                mCopyrightTexture, mParticleTexture, signalTexture, mBgTexture_56_2 }, 0);
        // Each resource gets a fresh texture name, which replaces the field the draws in
        // renderMain read.
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg6); 
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage59);
    	itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
    	itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);

        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
        mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
        signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
        
    	mBgTexture_56_2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage56_2);
	}
    

}
