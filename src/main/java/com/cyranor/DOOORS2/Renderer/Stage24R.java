/*
 * Draws one stage scene as an OpenGL ES renderer, in a fixed 640x960 coordinate space that is
 * letterboxed into the largest 2:3 viewport the surface can hold. onSurfaceChanged works out that
 * viewport, stores it in Global and reloads every texture. Each onDrawFrame then sets the
 * projection and calls renderMain. renderMain re-reads the item values through XMLManager,
 * advances the hint animation while lever_state is 2, and paints the layers back to front. The
 * public state fields pick which sprites appear, and loaded and Global.loading are set once a
 * frame has been drawn.
 */
package com.cyranor.DOOORS2.Renderer;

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

public class Stage24R implements GLSurfaceView.Renderer{
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int mCopyrightTexture;
	private int mBgTexture;
	private int itemALLTexture;
	private int itembgTexture;
	/**
	 * Sizes of the texture atlases in pixels; sprite rectangles are given in atlas pixels and
	 * divided by these to get UV coordinates, e.g. 308/1024 ≈ 0.30.
	 */
	private float textureX=1024;
	private float textureY=1024;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;
	public int item6=1;
	public int item8=1;
	public int item9=1;
	public int item10=1;
	public int stage_state=0;
	public int lever_state=0;
	/**
	 * Each of the four entries indexes switch_pos_X/Y to pick one of nine lever frames. Indices
	 * 0–4 lie on atlas row 324 and 5–8 on row 488, so a value of 6 selects pixel (104,488).
	 */
	public int[] switch_num=new int[4];
	public float[] switch_pos_X={452f,556f,660f,764f,868f,0f,104f,208f,312f};
	public float[] switch_pos_Y={324f,324f,324f,324f,324f,488f,488f,488f,488f};
	/**
	 * Y positions of the four animated sprites. -11 is the raised rest height shared with the
	 * static sprites, and 60 is the lowered height.
	 */
	private float[] hint_pos={-11f,-11f,-11f,-11f};
	private int hint_state=0;
	private int hint_count=0;

	private Context Stage24;
	private FPSClass fps;

	public Stage24R(Context context){
		this.Stage24=context;

		fps=new FPSClass(10);
	}

	public void renderMain(GL10 gl){
		this.selectitem = XMLManager.read_xml("item","selectitem",Stage24);
		this.item4=XMLManager.read_xml("item","item4",Stage24);
		this.item6= XMLManager.read_xml("item","item6",Stage24);
		this.item8= XMLManager.read_xml("item","item8",Stage24);
		this.item9= XMLManager.read_xml("item","item9",Stage24);
		this.item10= XMLManager.read_xml("item","item10",Stage24);

		//fps
		fps.calcFPS();
		//戦利品の動き
		if(lever_state==2){
			// Scales the step by frame rate so speed stays near 7 units per 60 fps frame; at 30
			// fps each frame moves 14 units.
			float time_adj=60f/fps.getFPS();
			float movespeed=7f*time_adj;
			float movetop=-11f;
			float movebot=60f;
			int wait=30;
			// Each state lowers one sprite and raises the one before it, in x order 130, 586, 510,
			// 282. At 60 fps the 71-unit drop takes 11 frames (-11+77 clamps to 60). The counter
			// only runs once the position is clamped, so each stop lasts 31 frames.
			switch (hint_state){
				case 0:
					hint_pos[0]+=movespeed;
					if(hint_pos[0]>movebot){
						hint_pos[0]=movebot;
						if(hint_count>=wait){
							hint_state=1;
							hint_count=0;
						}else {
							hint_count++;
						}
					}
					break;
				case 1:
					hint_pos[0]-=movespeed;
					hint_pos[1]+=movespeed;
					if(hint_pos[0]<movetop||hint_pos[1]>movebot) {
						hint_pos[0]=movetop;
						hint_pos[1]=movebot;
						if(hint_count>=wait){
							hint_state=2;
							hint_count=0;
						}else {
							hint_count++;
						}
					}
					break;
				case 2:
					hint_pos[1]-=movespeed;
					hint_pos[2]+=movespeed;
					if(hint_pos[1]<movetop||hint_pos[2]>movebot) {
						hint_pos[1]=movetop;
						hint_pos[2]=movebot;
						if(hint_count>=wait){
							hint_state=3;
							hint_count=0;
						}else {
							hint_count++;
						}
					}
					break;
				case 3:
					hint_pos[2]-=movespeed;
					hint_pos[3]+=movespeed;
					if(hint_pos[2]<movetop||hint_pos[3]>movebot) {
						hint_pos[2]=movetop;
						hint_pos[3]=movebot;
						if(hint_count>=wait){
							hint_state=4;
							hint_count=0;
						}else {
							hint_count++;
						}
					}
					break;
				// Last step only raises the final sprite, then pauses 91 frames before state 0
				// starts the cycle again.
				case 4:
					hint_pos[3]-=movespeed;
					if(hint_pos[3]<movetop) {
						hint_pos[3]=movetop;
						if(hint_count>=90){
							hint_state=0;
							hint_count=0;
						}else {
							hint_count++;
						}
					}
					break;
			}
		}
		//メイン背景（穴）
		gl.glEnable(GL10.GL_BLEND);
		// Premultiplied-alpha blending for the scene layers; the item menu below switches to
		// straight alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320,360,160,420,mBgTexture,0.62890625f,0,0.15625f,0.41015625f,1,1,1,1);
		//扉
		if(opendoor==0){
			// Drawn before the main background, so the closed door shows only through the
			// background's transparent areas over the hole layer.
			GraphicUtil.drawTexture(gl,320,427,140,280,mainTexture,0/textureX,0/textureY,140/textureX,280/textureY,1,1,1,1);
		}
		//メイン背景
		GraphicUtil.drawTexture(gl,320,360,640,720,mBgTexture,0,0,0.62500f,0.703125f,1,1,1,1);
		//戦利品
		GraphicUtil.drawTexture(gl,54,-11,76,240,mainTexture,308/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,130,hint_pos[0],76,240,mainTexture,388/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,206,-11,76,240,mainTexture,468/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		// Sprites at x 130, 282, 510 and 586 follow hint_pos; the rest stay fixed at -11.
		GraphicUtil.drawTexture(gl,282,hint_pos[3],76,240,mainTexture,228/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,358,-11,76,240,mainTexture,228/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,434,-11,76,240,mainTexture,228/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,510,hint_pos[2],76,240,mainTexture,228/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,586,hint_pos[1],76,240,mainTexture,228/textureX,0/textureY,76/textureX,240/textureY,1,1,1,1);
		//レバー
		GraphicUtil.drawTexture(gl,70,364,100,120,mainTexture,switch_pos_X[switch_num[0]]/textureX,switch_pos_Y[switch_num[0]]/textureY,100/textureX,120/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,174,364,100,120,mainTexture,switch_pos_X[switch_num[1]]/textureX,switch_pos_Y[switch_num[1]]/textureY,100/textureX,120/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,466,364,100,120,mainTexture,switch_pos_X[switch_num[2]]/textureX,switch_pos_Y[switch_num[2]]/textureY,100/textureX,120/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,570,364,100,120,mainTexture,switch_pos_X[switch_num[3]]/textureX,switch_pos_Y[switch_num[3]]/textureY,100/textureX,120/textureY,1,1,1,1);
		//ロボット
		GraphicUtil.drawTexture(gl,70,294,40,40,mainTexture,548f/textureX,0,40f/textureX,40f/textureY,1,1,1,1);
		GraphicUtil.drawTexture(gl,120,640,240,160,mainTexture,592f/textureX,0,240f/textureX,160f/textureY,1,1,1,1);
		//破壊された壁
		GraphicUtil.drawTexture(gl,520,640,240,160,mainTexture,0/textureX,324/textureY,240/textureX,160/textureY,1,1,1,1);
		//マサキ上昇下降レバー
		if(lever_state==1){
			GraphicUtil.drawTexture(gl,540,540,80,160,mainTexture,244/textureX,324/textureY,80/textureX,160/textureY,1,1,1,1);
		}else if(lever_state==2){
			GraphicUtil.drawTexture(gl,540,640,120,160,mainTexture,328/textureX,324/textureY,120/textureX,160/textureY,1,1,1,1);
		}
		//扉開いた状態
		if(opendoor==1){
			GraphicUtil.drawTexture(gl,228,437,80,320,mainTexture,144/textureX,0/textureY,80/textureX,320/textureY,1,1,1,1);
		}

		//----------//
		//サブ画面
		//----------//
		if(stage_state==1){
			GraphicUtil.drawTexture(gl,320,360,540,540,mainTexture2,0/textureX,0/textureY,540/textureX,540/textureY,1,1,1,1);
		}
		if(stage_state==2){
			GraphicUtil.drawTexture(gl,320,360,540,540,mainTexture3,0/textureX,0/textureY,540/textureX,540/textureY,1,1,1,1);
			//マサキ上下レバー
			if(lever_state==1){
				GraphicUtil.drawTexture(gl,370,360,200,540,mainTexture3,544/textureX,0/textureY,200/textureX,540/textureY,1,1,1,1);
			}else if(lever_state==2) {
				GraphicUtil.drawTexture(gl,430,440,320,380,mainTexture3,0/textureX,544/textureY,320/textureX,380/textureY,1,1,1,1);
			}
		}
		//--------//
		//アイテム
		//--------//
		//item画面
		if(stage_state!=0) {
			GraphicUtil.drawTexture(gl,320,360,640,720,itembgTexture,0,0.23828125f,0.62500f,0.703125f,1,1,1,1);
			GraphicUtil.drawTexture(gl,320,670,200,100,itembgTexture,0.62890625f,0.23828125f,0.1953125f,0.09765625f,1,1,1,1);
		}
		//アイテムメニュー
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320,840,640,240,itembgTexture,0,0,0.62500f,0.234375f,1,1,1,1);
		// Each call passes an item number, its stored value and the current selection to
		// GraphicUtil.item_display.
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(8,item8,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(10,item10,selectitem,itemALLTexture,gl);
		//コピーライト
		GraphicUtil.drawTexture(gl,320,910,340,36,mCopyrightTexture,0,0,0.6640625f,0.56250f,1,1,1,1);

		gl.glDisable(GL10.GL_BLEND);
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top and bottom are swapped, so y grows downward from 0 at the top edge to 960 at the
		// bottom.
		gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set after the frame has been drawn, so these flags mark that at least one frame with
		// loaded textures is on screen.
		loaded=1;
		Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int mWidth=0;
		int mHeight=0;
		//grow a 2:3 viewport until it reaches the surface size
		for(;mWidth + 2 <= width&&mHeight + 3 <= height;mWidth+=2,mHeight+=3) {}
		Global.mWidth=mWidth;
		Global.mHeight=mHeight;
		Global.mOffsetX=(width-mWidth)/2;
		Global.mOffsetY=(height-mHeight)/2;
		Global.gl = gl;
		// Textures are reloaded on every surface change, not only when the surface is created.
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources r = Stage24.getResources();
		// Releases the names from the previous load. On the first call all are 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl,r,R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl,r,R.drawable.stage24_1);
		mainTexture2 = GraphicUtil.loadTexture(gl,r,R.drawable.stage24_2);
		mainTexture3 = GraphicUtil.loadTexture(gl,r,R.drawable.stage24_3);
		itembgTexture = GraphicUtil.loadTexture(gl,r,R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl,r,R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl,r,R.drawable.copyright);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This is the only state set at creation; viewport and textures wait for onSurfaceChanged,
		// which knows the size.
		gl.glShadeModel(GL10.GL_SMOOTH);
	}
}
