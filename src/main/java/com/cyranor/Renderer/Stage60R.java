package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage60R implements GLSurfaceView.Renderer {
	private int mainTexture;
	private int mBgTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	/**
	 * Pixel size of mainTexture's atlas; pixel offsets are divided by these to get UV fractions,
	 * e.g. 640 / 1024 = 0.625.
	 */
	private float textureX = 1024.0f;
	private float textureY = 2048.0f;
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item12 = 1;
	public int item14 = 1;
	public int item17 = 1;
	public int item18 = 1;
	
	public int set_item = 0;
	public int stage_state = 0;
	
	public int next_stage = 0;
	public int seikai = 0;
	public int lock_state = 0;
	public int move = 0;
	/**
	 * Height and centre y of the smoke strip in the door scene, animated in renderMain from 40 and
	 * 498.
	 */
	public float memori = 40.0f;
	public float memori_tyuusin = 498.0f;
	/**
	 * Overlay alpha for the fade; alfa_cnt runs from -1 to 1 during a move and alfa = 1 -
	 * alfa_cnt².
	 */
	private float alfa = 0.0f;
	private float alfa_cnt = -1.0f;
	public float door_pos = 660.0f;
	/**
	 * Velocity applied to door_pos by obj_move, kept within -2 to 2.
	 */
	private double dx = 0;
	private FPSClass fps;
	
	private Context Stage60;

	public Stage60R(Context context) {
		Stage60 = context;
		fps = new FPSClass(10);
	}
	
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
	    // Top 0 and bottom 960 make y grow downward, matching the pixel positions used in the
	    // atlas.
	    gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    renderMain(gl);
		// Marks that a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}
	
	public void renderMain(GL10 gl) {
		//アイテム取得
		selectitem =  XMLManager.read_xml("item", "selectitem", Stage60);
		// Read every frame, so item changes stored elsewhere appear on the next frame.
		item4 = XMLManager.read_xml("item", "item4", Stage60);
		item12 = XMLManager.read_xml("item", "item12", Stage60);
		item14 = XMLManager.read_xml("item", "item14", Stage60);
		item17 = XMLManager.read_xml("item", "item17", Stage60);
		item18 = XMLManager.read_xml("item", "item18", Stage60);
		
		fps.calcFPS();
		//GLESのブレンド設定
		gl.glEnable (GL10.GL_BLEND);
		// GL_ONE as source factor treats the textures as premultiplied alpha.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); 
		
		// States 0 to 4 share this room background; state 5 draws its own scene in the switch
		// below.
		if(stage_state != 5) {
			//部屋背景----------------------------
			GraphicUtil.drawTexture(gl,320,360,640,724, mainTexture, 0 / textureX ,405 / textureY, 640 / textureX, 724  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			
			//パート
			if(stage_state == 0) {
				GraphicUtil.drawTexture(gl,320,640,360,40, mainTexture, 641 / textureX ,502 / textureY, 360 / textureX, 40 / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			} else {
				GraphicUtil.drawTexture(gl,320,650,280,120, mainTexture, 703 / textureX ,0 / textureY, 280 / textureX, 120  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
		
		//語り----------------
		switch(stage_state) {
			case 0:
				GraphicUtil.drawTexture(gl,320,230,480,80, mainTexture, 222 / textureX ,0 / textureY, 480 / textureX, 80  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 1:
				// Division binds before the 0+, so caption rows sit 81 pixels apart in the atlas:
				// state n reads row 81n; state 4 uses another spot at x 0, y 324.
				GraphicUtil.drawTexture(gl,320,230,480,80, mainTexture, 222 / textureX ,0+81 / textureY, 480 / textureX, 80  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				break;	
			case 2:
				GraphicUtil.drawTexture(gl,320,230,480,80, mainTexture, 222 / textureX ,0+162 / textureY, 480 / textureX, 80  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 3:
				GraphicUtil.drawTexture(gl,320,230,480,80, mainTexture, 222 / textureX ,0+243 / textureY, 480 / textureX, 80  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 4:
				GraphicUtil.drawTexture(gl,320,230,480,80, mainTexture, 0 / textureX ,324 / textureY, 480 / textureX, 80  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				break;
			case 5:
				//奥行
				GraphicUtil.drawTexture(gl,320,360,160,420, mBgTexture, 0.625f , 0, 0.15625f, 0.41015625f, 1.0f, 1.0f, 1.0f, 1.0f);
				
				//扉
				if(opendoor == 0) {
					// The closed door is drawn before the mBgTexture frame at 122 so the frame
					// overlaps it, while the open door at 146 is drawn last and sits on top.
					GraphicUtil.drawTexture(gl,320,427,140,280, mainTexture, 0 / textureX ,0 / textureY, 140 / textureX, 280  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				}
				
				GraphicUtil.drawTexture(gl,320,360,640,720, mBgTexture, 0 ,0, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);
				
				//床
				GraphicUtil.drawTexture(gl,320,162,640,16, mainTexture, 0 / textureX ,1855 / textureY, 640 / textureX, 16  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);	
				
				//左右の柱
				GraphicUtil.drawTexture(gl,120,328,16,380, mainTexture, 984 / textureX ,0 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				GraphicUtil.drawTexture(gl,520,328,16,380, mainTexture, 984 / textureX ,0 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				
				//煙
				GraphicUtil.drawTexture(gl,120,memori_tyuusin,16,memori, mainTexture, 1001 / textureX ,0 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				GraphicUtil.drawTexture(gl,520,memori_tyuusin,16,memori, mainTexture, 1001 / textureX ,0 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				
				
				//フレーム
				GraphicUtil.drawTexture(gl,120,328,16,380, mainTexture, 703 / textureX ,0+121 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				GraphicUtil.drawTexture(gl,520,328,16,380, mainTexture, 703 / textureX ,0+121 / textureY, 16 / textureX, 380  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				
				
				//上枠
				GraphicUtil.drawTexture(gl,320,230,300,40, mainTexture, 720 / textureX ,0+381 / textureY, 300 / textureX, 40  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				
				//扉
				if(opendoor == 1) {
					GraphicUtil.drawTexture(gl,228,437,80,320, mainTexture, 141 / textureX ,0 / textureY, 80 / textureX, 320  / textureY, 1.0f, 1.0f, 1.0f, 1.0f);
				}
				
				break;
		}
		
		//アイコン描写
		GraphicUtil.drawTexture(gl,94,60,200,120, mBgTexture, 0.78125f ,0, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl,320,60,200,120, mBgTexture, 0.78125f ,0, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl,546,60,200,120, mBgTexture, 0.78125f ,0, 0.1953125f, 0.1171875f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//アルファ設定
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
		
		//移動時のフェードアウト//////////////////////////////
		GraphicUtil.drawTexture(gl,320,360,640,724, mainTexture, 0 / textureX ,1130 / textureY, 640 / textureX, 724  / textureY, 1.0f, 1.0f, 1.0f, alfa);
		
		// Trace: alfa_cnt starts at -1 and gains 0.05 a frame, so alpha goes 0, 0.0975, ... up to
		// 1 near frame 20, when the stage swaps under full cover, then back to 0 near frame 40,
		// when the fade resets.
		if(move == 1){
			alfa_cnt += 0.05;
			alfa = -(alfa_cnt * alfa_cnt) + 1.0f; 
			
			if(alfa_cnt >= 0.0f && stage_state != next_stage) {
				stage_state = next_stage;
			}
			
			if(alfa_cnt >= 1.0f) {
				alfa_cnt = -1.0f;
				alfa = 0.0f;
				move = 0;
			}
		}
		
		//煙の動き----------------------------------ズームアウト
		if(stage_state == 5 && opendoor == 0) {
			// The strip grows 3 pixels while its centre rises 1.5 per frame; after 114 frames the
			// centre is 327 and memori 382, about the 380-pixel pillar, so both reset.
			memori_tyuusin -= 1.5;
			memori += 3;
			if(memori_tyuusin <= 328) {
				memori_tyuusin = 498;
				memori = 40;
			}
		}
		/////////////////////////////////////////////
		
		gl.glDisable (GL10.GL_BLEND);
		
		//アイテム枠
		//GLESのブレンド設定
		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); 
		// The item bar is drawn in every state, below the 720-pixel play area.
		GraphicUtil.drawTexture(gl,320,840,640,240, itembgTexture, 0 ,0, 0.625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//アイテム描写
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(17, item17, selectitem, itemALLTexture,gl);
		GraphicUtil.item_display(18, item18, selectitem, itemALLTexture,gl);
		
		//著作権表記
		GraphicUtil.drawTexture(gl,320,910,340,36, mCopyrightTexture, 0 ,0, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glDisable (GL10.GL_BLEND);
		
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int fw = 0;
		int fh = 0;
		//largest 2:3 area that fits the surface
		for(;fw + 2 <= width && fh + 3 <= height;){
			fw += 2;
			fh += 3;
		}
		
		Global.mWidth = fw;
		Global.mHeight = fh;
		Global.mOffsetX = (int) ((width - Global.mWidth) / 2);
		Global.mOffsetY = (int) ((height - Global.mHeight) / 2);
		
		Global.gl = gl;
	    loadTextures(gl);
	    
	    
	}
	
	private void loadTextures(GL10 gl) {
        Resources r = Stage60.getResources();
        // Frees the previous texture names before reloading, so repeated surface changes don't
        // pile up textures; on the first call the fields are 0, which glDeleteTextures ignores.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg6);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage60);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
	}
	
	/**
	 * A positive id pushes dx toward -2 by id² * 0.001 per call, otherwise toward 2; e.g. id 20
	 * changes dx by 0.4. Hitting 40 or 660 pins door_pos there and zeroes dx, so motion stops at
	 * the bounds.
	 */
	public void obj_move(float id) { 
		if(id > 0){
			dx += id * id * -0.001;
			if(dx < -2.0) { dx = -2.0; }
		} else {
			dx += id * id * 0.001;
			if(dx > 2.0) { dx = 2.0; }
		}
		
		door_pos += dx;
		
		if (door_pos < 40) {
			door_pos = 40;
			dx = 0;
		}
		if (door_pos > 660) {
			door_pos = 660;
			dx = 0;
		}
	}
}
