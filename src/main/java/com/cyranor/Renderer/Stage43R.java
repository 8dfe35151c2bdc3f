/*
 * Draws one puzzle screen with OpenGL ES 1.0 and moves a hanging lamp sideways from tilt input.
 * The surface callbacks fit a 2:3 viewport and load the textures before any frame is drawn. Each
 * frame, renderMain reads the item flags from XML, fades the switch flashes, draws the room in
 * layers, then the item bar. obj_move and renderMain share light_pos, light_pos_back and
 * light_move: obj_move starts a slide, and renderMain carries it out 5 pixels per frame until the
 * target is reached.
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

public class Stage43R implements GLSurfaceView.Renderer{
	private Context Stage43;
	private FPSClass fps;
	
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	
	/**
	 * Texture sheets are 1024 pixels square, so each pixel rectangle divided by these gives
	 * texture coordinates.
	 */
	private float textureX=1024;
	private float textureY=1024;
	
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;
	public int item6=1;
	public int item9=1;
	public int item11=1;	
	public int item12=1;
	public int item13=0;
	public int set_item=0;
	
	/**
	 * One entry per stamp or switch, in the order left stamp, right stamp, left switch, right
	 * switch.
	 */
	public int[] sw_state={0,0,0,0};
	/**
	 * Flash strength of each stamp or switch; renderMain lowers it by 0.05 per frame, so a flash
	 * of 1.0 fades out in 20 frames.
	 */
	public float[] sw_alpha={0.0f,0.0f,0.0f,0.0f};
	/**
	 * Each count picks a cell of the two tables below, so it must stay within 0 to 5.
	 */
	public int[] sw_cnt={0,0,0,0};
	public float[] sw_pos_X={543.0f,624.0f,705.0f,786.0f,867.0f,0};
	public float[] sw_pos_Y={321.0f,321.0f,321.0f,321.0f,321.0f,442};

	public int floor_sw=0;
	public int stage_state=0;
	/**
	 * Target position built up by obj_move from tilt; it is held between 120 and 520.
	 */
	public float light_pos_back=320.0f;
	public float light_pos=320.0f;
	/**
	 * 0 means idle; 1 to 4 name a slide in progress, as handled in renderMain.
	 */
	public int light_move=0;
	/**
	 * Tilt speed kept between calls to obj_move, so the lamp coasts; it stays within -2 to 2.
	 */
	private double dx = 0.0f;
	
	public Stage43R(Context context) {
		Stage43 = context;
		fps = new FPSClass(10);
	}
	public void renderMain(GL10 gl){
		// These values are read again on every frame, so changes written elsewhere show on the
		// next frame.
		selectitem=XMLManager.read_xml("item","selectitem",Stage43);
		item4=XMLManager.read_xml("item","item4",Stage43);
		item6=XMLManager.read_xml("item","item6",Stage43);
		item9=XMLManager.read_xml("item","item9",Stage43);
		item11=XMLManager.read_xml("item","item11",Stage43);
		item12=XMLManager.read_xml("item","item12",Stage43);
		item13=XMLManager.read_xml("item","item13",Stage43);
		
		fps.calcFPS();
		
		// Fading runs before drawing, so this frame already shows the lowered alpha.
		for(int i=0;i<4;i++){
			if(sw_alpha[i]>0.0f){
				sw_alpha[i]-=0.05;
				if(sw_alpha[i]<0.0f) sw_alpha[i]=0.0f;
			}	
		}
		
		gl.glEnable(GL10.GL_BLEND);
		// Source colour is added unscaled, which suits textures whose colour is already multiplied
		// by alpha.
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// This strip and the closed door are drawn before the full background, so the background
		// is layered over them.
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture
				, 641/1024f, 0/1024f
				, 160/1024f, 420/1024f
				, 1, 1, 1, 1);
		//扉
		if(opendoor==0){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture
					, 0/textureX, 0/textureY
					, 140/textureX, 280/textureY
					, 1, 1, 1, 1);
		}
		
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 640,  720, mBgTexture
				, 0/1024f, 0/1024f
				, 640/1024f, 720/1024f
				, 1, 1, 1, 1);		
		GraphicUtil.drawTexture(gl, 320, 9, 640,  20, mainTexture
				, 81/textureX, 442/textureY
				, 640/textureX, 20/textureY
				, 1, 1, 1, 1);	
				
		//左スタンプ
		GraphicUtil.drawTexture(gl, 120, 330, 120, 120, mainTexture
				, 765/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, 1, 1, 1, 1);	
	
		//右スタンプ
		GraphicUtil.drawTexture(gl, 520, 330, 120, 120, mainTexture
				, 765/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, 1, 1, 1, 1);	
		
		//左スイッチ
		GraphicUtil.drawTexture(gl, 120, 470, 120, 120, mainTexture
				, 765/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, 1, 1, 1, 1);	
		
		//右スイッチ
		GraphicUtil.drawTexture(gl, 520, 470, 120, 120, mainTexture
				, 765/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, 1, 1, 1, 1);	
		
		//左スタンプ
		GraphicUtil.drawTexture(gl, 120, 330, 80, 80, mainTexture
				, sw_pos_X[sw_cnt[0]]/textureX, sw_pos_Y[sw_cnt[0]]/textureY
				, 80/textureX, 80/textureY
				, 1, 1, 1, 1);	
		
		//右スタンプ
		GraphicUtil.drawTexture(gl, 520, 330, 80, 80, mainTexture
				, sw_pos_X[sw_cnt[1]]/textureX, sw_pos_Y[sw_cnt[1]]/textureY
				, 80/textureX, 80/textureY
				, 1, 1, 1, 1);	
		
		//左スイッチ
		GraphicUtil.drawTexture(gl, 120, 470, 80, 80, mainTexture
				, sw_pos_X[sw_cnt[2]]/textureX, sw_pos_Y[sw_cnt[2]]/textureY
				, 80/textureX, 80/textureY
				, 1, 1, 1, 1);	
		
		//右スイッチ
		GraphicUtil.drawTexture(gl, 520, 470, 80, 80, mainTexture
				, sw_pos_X[sw_cnt[3]]/textureX, sw_pos_Y[sw_cnt[3]]/textureY
				, 80/textureX, 80/textureY
				, 1, 1, 1, 1);	

		//左スイッチ
		GraphicUtil.drawTexture_alpha(gl, 120, 330, 120, 120, mainTexture
				, 886/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, sw_alpha[0]);	
			
		//右スイッチ
		GraphicUtil.drawTexture_alpha(gl, 520, 330, 120, 120, mainTexture
				, 886/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, sw_alpha[1]);	
		
		//左スイッチ
		GraphicUtil.drawTexture_alpha(gl, 120, 470, 120, 120, mainTexture
				, 886/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, sw_alpha[2]);	
		
		//右スイッチ
		GraphicUtil.drawTexture_alpha(gl, 520, 470, 120, 120, mainTexture
				, 886/textureX, 0/textureY
				, 120/textureX, 120/textureY
				, sw_alpha[3]);	
				
		//ドア背景
		if(opendoor==1){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture
					, 141/textureX, 0/textureY
					, 80/textureX, 320/textureY
					, 1, 1, 1, 1);	
		}
		
		//スイッチ
		if(floor_sw==0){
			// Floor switch off: the unlit switch and a fixed lamp; when on, the lamp is drawn at
			// light_pos.
			GraphicUtil.drawTexture(gl, 320, 660, 180, 120, mainTexture
					, 181/textureX, 321/textureY
					, 180/textureX, 120/textureY
					, 1, 1, 1, 1);	
			//ランプ
			GraphicUtil.drawTexture(gl, 320, 60, 180, 120, mBgTexture
					, 802/1024f, 0/1024f
					, 180/1024f, 120/1024f
					, 1, 1, 1, 1);	
		}	
		else{
			GraphicUtil.drawTexture(gl, 320, 660, 180, 120, mainTexture
					, 362/textureX, 321/textureY
					, 180/textureX, 120/textureY
					, 1, 1, 1, 1);	
			
			//ランプ
			GraphicUtil.drawTexture(gl, light_pos, 120, 380, 240, mainTexture
					, 222/textureX, 0/textureY
					, 380/textureX, 240/textureY
					, 1, 1, 1, 1);	
		
		}
		
		//部屋を移動
		if(light_pos<=140){
			//左よくあるやつ
			GraphicUtil.drawTexture(gl, 120, 180, 80, 120, mainTexture
					, 684/textureX, 0/textureY
					, 80/textureX, 120/textureY
					, 1, 1, 1, 1);	
		}
		else if(light_pos>=500){
			//右
			GraphicUtil.drawTexture(gl, 520, 180, 80, 120, mainTexture
					, 603/textureX, 0/textureY
					, 80/textureX, 120/textureY
					, 1, 1, 1, 1);	
		}
		
		// Each case steps 5 pixels and snaps to its end point, then syncs light_pos_back so
		// obj_move starts from the new position. For example, case 2 takes 40 frames to go from
		// 320 to 520.
		switch(light_move){
		case 0:
			break;
		case 1:
			light_pos+=5;
			if(light_pos>=320){
				light_pos=320;
				light_move=0;
				light_pos_back=320;
			}
			break;
		case 2:
			light_pos+=5;
			if(light_pos>=520){
				light_pos=520;
				light_move=0;
				light_pos_back=520;
			}
			break;
		case 3:
			light_pos-=5;
			if(light_pos<=320){
				light_pos=320;
				light_move=0;
				light_pos_back=320;
			}
			break;
		case 4:
			light_pos-=5;
			if(light_pos<=120){
				light_pos=120;
				light_move=0;
				light_pos_back=120;
			}
			break;
		}
		
		// Drawn after the floor switch so it covers it while item 13 is 0.
		if(item13==0){
			//スイッチ（OFF時）
			GraphicUtil.drawTexture(gl, 320, 660, 180, 120, mainTexture
					, 0/textureX, 321/textureY
					, 180/textureX, 120/textureY
					, 1, 1, 1, 1);
		}
		
		// The item bar uses ordinary alpha blending, unlike the scene above.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		//itembg
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture
				, 0/1024f, 0/1024f
				, 640/1024f, 240/1024f
				, 1, 1, 1, 1);	
		
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(9,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);		
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);		
		GraphicUtil.item_display(13,item13,selectitem,itemALLTexture,gl);		
		
		GraphicUtil.drawTexture(gl,320,910,340,36, mCopyrightTexture
				,   0/1024.0f, 0/1024.0f
				, 680/1024.0f, 576/1024.0f
				,1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glDisable(GL10.GL_BLEND);
	}

	public void onDrawFrame(GL10 gl) {
		// Global viewport values come from onSurfaceChanged, which must run before the first
		// frame.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        // PROJECTION行列の設定
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps a 640 by 960 area with y running down from the top, matching the pixel positions
		// used in renderMain.
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);

        // MODELVIEW行列の設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		 // Clear screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set after the first frame is drawn, marking loading as done.
		loaded=1;
		Global.loading=0;
	}
 
	public void onSurfaceChanged(GL10 gl, int width, int height) {
			// 2:3の比率で画面に合わせたサイズを求める
	        int w = 0;
	        int h = 0;
	        // Grows a 2:3 rectangle until the next step would leave the screen. For example, 1080
	        // by 1920 gives 1080 by 1620, with a vertical offset of 150.
	        for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3){
	        }
	        Global.mWidth = w;
	        Global.mHeight = h;
	        Global.mOffsetX = (width - Global.mWidth) / 2;
	        Global.mOffsetY = (height - Global.mHeight) / 2;
	        // Shares the GL handle through Global for use elsewhere.
	        Global.gl = gl;
	        loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl){
		Resources res = Stage43.getResources();
		// Frees textures from an earlier surface; on the first call all names are 0, which OpenGL
		// ignores.
		gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg5);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage43);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage40_2);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    gl.glShadeModel(GL10.GL_FLAT);	    
	}
	
	public void obj_move(float dxgy){
		// Tilt is ignored while the floor switch is off or a slide is running.
		if(floor_sw == 1 && light_move==0){
			
			
			// Tilt between -1 and 1 leaves dx unchanged. A tilt of 10 changes dx by 0.1 per call,
			// so stronger tilt speeds up faster.
			if(dxgy > 1){
				dx -= dxgy * dxgy * 0.001;
				if(dx < -2)  dx = -2.0f;
			}else if(dxgy < -1){
				dx += dxgy * dxgy * 0.001;
				if(dx > 2)  dx = 2.0f;
			}
			
			light_pos_back+=dx;
			// The exact float comparisons work because slides always end by setting light_pos to
			// exactly 120, 320 or 520. From the middle, the target must move 40 pixels left or 20
			// pixels right to start a slide.
			if(light_pos==320){
				if(light_pos_back<=120+160){
					Assets.gaa.start();
					light_move=4;
					dx=0.0f;
				}
				else if(light_pos_back>=320+20){
					Assets.gaa.start();
					light_move=2;
					dx=0.0f;
				}
			}
			else if(light_pos==120){
				// From an end, moving the target 20 pixels back toward the middle starts the
				// return slide.
				if(light_pos_back>=320-180){
					Assets.gaa.start();
					light_move=1;
					dx=0.0f;					
				}
			}
			else if(light_pos==520){
				if(light_pos_back<=320+180){
					Assets.gaa.start();
					light_move=3;
					dx=0.0f;
				}
			}
			// Clamping after the checks keeps the target inside the lamp's range of travel.
			if(light_pos_back<=120)	 light_pos_back=120;
			else if(light_pos_back>=520) light_pos_back=520;
		}
	}
	
}
