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

public class Stage14R implements GLSurfaceView.Renderer{
	private int mBgTexture;//背景テクスチャ
	private int itembgTexture;//背景(アイテム欄)テクスチャ
	private int mainTexture;
	private int itemALLTexture;//アイテムテクスチャ
	private int stage11_20_windowbg;
	private int mCopyrightTexture;
	
	/**
	 * Dividing a pixel offset on the 1024-pixel main sheet by these values gives a 0..1 texture
	 * coordinate; for example, 228/1024 is about 0.223.
	 */
	private float textureX=1024;//テクスチャのサイズ
	private float textureY=1024;
	private Context Stage14;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;//持っているアイテム
	public int item5=1;//持っているアイテム
	public int item6=1;
	public int item7=0;
	public int stage_state=0;
	/**
	 * Signed horizontal velocity in logical pixels per ballmove call, kept within -9..9 and set to
	 * zero when the ball hits either edge; dx2 plays the same role for ballposition2 in ballmove2.
	 */
	public double dx=0;	 //現在の移動速度 横
	public double dx2=0;
	/**
	 * X centres in the 640-wide logical space, held within 0..640 by the move methods.
	 */
	public float ballposition=480;
	public float ballposition2=480;
	public int usagi_state=0;
	private FPSClass fps;
	
	public Stage14R(Context context){
		Stage14=context;
		// renderMain updates this meter every frame, and the move methods read it to scale their
		// acceleration.
		fps=new FPSClass(10);
	}
	
	public void renderMain(GL10 gl){
		//XMLからデータ呼び出し
		selectitem=XMLManager.read_xml("item","selectitem",Stage14);//アイテムの読み出し		
		item4=XMLManager.read_xml("item", "item4", Stage14);
		item5=XMLManager.read_xml("item", "item5", Stage14);
		item6=XMLManager.read_xml("item", "item6", Stage14);
		item7=XMLManager.read_xml("item", "item7", Stage14);
		fps.calcFPS();
		
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE as the source factor, a sprite's colour is not scaled by its own alpha, and
		// alpha only cuts back what lies beneath. The later switch to GL_SRC_ALPHA is what lets
		// the item bar blend by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//背景の処理
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,(float)644/1024, (float)0/1024,(float)160/1024, (float)420/1024, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//本体の背景処理
		if(opendoor==0){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, (float)0/640, (float)0/960, (float)400/640, (float)720/1024, 1.0f, 1.0f, 1.0f, 1.0f);
	//戸枠の処理
		GraphicUtil.drawTexture(gl, 108, 412, 100,360, mainTexture, 228/textureX, 0/textureY, 100/textureX, 360/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//左
		GraphicUtil.drawTexture(gl, 532, 412, 100,360, mainTexture, 228/textureX, 0/textureY, 100/textureX, 360/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//右
		GraphicUtil.drawTexture(gl, 532, 332, 100, 160, mainTexture, 332/textureX, 0/textureY, 100/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//右の下半分
		// A value of 1 draws the plain lower panel on the left and 0 draws the peephole panel; any
		// other value leaves that spot empty.
		if(usagi_state==1){
			GraphicUtil.drawTexture(gl, 108, 332, 100, 160, mainTexture, 332/textureX, 0/textureY, 100/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//左の下半分
		}else if(usagi_state==0){
			GraphicUtil.drawTexture(gl, 108, 332, 100, 160, mainTexture, 436/textureX, 0/textureY, 100/textureX, 160/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//覗き穴
		}
	//鍵穴の処理
		GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 716/textureX, 364/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		if(usagi_state==1){
			GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 820/textureX, 364/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		//ドアが開いた
		if(opendoor==1){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0/textureY, 80/textureX,320/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	//ドアを開ける処理
		if(item7==0){
			//持ってない
			GraphicUtil.drawTexture(gl, ballposition2, 610, 100, 100, mainTexture, 540/textureX, 0/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		//ボール
		GraphicUtil.drawTexture(gl, ballposition, 570, 280, 280, mainTexture, 644/textureX, 0/textureY, 280/textureX, 280/textureY, 1.0f, 1.0f, 0.2f, 1.0f);
		//影
		GraphicUtil.drawTexture(gl, ballposition, 705, 240, 60, mainTexture, 0/textureX, 364/textureY, 240/textureX, 60/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		// Only a value of 1 draws the window overlay, but any non-zero stage_state also draws the
		// item-bar panels below it.
		if(stage_state==1){
			GraphicUtil.drawTexture(gl, 320, 360,540, 540,stage11_20_windowbg,(float)0/1024, (float)0/1024,(float)540/1024, (float)540/1024, 1.0f, 1.0f, 1.0f, 1.0f);
			//ウィンドウ側の戸枠の処理
			GraphicUtil.drawTexture(gl, 320, 360, 260, 540, mainTexture, 244/textureX, 364/textureY, 260/textureX, 540/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			//覗き穴
			GraphicUtil.drawTexture(gl, 270, 350, 100, 100, mainTexture, 508/textureX, 364/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			if(usagi_state==1){
				GraphicUtil.drawTexture(gl, 370, 350, 100, 100, mainTexture, 612/textureX, 364/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
	//アイテム欄表示ここから
		if(stage_state!=0){
			GraphicUtil.drawTexture(gl, 320, 360, 640, 720, itembgTexture, (float)0/640, (float)244/1024, (float)400/640, (float)450/640, 1.0f, 1.0f, 1.0f, 1.0f);
			GraphicUtil.drawTexture(gl, 320, 670, 200, 100, itembgTexture, (float)644/1024, (float)244/1024, (float)125/640, (float)100/1024, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, (float)0/640, (float)0/640, (float)400/640, (float)150/640, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		// Slot 2 always receives the constant 2 instead of a flag read from XML.
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(7, item7, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(5, item5, selectitem, itemALLTexture, gl);
		//コピーライト
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, (float)0/848, (float)0/240,(float)340/512, (float)36/64, 1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glDisable(GL10.GL_BLEND);
	}
		
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX,Global.mOffsetY,Global.mWidth,Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);					//射影変換(透視変換・平行投影)のモードに
		gl.glLoadIdentity();									//行列を初期化
		// Top and bottom are swapped, so y grows downward from the top-left corner across 640x960
		// logical units, which matches the 2:3 viewport.
		gl.glOrthof(0,640,960,0,0.5f,-0.5f);					//画面座標系の設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);						//モデルビュー変換のモードに
		gl.glLoadIdentity();		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);					//画面のクリア

		renderMain(gl);
		// These flags are set only after a frame has finished drawing.
		loaded=1;
		Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		//画面に収まる最大の2:3の領域を求めて中央に配置
		int w = 0, h = 0;
		// This grows a 2:3 rectangle until either side would overflow. For 1080x1920 the width
		// limit stops it first, giving 1080x1620, and the offsets then centre it at (0, 150).
		for (w = 0, h = 0; w + 2 <= width && h + 3 <= height; w+= 2, h+= 3);
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		Global.gl = gl;
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources r = Stage14.getResources();
        // The textures from any earlier surface are freed before reloading. The fields start at 0,
        // and GL ignores the name 0 on delete.
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, stage11_20_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg2);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage14);
        stage11_20_windowbg=GraphicUtil.loadTexture(gl, r, R.drawable.stage11_20_windowbg);
        itembgTexture=GraphicUtil.loadTexture(gl, r,  R.drawable.itembg);
        itemALLTexture=GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture=GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
	}
	public void ballmove(float x_dir){
		double ax;
		final double a=0.00055;	//加速度
		// fm is 1 at 60 FPS and 2 at 30 FPS, so each frame's velocity change grows when frames are
		// further apart.
		final double fm=60f/fps.getFPS();
		// A positive input pushes velocity negative and anything else pushes it positive, by
		// a*fm*x_dir². For example, at 30 FPS with x_dir=3, dx changes by -0.00055*2*9 = -0.0099.
		// An input of 0 adds nothing.
		if(x_dir>0){
			ax=a*fm;
			dx+=-ax*x_dir*x_dir;		//x方向への加速度
			if(dx<-9.0f){
				dx=-9.0f;
			}
		}else{
			ax=a*fm;
			dx+=ax*x_dir*x_dir;		//x方向への加速度
			if(dx>9.0f){
				dx=9.0f;
			}
		}
		// After the move, reaching either edge pins the ball there and stops it, so it does not
		// bounce.
		ballposition=(float) (ballposition + dx);
		if(ballposition<0){
			ballposition=0;
			dx=0;
		}
		if(ballposition>640){
			ballposition=640;
			dx=0;
		}
	}
	/**
	 * Same integration as ballmove, with a smaller acceleration, acting on ballposition2 and dx2.
	 */
	public void ballmove2(float x){
		double ax;
		final double a=0.0004;//加速度
		final double fm=60f/fps.getFPS();
		if(x>0){
			ax=a*fm;
			dx2+=-ax*x*x;		//x方向への加速度
			if(dx2<-9.0f){
				dx2=-9.0f;
			}
		}else{
			ax=a*fm;
			dx2+=ax*x*x;		//x方向への加速度
			if(dx2>9.0f){
				dx2=9.0f;
			}
		}
		ballposition2=(float) (ballposition2 + dx2);
		if(ballposition2<0){
			ballposition2=0;
			dx2=0;
		}
		if(ballposition2>640){
			ballposition2=640;
			dx2=0;
		}
	}
}
