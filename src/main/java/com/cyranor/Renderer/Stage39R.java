/*
 * Draws one puzzle stage on a GLSurfaceView and moves its sliding hint plate. Each frame,
 * renderMain reloads item flags from the XML store, fades the four switch highlights, and layers
 * background, door, text, switch faces and the item bar in a 640x960 logical space.
 * onSurfaceChanged fits a centred 2:3 viewport into the surface and reloads every texture.
 * obj_move is driven from outside with velocities; it updates hint_pos_X and hint_pos_Y, which the
 * next frame draws.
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

public class Stage39R implements GLSurfaceView.Renderer {

	private Context context;
	private FPSClass fps;
	private int mBgTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	
	private float textureX = 1024f;
	private float textureY = 1024f;
	

	public int loaded = 0;
	
	public int opendoor = 0;
	public int selectitem =0;
	/**
	 * Item flags are overwritten from XML at the start of every frame, so these initial values
	 * only matter before the first frame.
	 */
	public int item4 = 1;
	public int item6 = 1;
	public int item11 = 1;
	public int item12 = 1;
	

	//扉オープン
	public int[] sw_state = {0 ,0 ,0 ,0};
	/**
	 * Each sw_cnt entry picks a face frame by indexing sw_pos_X and sw_pos_Y, so it must stay in
	 * 0..5.
	 */
	public int[] sw_cnt = {0 ,0 ,0 ,0};
	/**
	 * Highlight opacity for each switch; renderMain lowers it by 0.05 per frame, so a value of 1.0
	 * fades out in about 20 frames.
	 */
	public float[] sw_alpha = {0.0f,0.0f,0.0f,0.0f};
	/**
	 * Atlas pixel positions of the six switch face frames, paired by index with sw_pos_Y.
	 */
	public float[] sw_pos_X = {748,852,0,104,208,312};
	public float[] sw_pos_Y = {408,408,712,712,712,712};

	public int lock_state = 0;//スタート
	public int move_lock_state = 0;
	
	/**
	 * obj_move keeps this within 80..560 and hint_pos_Y within 160..250; the starting values sit
	 * at the left and bottom limits.
	 */
	public float hint_pos_X = 80;//スタート
	public float hint_pos_Y = 250;

	//ＬＤ
	private double dx = 0;//スタート移動量
	/**
	 * Velocity carried between obj_move calls, capped at ±1.8 for dx and ±1.2 for dy.
	 */
	private double dy = 0;//スタート移動量
	
	

	
	public Stage39R(Context context) {
		this.context = context;
		fps = new FPSClass(10);
	}


	/**
	 * Texture coordinates are atlas pixels divided by 1024 to get the 0..1 range.
	 */
	public void renderMain(GL10 gl) {
		//ロード
		selectitem =  XMLManager.read_xml("item","selectitem",context);
		item4 =  XMLManager.read_xml("item","item4",context);
		item6 =  XMLManager.read_xml("item","item6",context);
		item11 =  XMLManager.read_xml("item","item11",context);
		item12 =  XMLManager.read_xml("item","item12",context);
		
		
		for(int j = 0; j < 4; j++){
			if(sw_alpha[j] > 0){
				sw_alpha[j] -= 0.05;
				// Clamp so a step past zero never leaves a negative alpha for drawTexture_alpha.
				if(sw_alpha[j] < 0)
				{
					sw_alpha[j] = 0;
				}
			}
		}
		
		fps.calcFPS();

		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE the source colour is added without scaling by its alpha, so the stage art
		// blends as premultiplied colour.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		//背景描画
		GraphicUtil.drawTexture(gl, 320.0f, 360.0f, 160.0f, 420.0f, mBgTexture, 644f/1024, 0/1024f,160f/1024f,420f/1024f,1.0f,1.0f,1.0f,1.0f);
		
		if(opendoor != 1){
			GraphicUtil.drawTexture(gl, 320.0f, 427.0f, 140.0f, 280.0f, mainTexture, 0/textureX, 0/textureY,140f/textureX,280f/textureY,1.0f,1.0f,1.0f,1.0f);
		}
		
		// The full-screen background layer is drawn after the door, so the door shows only where
		// this layer is transparent.
		GraphicUtil.drawTexture(gl, 320.0f, 360.0f, 640.0f, 720.0f, mBgTexture, 0/1f, 0/1f,640f/1024f,720f/1024f,1.0f,1.0f,1.0f,1.0f);
		
		//文字
		GraphicUtil.drawTexture(gl, 320.0f, 160.0f, 340.0f, 88.0f, mainTexture, 552/textureX, 0/textureY,340f/textureX,88f/textureY,1.0f,1.0f,1.0f,1.0f);
		// The hint strip and plate use hint_pos_X and hint_pos_Y, which obj_move changes.
		GraphicUtil.drawTexture(gl, hint_pos_X, 160.0f, 800.0f, 80.0f, mainTexture, 0/textureX, 324/textureY,800f/textureX,80f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 320.0f, hint_pos_Y, 320.0f, 80.0f, mainTexture, 228/textureX, 0/textureY,320f/textureX,80f/textureY,1.0f,1.0f,1.0f,1.0f);
		//大枠
		GraphicUtil.drawTexture(gl, 320.0f, 150.0f, 640.0f, 300.0f, mainTexture, 0/textureX, 408/textureY,640f/textureX,300f/textureY,1.0f,1.0f,1.0f,1.0f);

		GraphicUtil.drawTexture(gl, 70.0f, 428.0f, 100.0f, 100.0f, mainTexture, 644/textureX, 408/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 180.0f, 428.0f, 100.0f, 100.0f, mainTexture, 644/textureX, 408/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 460.0f, 428.0f, 100.0f, 100.0f, mainTexture, 644/textureX, 408/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 570.0f, 428.0f, 100.0f, 100.0f, mainTexture, 644/textureX, 408/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);

		
		
		GraphicUtil.drawTexture_alpha(gl, 70.0f, 428.0f, 100.0f, 100.0f, mainTexture, 416/textureX, 712/textureY, 100f/textureX, 100f/textureY, sw_alpha[0]);
		GraphicUtil.drawTexture_alpha(gl, 180.0f, 428.0f, 100.0f, 100.0f, mainTexture, 416/textureX, 712/textureY, 100f/textureX, 100f/textureY, sw_alpha[1]);
		GraphicUtil.drawTexture_alpha(gl, 460.0f, 428.0f, 100.0f, 100.0f, mainTexture, 416/textureX, 712/textureY, 100f/textureX, 100f/textureY, sw_alpha[2]);
		GraphicUtil.drawTexture_alpha(gl, 570.0f, 428.0f, 100.0f, 100.0f, mainTexture, 416/textureX, 712/textureY, 100f/textureX, 100f/textureY, sw_alpha[3]);
		
		// Switch faces are drawn over their highlights, and the frame is chosen by sw_cnt through
		// the sw_pos tables.
		GraphicUtil.drawTexture(gl, 70.0f, 428.0f, 100.0f, 100.0f, mainTexture, sw_pos_X[sw_cnt[0]]/textureX,sw_pos_Y[sw_cnt[0]]/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 180.0f, 428.0f, 100.0f, 100.0f, mainTexture, sw_pos_X[sw_cnt[1]]/textureX,sw_pos_Y[sw_cnt[1]]/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 460.0f, 428.0f, 100.0f, 100.0f, mainTexture, sw_pos_X[sw_cnt[2]]/textureX,sw_pos_Y[sw_cnt[2]]/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 570.0f, 428.0f, 100.0f, 100.0f, mainTexture, sw_pos_X[sw_cnt[3]]/textureX,sw_pos_Y[sw_cnt[3]]/textureY,100f/textureX,100f/textureY,1.0f,1.0f,1.0f,1.0f);

		
		
		//ドア
		if(opendoor == 1)
			GraphicUtil.drawTexture(gl, 228.0f, 437.0f, 80.0f, 320.0f, mainTexture, 144/textureX, 0/textureY,80f/textureX,320f/textureY,1.0f,1.0f,1.0f,1.0f);

		// The item bar switches to ordinary alpha blending, where source colour is scaled by its
		// alpha.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,  GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture(gl, 320.0f, 840.0f, 640.0f, 240.0f, itembgTexture, 0/1f, 0/1f,640f/1024f,240f/1024f,1.0f,1.0f,1.0f,1.0f);//背景
		
		//items

		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture, gl);
		GraphicUtil.item_display(11,item11,selectitem,itemALLTexture, gl);
		// Item 9 is given a fixed state of 2 instead of a value read from XML.
		GraphicUtil.item_display(9,2,selectitem,itemALLTexture, gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture, gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture, gl);
		
		//copy
		GraphicUtil.drawTexture(gl, 320.0f, 910.0f, 340.0f, 36.0f, mCopyrightTexture, 0/1024f, 0/1024f,680f/1024f,576f/1024f,1.0f,1.0f,1.0f,1.0f);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is 960, so y grows downward across a 640x960 space that matches the
		// 2:3 viewport.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f,0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		

		renderMain(gl);
		
		// Both flags are set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int mWidth = 0;
		int mHeight = 0;

		// Grows the size in 2:3 steps until either side would overflow. For a 1080x1920 surface,
		// width stops it at 1080x1620, giving offsets 0 and 150.
		while (true) {
			if (mWidth + 2 > width)
				break;
			if (mHeight + 3 > height)
				break;
			mWidth += 2;
			mHeight += 3;
		}

		Global.mWidth = mWidth;
		Global.mHeight = mHeight;
		Global.mOffsetX = (width - mWidth) / 2;
		Global.mOffsetY = (height - mHeight) / 2;
		
		Global.gl = gl;

		// Runs on every surface change, and loadTextures deletes the old names first, so reloading
		// does not pile up textures.
		loadTextures(gl);

	}
	
	private void loadTextures(GL10 gl) {
		
		 Resources r = context.getResources();
		 //背景
		 gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		 mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		 //ボタンALL
		 mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage39);
		 itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		 itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		 mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
		
	}

	
	//ＬＤ
	public void obj_move(float veloX,float veloY){

		/* スタートhintX */
		
		if (veloX > 0) {
			// The step grows with the square of the velocity and has the opposite sign, so veloX =
			// 40 adds -0.8 to dx.
			dx += (veloX) * (veloX) * -0.0005 ;
			if (dx < -1.8) {
				dx = -1.8;
			}
		} else {
			dx += (veloX) * (veloX) * 0.0005;
			if (dx > 1.8) {
				dx = 1.8;
			}
		}
		
		hint_pos_X += dx;
		// Reaching either edge clamps the position and stops the motion.
		if (hint_pos_X < 80) {
			hint_pos_X = 80;
			dx = 0;
		}
		if (hint_pos_X > 560) {
			hint_pos_X = 560;
			dx = 0;
		}
		
		//ＳTART　hintY
		if (veloY > 0) {
			// With veloY = 30, dy falls by 0.36, and since hint_pos_Y subtracts dy, the plate
			// moves down.
			dy += (veloY) * (veloY) * -0.0004 ;
			if (dy < -1.2) {
				dy = -1.2;
			}
		} else {
			dy += (veloY) * (veloY) * 0.0004;
			if (dy > 1.2) {
				dy = 1.2;
			}
		}
		
		hint_pos_Y -= dy;
		if (hint_pos_Y < 160) {
			hint_pos_Y = 160;
			dy = 0;
		}
		if (hint_pos_Y > 250) {
			hint_pos_Y = 250;
			dy = 0;
		}
		
		
		//スタート　ボタンＩＮ
		if(dx < 0.7 && dy < 0.3 && dx > -0.7 && dy > -0.3){
		if(hint_pos_Y < 164 && hint_pos_X < 322 && hint_pos_X > 318){
			//再生
			
			Assets.sp.play(Assets.onoff,1, 1, 0, 0, 1);
			move_lock_state = 1;
			hint_pos_Y = 160;
			hint_pos_X = 320;
		}
		}
	}
}
