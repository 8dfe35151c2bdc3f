/*
 * Draws one puzzle stage as a GLSurfaceView renderer: a wall with a door, an eight-segment switch
 * panel, a desk, a figure that spins round a pivot, a chair, an optional story window, and the
 * item bar at the bottom. onSurfaceChanged fits a 2:3 viewport into the surface, publishes it in
 * Global and reloads every texture, and onDrawFrame then renders into that viewport each frame
 * through renderMain. The public fields opendoor, sw_state and stage_state are read on every
 * frame, so whoever changes them decides what the next frame shows. Item ownership flags are
 * re-read from XMLManager on every frame.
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

public class Stage32R implements GLSurfaceView.Renderer
{
	//自身のContext
	private Context appContext;
	//FPSクラス取得
	private FPSClass fps;
	
	/**
	 * Divisors that turn pixel rectangles into texture coordinates for the 1024x1024 atlases;
	 * mainTexture2 is 512 pixels tall, so its vertical coordinates use textureY2 instead.
	 */
	private float textureX = 1024f, textureY = 1024f;
	private float textureY2 = 512f;
	
	/**
	 * Becomes 1 once a frame has been rendered and never goes back to 0 in this class.
	 */
	public int loaded =0;
	public int opendoor =0;
	public int  selectitem = 0,  item4 = 1, item6 = 1,item9 = 1,item11 = 1,item12 = 1;
	
	/**
	 * 1 shows the story window, and any nonzero value also shows the item menu overlay.
	 */
	public int stage_state=0;

	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int Stage32_40_windowbg;
	private int mCopyrightTexture;
	//オヤジ回転
	private float oyaji_rotate = 0f, oyaji_rotate_speed=4f;

	
	//チェック
	public int[] sw_state = {0,0,0,0,0,0,0,0};
	/**
	 * Latch that lets the all-switches sound play just once, because nothing in this class sets it
	 * back to 1.
	 */
	private int sound_allow =1;
	//アイテム描画用画像
	private int itembgTexture;
	private int itemALLTexture;

	
	public Stage32R(Context context)
	{
		appContext = context;
		// Supplies the measured frame rate that scales the rotation in renderMain.
		fps = new FPSClass(5);
	}

	public void renderMain(GL10 gl)
	{
		// Read on every frame, so item changes saved elsewhere appear on the next frame without
		// any notification.
		selectitem	=	XMLManager.read_xml("item",	"selectitem",	appContext);
		item4=XMLManager.read_xml("item",	"item4",	appContext);
		item6=XMLManager.read_xml("item",	"item6",	appContext);
		item9=XMLManager.read_xml("item",	"item9",	appContext);
		item11=XMLManager.read_xml("item",	"item11",	appContext);
		item12=XMLManager.read_xml("item",	"item12",	appContext);


		//fps計算
		fps.calcFPS();

		// Below 180 degrees the spin slows by 0.03 per 60 Hz frame, and past 180 it speeds up
		// again; each step is multiplied by 60/fps so speed is the same at any frame rate, for
		// example at 30 fps the angle moves 8 degrees per frame instead of 4.
		if(oyaji_rotate < 180f){
			oyaji_rotate += oyaji_rotate_speed * (60f/fps.getFPS());
			oyaji_rotate_speed -= 0.03f * (60f/fps.getFPS());
		}
		else{	
			oyaji_rotate += oyaji_rotate_speed * (60f/fps.getFPS());
			oyaji_rotate_speed += 0.03f * (60f/fps.getFPS());
		}
		
		// All eight switch segments must be on before the click sound plays.
		if(sw_state[0]==1&&sw_state[1]==1&&sw_state[2]==1&&sw_state[3]==1&&
				sw_state[4]==1&&sw_state[5]==1&&sw_state[6]==1&&sw_state[7]==1){
			if(sound_allow==1){
				Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
				sound_allow=0;
			}
		}
		//一回転したら角度を戻して風の音
		if(oyaji_rotate>360){
			// Subtracting 360 rather than resetting to 0 keeps the overshoot, and restoring the
			// speed to 4 starts the next slow-then-fast turn the same way as the first.
			oyaji_rotate-=360f;
			Assets.sp.play(Assets.wind2, 1, 1, 0, 0, 1);
			oyaji_rotate_speed = 4f;
		}
		

		
		gl.glEnable(GL10.GL_BLEND);
		// Source colors are added unscaled and only the destination is scaled by alpha, so the
		// stage art is blended as alpha-premultiplied.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//ステージBG
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644f/1024f, 0f/1024f, 160f/1024f, 420f/1024f, 1f,1f,1f,1f);
		// The closed door is drawn before the full background so that the background covers it
		// except where the background image is transparent.
		if(opendoor==0){
			//ドア
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f/textureX, 0f/textureY, 140f/textureX, 280f/textureY, 1f,1f,1f,1f);
		}
		
		
		//ステージBG
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,  0f/1024f, 0f/1024f, 640f/1024f, 720f/1024f, 1f,1f,1f,1f);
		
		//タイトル
		GraphicUtil.drawTexture(gl, 320, 69, 640, 140, mainTexture, 228f/textureX, 0f/textureY, 640f/textureX, 140f/textureY, 1f,1f,1f,1f);
		
		//スイッチ
		GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 0f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		//1
		if(sw_state[0]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 124f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		//2
		if(sw_state[1]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 248f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		//3
		if(sw_state[2]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 372f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		//4
		if(sw_state[3]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 496f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		//5
		if(sw_state[4]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 620f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		//6
		if(sw_state[5]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 744f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		//7
		if(sw_state[6]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 868f/textureX, 864f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		//8
		if(sw_state[7]==1)
			GraphicUtil.drawTexture(gl, 320, 160, 120, 120, mainTexture, 120f/textureX, 682f/textureY, 120f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		
		//塗りつぶし
		GraphicUtil.drawTexture(gl, 600, 428, 80, 120, mainTexture, 321f/textureX, 641f/textureY, 80f/textureX, 120f/textureY, 1f,1f,1f,1f);
		
		// The open door is drawn after the wall and switches so it lies on top of them.
		if(opendoor==1){
			//ドア
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f/textureX, 0f/textureY, 80f/textureX, 320f/textureY, 1f,1f,1f,1f);
		}
		

		
		//机
		GraphicUtil.drawTexture(gl, 320, 370, 640, 500, mainTexture2, 0f/textureX, 0f/textureY2, 640f/textureX, 500f/textureY2, 1f,1f,1f,1f);
		

		

		
		//オヤジ
		gl.glPushMatrix();//原点保存
			// Translating to the pivot and then rotating makes the figure, drawn centered on the
			// origin, spin about (225, 160); the negated angle turns it the opposite way to the
			// angle's sign, and the pop undoes both for the later draws.
			gl.glTranslatef(225f, 160f, 0);
			gl.glRotatef(-1*oyaji_rotate, 0, 0, 1);
			GraphicUtil.drawTexture(gl, 0, 0, 108, 860, mainTexture, 872f/textureX, 0f/textureY, 108f/textureX, 860f/textureY, 1f,1f,1f,1f);
		gl.glPopMatrix();//原点復帰
		
		
		


		
				

		

		//イス-裏
		GraphicUtil.drawTexture(gl, 320, 410, 640, 620, mainTexture3, 0f/textureX, 0f/textureY, 640f/textureX, 620f/textureY, 1f,1f,1f,1f);
		
		
		
		
		//物語描画
		if(stage_state==1){
			//物語背景
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, Stage32_40_windowbg, 0f/textureX, 0f/textureY, 540f/textureX, 540f/textureY, 1f,1f,1f,1f);
			//本
			GraphicUtil.drawTexture(gl, 320, 360, 220, 340, mainTexture3, 644f/textureX, 0f/textureY, 220f/textureX, 340f/textureY, 1f,1f,1f,1f);

		}
		//アイテムメニューを開いている時
		if(stage_state!=0){
			//アイテムBG
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0f/1024f, 244f/1024, 640f/1024f, 720f/1024, 1f,1f,1f,1f);
			
			//アイテムステータス描画
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture, 644f/1024f,244f/1024f, 200f/1024f, 100f/1024f, 1f,1f,1f,1f);
			
		}
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//下部用BG
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f/1024f,0f/1024f,640f/1024f, 240f/1024f, 1f,1f,1f,1f);
		
		//アイテム描画
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		// Each call gets the item's number, its ownership flag and the current selection, so the
		// shared helper decides how each icon looks.
		GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		
		//コピーライト
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f/1024f, 0f/512f, 680f/1024f, 288f/512f, 1f,1f,1f,1f);



		gl.glDisable(GL10.GL_BLEND);

	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps the viewport to a 640x960 virtual space with y growing downward, matching the 2:3
		// viewport chosen in onSurfaceChanged.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW); 
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set only after renderMain returns, so loading state clears once a full frame has been
		// drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		int i = 0, gl_w = 0, gl_h = 0;
		// Finds the largest even width whose 3/2 height still fits, for example w=1080 and h=1200
		// give 800x1200 with offsets 140 and 0, and w=720 and h=1280 give 720x1080 with offsets 0
		// and 100.
		while( i + 2 <= w && i * 3 / 2 + 3 <= h)
		{
			i += 2;
		}
		gl_w = 	i;
		gl_h = i * 3 / 2; 
		Global.mWidth = gl_w;
		Global.mHeight = gl_h;
		Global.mOffsetX = (w - gl_w)/2;
		Global.mOffsetY = (h - gl_h)/2;

		//gl変数をグローバルへ
		Global.gl = gl;
		loadTextures(gl);;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{

		gl.glShadeModel(GL10.GL_FLAT);
	}
	private void loadTextures(GL10 gl)
	{
		Resources r = appContext.getResources();
		// Deletes the names from any earlier load before allocating new ones, so repeated surface
		// changes do not pile up textures; on the first call all names are 0, which GL ignores.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, Stage32_40_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage32_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage32_2);
		mainTexture3 = GraphicUtil.loadTexture(gl, r, R.drawable.stage32_3);
		Stage32_40_windowbg = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_40_windowbg);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

	}

}
