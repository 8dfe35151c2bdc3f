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

public class Stage24R implements GLSurfaceView.Renderer {

	//Texture
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int itembgTexture;
	private int itemALLTexture;
	public int loaded = 0;

	/**
	 * Pixel size of the texture atlases; dividing a pixel rectangle by these gives texture
	 * coordinates, so 140/1024 ≈ 0.137.
	 */
	private float textureX = 1024;
	private float textureY = 1024;

	private int mCopyrightTexture;
	//座標設定
	public int opendoor=0;
	public int selectitem =0;
	public int item4 =1;
	public int item6 =1;
	public int item8 =1;
	public int item9 =1;
	public int item10 =1;

	public int stage_state = 0;
	public int lever_state= 0;


	/**
	 * Each entry is an index into switch_pos_X/Y and must stay within 0..8 or drawing throws; an
	 * entry of 5, for example, picks the sprite at (0, 488).
	 */
	public int[] switch_num = {0,0,0,0};
	public float[] switch_pos_X = {452,556,660,764,868,0,104,208,312};
	public float[] switch_pos_Y = {324,324,324,324,324,488,488,488,488};

	/**
	 * Vertical positions of the four moving hint bars: -11 matches the bars that never move, and
	 * 60 is the lowered position.
	 */
	private float[] hint_pos = {-11,-11,-11,-11};
	private int hint_state=0;
	private int hint_count=0;


	private Context Stage24;

	private FPSClass fps;

	public Stage24R(Context context) {
		this.Stage24 = context;

		fps = new FPSClass(10);
	}
	 public void renderMain(GL10 gl){


		 // Read again on every frame, so an item change appears on the next frame drawn.
		 selectitem = XMLManager.read_xml("item", "selectitem", Stage24);
			item4 = XMLManager.read_xml("item", "item4", Stage24);
			item6 = XMLManager.read_xml("item", "item6", Stage24);
			item8 = XMLManager.read_xml("item", "item8", Stage24);
			item9 = XMLManager.read_xml("item", "item9", Stage24);
			item10 = XMLManager.read_xml("item", "item10", Stage24);


			//FPS更新
			fps.calcFPS();
			if(lever_state==2)
			{
				// Scales the step to the frame rate so the speed in pixels per second stays the
				// same: 7 px per frame at 60 fps, 14 px at 30 fps.
				float move = 60/fps.getFPS()*7;
				// State 0 lowers bar 0 to 60; states 1 to 3 each raise the previous bar while
				// lowering the next; state 4 raises bar 3 and then waits before starting again at
				// 0.
				switch(hint_state)
				{
				case 0:
					hint_pos[0]= hint_pos[0] + move;
					if(hint_pos[0]>60){
						hint_pos[0]=60;
						// Once the bar is clamped, the state holds for 30 more frames: this break
						// leaves the switch with hint_state unchanged, and the state moves on only
						// after hint_count reaches 30.
						if(hint_count<30){
							hint_count++;
							break;}
						hint_state=1;
						hint_count=0;}
					break;
				case 1:
					hint_pos[0]= hint_pos[0] - move;
					hint_pos[1]= hint_pos[1] + move;
					// The two bars start at 60 and -11 and move by the same amount, so they reach
					// their limits on the same frame and both are clamped together.
					if(hint_pos[0]< -11||hint_pos[1]>60){
						hint_pos[0]= -11;
						hint_pos[1]= 60;
						if(hint_count<30){
							hint_count++;
							break;}
						hint_state=2;
						hint_count=0;}
					break;
				case 2:
					hint_pos[1]= hint_pos[1] - move;
					hint_pos[2]= hint_pos[2] + move;
					if(hint_pos[1]< -11||hint_pos[2]>60){

						hint_pos[1]= -11;
						hint_pos[2]= 60;
						if(hint_count<30){
							hint_count++;
							break;}
						hint_state=3;
						hint_count=0;}
					break;
				case 3:
					hint_pos[2]= hint_pos[2] - move;
					hint_pos[3]= hint_pos[3] + move;
					if(hint_pos[2]< -11||hint_pos[3]>60){

						hint_pos[2]=-11 ;
						hint_pos[3]=60 ;
						if(hint_count<30){
							hint_count++;
							break;}
						hint_state=4;
						hint_count=0;}
					break;
				case 4:
					hint_pos[3]= hint_pos[3] - move;
					if(hint_pos[3]< -11)
					{
						hint_pos[3]= -11;
						// A longer hold of 90 frames after all the bars have risen, before the
						// sequence starts again.
						if(hint_count<90){
							hint_count++;
							break;}
						hint_state=0;
						hint_count=0;
					}
					break;
				}

			}

			gl.glEnable(GL10.GL_BLEND);
			//dst.rgb = one*src.rgb + (one - src.a)*dst.rgb
			gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
			/* 背景 下 */
			GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1.0f, 1.0f, 1.0f, 1.0f);

			if(opendoor==0)
				GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

			/* 背景 上 */
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);

			/* ゲーム画面0回目 */
			GraphicUtil.drawTexture(gl, 54,-11, 76, 240, mainTexture, 308/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			// The bars sit at x positions 76 px apart from 54 to 586; the animated ones are
			// hint_pos[0] at 130, [3] at 282, [2] at 510 and [1] at 586, so the hint moves across
			// the columns in the order 130, 586, 510, 282.
			GraphicUtil.drawTexture(gl, 130, hint_pos[0], 76, 240, mainTexture, 388/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 206, -11, 76, 240, mainTexture, 468/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 282, hint_pos[3], 76, 240, mainTexture, 228/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

			GraphicUtil.drawTexture(gl, 358, -11, 76, 240, mainTexture, 228/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 434, -11, 76, 240, mainTexture, 228/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 510, hint_pos[2], 76, 240, mainTexture, 228/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 586, hint_pos[1], 76, 240, mainTexture, 228/textureX, 0/textureY, 76/textureX, 240/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			/* セミコロン */
			GraphicUtil.drawTexture(gl, 70, 364, 100, 120, mainTexture, switch_pos_X[switch_num[0]]/textureX,switch_pos_Y[switch_num[0]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 174, 364, 100, 120, mainTexture, switch_pos_X[switch_num[1]]/textureX,switch_pos_Y[switch_num[1]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 466, 364, 100, 120, mainTexture, switch_pos_X[switch_num[2]]/textureX,switch_pos_Y[switch_num[2]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 570, 364, 100, 120, mainTexture, switch_pos_X[switch_num[3]]/textureX,switch_pos_Y[switch_num[3]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 70, 294, 40, 40, mainTexture, 548/textureX, 0/textureY, 40/textureX, 40/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

			/*歯車*/
			GraphicUtil.drawTexture(gl, 120, 640, 240, 160, mainTexture, 592/textureX, 0/textureY, 240/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 520, 640, 240, 160, mainTexture, 0/textureX, 324/textureY, 240/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			// Lever sprites: state 1 draws one sprite at y 540 and state 2 another at y 640; state
			// 0 draws no lever.
			if(lever_state==1)
				GraphicUtil.drawTexture(gl, 540, 540, 80, 160, mainTexture, 244/textureX, 324/textureY, 80/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			else if(lever_state==2) //レバー挿入時
				GraphicUtil.drawTexture(gl, 540, 640, 120, 160, mainTexture, 328/textureX, 324/textureY, 120/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

			if(opendoor==1)
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0/textureY, 80/textureX, 320/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
/*ズーム画面表示*/
			if(stage_state==1)
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2, 0/textureX, 0/textureY, 540/textureX, 540/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			// The stage_state 2 zoom view repeats the lever choice using the larger sprites from
			// mainTexture3.
			if(stage_state==2){
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture3, 0/textureX, 0/textureY, 540/textureX, 540/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			if(lever_state==1)
				GraphicUtil.drawTexture(gl, 370, 360, 200, 540, mainTexture3, 544/textureX, 0/textureY, 200/textureX, 540/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			else if(lever_state==2) //レバー挿入時
				GraphicUtil.drawTexture(gl, 430, 440, 320, 380, mainTexture3, 0/textureX, 544/textureY, 320/textureX, 380/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

			}

            /* 調べる背景 下 */
			if(stage_state != 0){
			// Any nonzero stage_state puts the examine panel over the whole scene drawn so far.
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0.0f, 0.23828125f, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture, 0.62890625f, 0.23828125f, 0.1953125f, 0.09765625f, 1.0f, 1.0f, 1.0f, 1.0f);
			}
			/* 下背景 上 */
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GraphicUtil.drawTexture(gl, 320,840, 640, 240, itembgTexture, 0.0f, 0.0f, 0.625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
			/*アイテムアイコン表示 4:分度器*/
			GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(8,item8,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
			GraphicUtil.item_display(10,item10,selectitem,itemALLTexture,gl);

			/* 版権 */
		    GraphicUtil.drawTexture(gl, 320,910, 340, 36, mCopyrightTexture, 0.0f, 0.0f, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);


		 // Blending is turned off again so the enabled state does not leak past this frame's
		 // drawing.
		 gl.glDisable(GL10.GL_BLEND);
	 }

	/**
	 * 描画メソッド
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		//画面原点を左上にして、横640*縦960で設定。
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// top=0 and bottom=960 flip the y axis, so y grows downward over a 640×960 logical area
		// whatever the real viewport size.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		/* 描画 */
		renderMain(gl);
		// Set only after a frame has been drawn, so the loading state is cleared once the textures
		// and the first frame are ready.
		this.loaded = 1;
		 Global.loading = 0;

	}


	private void loadTextures(GL10 gl){
		Resources res = this.Stage24.getResources();
 		// Frees the previous textures before loading again, because this runs on every surface
 		// change; on the first call all the ids are 0, which glDeleteTextures ignores.
 		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
 		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage24_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage24_2);
		mainTexture3 = GraphicUtil.loadTexture(gl, res, R.drawable.stage24_3);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}

	/**
	 * surface変更
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// 2:3の比率を保ったまま画面に収まる最大サイズを求める
		int w=0;
		int h=0;
		// Grows the size in 2:3 steps until either side would overflow; for 1080×1920 it stops at
		// 1080×1620.
		for(;;){
			if((w + 2 <= width) && (h + 3 <= height)) {
				w+=2;
				h+=3;
			} else {
				break;
			}
		}

		Global.mWidth = w;
		Global.mHeight = h;

		//オフセットを求める
		Global.mOffsetX=(int)((width - w)/2);
		Global.mOffsetY=(int)((height - h)/2);

		// The GL handle is kept in Global for use outside this renderer.
		Global.gl = gl;

		loadTextures(gl);

	}

	/**
	 * surface作成
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading, which is enough for these textured sprites.
		gl.glShadeModel(GL10.GL_FLAT);
	}
}
