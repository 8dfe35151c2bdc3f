/*
 * Draws one room each frame with OpenGL ES 1.0. The frame holds door and room sprites, an overlay
 * window chosen by stage_state and right_open_state, and an item bar filled from XML storage read
 * on every frame. onSurfaceChanged fits a 2:3 viewport into the surface and reloads all textures.
 * onDrawFrame resets a 640x960 orthographic projection and calls renderMain. sw_tap cycles the
 * three switch states, which both tint the switches in the window and decide opendoor. The public
 * fields are read on every draw, so changes to them show on the next frame.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage12R implements GLSurfaceView.Renderer {

	/**
	 * Context used for the XMLManager reads on every frame and for the Resources that loadTextures
	 * needs.
	 */
	private Context Stage12;

	public Stage12R(Context context) {
		Stage12 = context;
	}


	private static float[] item_pos_X =   {    0,   76,  198,  320,   442, 564};      //アイテムボックス処理

	private int    mainTexture;
	/**
	 * Pixel size of mainTexture's atlas. Source rectangles are divided by it, so a 140-pixel-wide
	 * region becomes 140/1024 ≈ 0.137 of the texture width.
	 */
	private float textureX = 1024;
	private float textureY = 512;
	private int    mBgTexture;

	private int    mainTexture2;

	/**
	 * Pixel size used for both mainTexture2 and stage11_20_windowbg regions.
	 */
	private float textureX2 = 1024;
	private float textureY2 = 1024;

	private int    mCopyrightTexture;
	private int    itembgTexture;
	private int    itemALLTexture;


	private int stage11_20_windowbg;

	/**
	 * Becomes 1 once the first frame has been drawn and is not reset in this class.
	 */
	public int     loaded = 0;
	/**
	 * 0 draws the closed door sprite only; any nonzero value adds the second sprite over it; 2
	 * also replaces the door sprite with a narrower one further left.
	 */
	public int   opendoor = 0;
	public int   selectitem  =  0;
	public int   item4 = 1;
	public int   item5 = 1;
	public int   item6 = 1;
	/**
	 * 1 draws the overlay window; any nonzero value also draws the lower frame over the room.
	 */
	public int stage_state = 0;

	public int right_open_state = 0;

	/**
	 * Each entry stays in 0..4 because of sw_tap, so it can index the five-entry colour arrays
	 * directly.
	 */
	public int [] sw_state = new int [3];

	/**
	 * Tint colours indexed by sw_state; index 4 is white, which leaves the switch texture
	 * untinted.
	 */
	public float [] sw_color_R = {0.3f, 0.9f, 0.6f, 0.0f, 1.0f};

	public float [] sw_color_G = {0.8f, 0.0f, 0.2f, 0.7f, 1.0f};
	public float [] sw_color_B = {0.1f, 0.0f, 0.8f, 1.0f, 1.0f};

	public void renderMain(GL10 gl) {

		// Reading storage on every frame keeps the item bar in step with values written elsewhere,
		// at the cost of four reads per draw.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage12);
		item4   =  XMLManager.read_xml("item","item4",  Stage12);
		item5   =  XMLManager.read_xml("item","item5", Stage12);
		item6   =  XMLManager.read_xml("item","item6", Stage12);

		// With GL_ONE the source colour is not scaled by its alpha, unlike the item bar pass
		// further down.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


		// The door frame and doors are drawn before the room background, so they show only through
		// its transparent pixels.
		GraphicUtil.drawTexture(gl,320,360,160,420,mBgTexture,  (float)161/256,(float)0/256,(float)40/256,(float)105/256,1.0f,1.0f,1.0f,1.0f);// 右扉枠
		if(opendoor != 2) GraphicUtil.drawTexture(gl,320,427,140,280,mainTexture,0/textureX,0/textureY,140/textureX,280/textureY,1.0f,1.0f,1.0f,1.0f);// 左右扉表示
		GraphicUtil.drawTexture(gl,320,360,640,720,mBgTexture,0/256.0f,0/256.0f,(float)160/256,(float)180/256,1.0f,1.0f,1.0f,1.0f);// 部屋背景
		GraphicUtil.drawTexture(gl,120,428,200,200,mainTexture,228/textureX,0/textureY,200/textureX,200/textureY,1.0f,1.0f,1.0f,1.0f);// 左扉
		GraphicUtil.drawTexture(gl,520,428,200,200,mainTexture,432/textureX,0/textureY,200/textureX,200/textureY,1.0f,1.0f,1.0f,1.0f);// 右扉
		GraphicUtil.drawTexture(gl,320,260,100,20,mainTexture,636/textureX,0/textureY,100/textureX,20/textureY,1.0f,1.0f,1.0f,1.0f);// ド表示
		if(opendoor != 0)GraphicUtil.drawTexture(gl,320,260,100,20,mainTexture,740/textureX,0/textureY,100/textureX,20/textureY,1.0f,1.0f,1.0f,1.0f);// ド表示

		if(opendoor == 2) GraphicUtil.drawTexture(gl,228,437,80,320,mainTexture,144/textureX,0/textureY,80/textureX,320/textureY,1.0f,1.0f,1.0f,1.0f);// 右扉表示

		if(stage_state ==1)
		{
			// The window covers a 540x540 area centred in the room, over the door sprites.
			GraphicUtil.drawTexture(gl,320,360,540,540,stage11_20_windowbg,0/textureX2,0/textureY2,540/textureX2,540/textureY2,1.0f,1.0f,1.0f,1.0f);// 枠

			if(right_open_state ==0) {

				GraphicUtil.drawTexture(gl, 320, 360, 420, 420, mainTexture2, 0 / textureX2, 0 / textureY2, 420 / textureX2, 420 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 中身
				GraphicUtil.drawTexture(gl, 320, 360, 400, 400, mainTexture2, 484 / textureX2, 424 / textureY2, 400 / textureX2, 400 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 蓋
			}
				else
				{
					GraphicUtil.drawTexture(gl, 320, 360, 420, 420, mainTexture2, 0 / textureX2, 0 / textureY2, 420 / textureX2, 420 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);//左チップ
					GraphicUtil.drawTexture(gl, 320, 360, 240, 240, mainTexture2, 424 / textureX2, 0 / textureY2, 240 / textureX2, 240 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);//右チップ

					GraphicUtil.drawTexture(gl, 210, 360, 100, 100, mainTexture2, 668 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 枠1
					// Each switch reuses one texture region, tinted by the colour at its sw_state
					// index; the frame under it is drawn untinted.
					GraphicUtil.drawTexture(gl, 210, 360, 100, 100, mainTexture2, 772 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, sw_color_R[sw_state[0]], sw_color_G[sw_state[0]], sw_color_B[sw_state[0]], 1.0f);// スイッチ1
					GraphicUtil.drawTexture(gl, 320, 360, 100, 100, mainTexture2, 668 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 枠2
					GraphicUtil.drawTexture(gl, 320, 360, 100, 100, mainTexture2, 772 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, sw_color_R[sw_state[1]], sw_color_G[sw_state[1]], sw_color_B[sw_state[1]], 1.0f);// スイッチ2
					GraphicUtil.drawTexture(gl, 430, 360, 100, 100, mainTexture2, 668 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 枠3
					GraphicUtil.drawTexture(gl, 430, 360, 100, 100, mainTexture2, 772 / textureX2, 0 / textureY2, 100 / textureX2, 100 / textureY2, sw_color_R[sw_state[2]], sw_color_G[sw_state[2]], sw_color_B[sw_state[2]], 1.0f);// スイッチ3

					GraphicUtil.drawTexture(gl, 320, 560, 480, 140, mainTexture2, 0 / textureX2, 424 / textureY2, 480 / textureX2, 140 / textureY2, 1.0f, 1.0f, 1.0f, 1.0f);// 蓋

				}










		}
		if(stage_state !=0){
			GraphicUtil.drawTexture(gl,320,360,640,720,itembgTexture,0/256.0f,61/256.0f,(float)160/256,(float)180/256,1.0f,1.0f,1.0f,1.0f);//右 下枠
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture, 161 / 256.0f, 61 / 256.0f, 50 / 256.0f, 25 / 256.0f, 1.0f, 1.0f, 1.0f, 1.0f);//位置調整
		}

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//描画部分
		GraphicUtil.drawTexture(gl,320,840,640,240,itembgTexture,0/256.0f,0/256.0f,(float)160/256,(float)60/256,1.0f,1.0f,1.0f,1.0f);             //枠

		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);//アイテム表示
		// Slots 2 and 3 always receive 2 instead of a stored value.
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);//アイテム表示
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);//アイテム表示

		GraphicUtil.drawTexture(gl,320,910,340,36,mCopyrightTexture,0/256.0f,0/256.0f,(float)170/256,(float)144/256,1.0f,1.0f,1.0f,1.0f);// 枠表示

		gl.glDisable(GL10.GL_BLEND);
	}

	/**
	 * Viewport and projection are rebuilt every frame from Global. glOrthof with top 0 and bottom
	 * 960 makes y grow downward, so larger y values in drawTexture sit lower on screen.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		//Viewポートを設定する
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		//プロジェクション行列のモードをグローバル空間に変更
		gl.glMatrixMode(GL10.GL_PROJECTION);
		//プロジェクション行列初期化
		gl.glLoadIdentity();
		//平行投影設定
		gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);

		//モデルビュー行列のモードをローカル空間に変更
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		//モデルビュー行列初期化
		gl.glLoadIdentity();

		//画面をクリアする
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		//メイン描画
		renderMain(gl);



		// Runs only after renderMain returns, so an exception while drawing leaves both flags
		// unchanged.
		loaded = 1;
		Global.loading = 0;

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int canvasX = 0;
		int canvasY = 0;

		// Grows a 2:3 box until either side reaches the screen size, matching the 640x960
		// projection. For 720x1280 it stops at 720x1080, giving offsets 0 and 100. A zero-sized surface gives a 0x0
		// viewport.
		while(canvasX + 2 <= width && canvasY + 3 <= height) {
			canvasX += 2;
			canvasY += 3;
		}
		// Stored in Global so that onDrawFrame can set the viewport on each later frame.
		Global.mWidth = canvasX;
		Global.mHeight = canvasY;
		Global.mOffsetX = (width - Global.mWidth) / 2;
		Global.mOffsetY = (height - Global.mHeight) / 2;
		Global.gl = gl;


		// Texture names belong to the GL context, so reloading on each surface change keeps the
		// handles valid for the drawing calls.
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources res = Stage12.getResources();
		// Old handles are freed before reloading. On the first call they are all 0, which
		// glDeleteTextures ignores. The count 7 must match the array length.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, mainTexture2, stage11_20_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg2);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage12_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage12_2);
		stage11_20_windowbg = GraphicUtil.loadTexture(gl, res, R.drawable.stage11_20_windowbg);

		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}

	//サーフェイスの初期化処理（Viewport設定前に実行）
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//シェーディングの設定
		gl.glShadeModel(GL10.GL_FLAT);
	}

	/**
	 * Advances the switch at selectsw, which must be 0 to 2, through 0→1→2→3→4→0. Only the state
	 * 3,4,1 plays the sound and sets opendoor to 1. Every other tap sets it to 0, even when it was
	 * 2.
	 */
	public void sw_tap(int selectsw) {
		if(sw_state[selectsw] < 4)  sw_state[selectsw] =sw_state[selectsw] +1;
		else sw_state[selectsw] = 0;

		if(sw_state[0]==3 && sw_state[1]==4 && sw_state[2]==1) {Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);  opendoor = 1; }
		else opendoor = 0;




	}
}
