/*
 * Draws a second puzzle scene and runs two per-frame animations inside renderMain. While the
 * ceiling switch flag is on, a switch box slides up and fades in, playing a sound once on the way.
 * While a reset is pending, the lit switch sprites fade out and all four switch states then clear.
 * These animation steps are fixed amounts per frame, so their speed follows the frame rate.
 * onSurfaceChanged computes a centred 2:3 viewport into Global and loads the textures, and
 * onDrawFrame relies on those values when it sets a 640x960 top-left-origin projection before
 * calling renderMain.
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

public class Stage15R implements GLSurfaceView.Renderer{
	private int mBgTexture;//背景テクスチャ
	private int itembgTexture;//背景(アイテム欄)テクスチャ
	private int mainTexture;
	private int itemALLTexture;//アイテムテクスチャ
	private int mCopyrightTexture;
	
	/**
	 * Pixel offsets on the 1024-pixel main sheet are divided by these values to get 0..1 texture
	 * coordinates.
	 */
	private float textureX=1024;//テクスチャのサイズ
	private float textureY=1024;
	private Context Stage15;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1;//持っているアイテム
	public int item5=1;//持っているアイテム
	public int item6=1;//持っているアイテム
	public int item8=0;
	public int tenjou_sw=0;
	public int open_sw=0;
	/**
	 * Vertical centre of the switch box. It starts at 720, below the visible room, and stops at
	 * 630. It starts fully transparent.
	 */
	public float sw_box_pos=720;
	public float sw_box_alpha=0;
	/**
	 * One on/off flag per switch; indexes 0..3 map to x positions 170, 270, 370 and 470.
	 */
	public int[] tapswitchstate={0,0,0,0};
	public int tapsw_reset=0;
	public float sw_alpha=1;
	/**
	 * Set to 0 after the slide sound plays, and never set back to 1 here.
	 */
	public int soundallow_once=1;
	public Stage15R(Context context){
		Stage15=context;
	}
	
	public void renderMain(GL10 gl){
		//XMLからデータ呼び出し
		selectitem=XMLManager.read_xml("item","selectitem",Stage15);//アイテムの読み出し
		item4=XMLManager.read_xml("item", "item4", Stage15);
		item5=XMLManager.read_xml("item", "item5", Stage15);
		item6=XMLManager.read_xml("item", "item6", Stage15);
		item8=XMLManager.read_xml("item", "item8", Stage15);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		// Each frame lowers sw_alpha by 0.05. After roughly twenty frames it drops below zero, and
		// then every switch turns off, the alpha returns to 1 and the reset flag clears.
		if(tapsw_reset==1){
			sw_alpha-=0.05f;
			if(sw_alpha<0){
				sw_alpha=1;
				tapswitchstate[0]=0;
				tapswitchstate[1]=0;
				tapswitchstate[2]=0;
				tapswitchstate[3]=0;
				tapsw_reset=0;
			}
		}
		
		// Each frame moves the box up 4 and raises its alpha by 0.08. From 720 it passes 680 at
		// 676 on the 11th frame, which triggers the one-time sound. It reaches 632 on the 22nd
		// frame and overshoots to 628 on the 23rd, which is clamped to 630, and open_sw then stops
		// further movement.
		if(tenjou_sw==1){
			if(open_sw==0){
				if(sw_box_pos>630){
					sw_box_pos=sw_box_pos-4;
					sw_box_alpha+=0.08f;
					if(soundallow_once==1){
						if(sw_box_pos<680){
							Assets.sp.play(Assets.gaa_sp, (float)1, (float)1, 0, 0, 1);
							soundallow_once=0;
							}
					}
					if(sw_box_pos<=630){
						sw_box_pos=630;
						open_sw=1;
					}
				}
			}
		}
		
		
		//背景の処理
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,(float)644/1024, (float)0/1024,(float)160/1024, (float)420/1024, 1.0f, 1.0f, 1.0f, 1.0f);
		//本体の背景処理
		if(opendoor!=2){
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//背景の処理
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, (float)0/640, (float)0/960, (float)400/640, (float)720/1024, 1.0f, 1.0f, 1.0f, 1.0f);
		//鍵
		if(item8==0){
		GraphicUtil.drawTexture(gl, 46, 482, 100,200, mainTexture, 832/textureX, 0/textureY, 100/textureX, 200/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		GraphicUtil.drawTexture(gl, 320, 444, 600,280, mainTexture, 228/textureX, 0/textureY, 600/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//ドアが開いた
		if(opendoor==2){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0/textureY, 80/textureX,320/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	//鍵穴の処理
		GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 484/textureX, 508/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// The lit keyhole shows for any non-zero opendoor, so it already appears at state 1,
		// before the door opens at state 2.
		if(opendoor!=0){
			GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 588/textureX, 508/textureY, 100/textureX, 20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		// 0 and 1 pick the unpressed and pressed ceiling switch sprites; any other value draws
		// neither.
		if(tenjou_sw==0){
		GraphicUtil.drawTexture(gl, 320, 60, 120, 100, mainTexture, 672/textureX, 324/textureY, 120/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}else if(tenjou_sw==1){
		GraphicUtil.drawTexture(gl, 320, 60, 120, 100, mainTexture, 796/textureX, 324/textureY, 120/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		
		
		// The box and the lit switches fade through their alpha values, which only take effect
		// when the source is scaled by GL_SRC_ALPHA. Under GL_ONE they would add their colour at
		// full strength.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//ここでアルファブレンドの変更
		
		
		
		GraphicUtil.drawTexture(gl, 320, sw_box_pos, 460, 180, mainTexture, 0/textureX, 324/textureY, 460/textureX, 180/textureY, 1.0f, 1.0f, 1.0f, sw_box_alpha);//スイッチの箱
		
		//スイッチ
		GraphicUtil.drawTexture(gl, 170, sw_box_pos+18, 100, 100, mainTexture, 464/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//off
		// The lit sprite is layered over the unlit one using sw_alpha, so during a reset it fades
		// out to reveal the unlit switch.
		if(tapswitchstate[0]==1){
			GraphicUtil.drawTexture(gl, 170, sw_box_pos+18, 100, 100, mainTexture, 568/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, sw_alpha);//on	
		}
		GraphicUtil.drawTexture(gl, 270, sw_box_pos+18, 100, 100, mainTexture, 464/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//off
		if(tapswitchstate[1]==1){
			GraphicUtil.drawTexture(gl, 270, sw_box_pos+18, 100, 100, mainTexture, 568/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, sw_alpha);//on		
		}
		GraphicUtil.drawTexture(gl, 370, sw_box_pos+18, 100, 100, mainTexture, 464/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//off
		if(tapswitchstate[2]==1){
			GraphicUtil.drawTexture(gl, 370, sw_box_pos+18, 100, 100, mainTexture, 568/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, sw_alpha);//on			
		}
		GraphicUtil.drawTexture(gl, 470, sw_box_pos+18, 100, 100, mainTexture, 464/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//off	
		if(tapswitchstate[3]==1){
			GraphicUtil.drawTexture(gl, 470, sw_box_pos+18, 100, 100, mainTexture, 568/textureX, 324/textureY, 100/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, sw_alpha);//on	
		}
		
		// The bench strip goes back to the scene's blend mode, where alpha does not scale the
		// source.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		GraphicUtil.drawTexture(gl, 320, 700, 480, 40, mainTexture, 0/textureX, 508/textureY, 480/textureX, 40/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//しかのイス

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//アイテム欄表示ここから
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, (float)0/640, (float)0/640, (float)400/640, (float)150/640, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
		// Slot 7 always receives the constant 2 instead of a flag read from XML.
		GraphicUtil.item_display(7, 2, selectitem, itemALLTexture, gl);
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
		gl.glOrthof(0,640,960,0,0.5f,-0.5f);					//画面座標系の設定
		gl.glMatrixMode(GL10.GL_MODELVIEW);						//モデルビュー変換のモードに
		gl.glLoadIdentity();		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);					//画面のクリア

		renderMain(gl);
		// The global loading flag is cleared after every completed frame.
		Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		//画面に収まる最大の2:3の領域を求めて中央に配置
		int w = 0, h = 0;
		// This grows a 2:3 rectangle in steps of 2 by 3 until a side would overflow. For 720x1280
		// the width stops it first at 720x1080, centred with offsets (0, 100).
		for (w = 0, h = 0; w + 2 <= width && h + 3 <= height; w+= 2, h+= 3);
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;
		Global.gl = gl;
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources r = Stage15.getResources();
        // Textures from any previous surface are freed before reloading. The initial handle 0 is
        // ignored by GL on delete.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg2);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage15);
        itembgTexture=GraphicUtil.loadTexture(gl, r,  R.drawable.itembg);
        itemALLTexture=GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture=GraphicUtil.loadTexture(gl, r, R.drawable.copyright);    
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading is the only state set at creation. The viewport and textures wait for
		// onSurfaceChanged.
		gl.glShadeModel(GL10.GL_FLAT);
	}
	
}
