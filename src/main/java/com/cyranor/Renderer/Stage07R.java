/*
 * Draws another stage scene: a machine with a sliding object, four switches, a door that can be
 * shown open and the item bar. Surface sizing, the per-frame projection and the texture reload
 * work as in the other stage renderer. objmove takes an input value, turns it into speed scaled by
 * the measured frame rate and moves obj_position. renderMain draws the object at obj_position and
 * chooses switch frames through switch_num. Door and switch state are public fields that this
 * class only reads.
 */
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

public class Stage07R implements GLSurfaceView.Renderer {
	private int mBgTexture;
	private int mainTexture;

	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	
	private static float item_pos_X[] = {0,76,198,320,442,564}; //アイテム位置
	
	/**
	 * Atlas size used to turn pixel coordinates into UV fractions.
	 */
	private float textureX = 1024;
	private float textureY = 1024;
	
	private Context Stage07;
	/**
	 * Measures the frame rate for objmove, so its motion can be scaled to the time between calls.
	 */
	private FPSClass fps;
	
	//状態
	public int loaded = 0; //読み込み完了ステータス
	
	/**
	 * At 0 the closed door is drawn behind the backdrop; any other value draws the open-door
	 * sprite on top instead.
	 */
	public int opendoor = 0; //ドア開く
	public int selectitem = 0; //共通アイテム
	public int item4 = 1; //隠れているアイテム
	
	//レバー
	public double dx = 0.0;
    public double dy = 0.0;
    /**
     * Starts at 150, below objmove's limit; the first objmove call pulls it up to at least 160.
     */
    public float obj_position = 150;
    
    //スイッチ状態とテクスチャ上の位置
    public int[] switch_num = {0, 0, 0, 0};
    /**
     * Nine frames: five along y 324 starting at x 504, 104 apart, then four along y 468 starting
     * at x 0. Entry 5 gives UV (0, 468/1024).
     */
    public float[] switch_pos_X = {504, 608, 712, 816, 920, 0, 104, 208, 312};
    public float[] switch_pos_Y = {324, 324, 324, 324, 324, 468, 468, 468, 468};
    
    public Stage07R(Context context){
		//コンテキスト設定
		Stage07 = context;
		
		//FPS
		fps = new FPSClass(10);
	}

	public void renderMain(GL10 gl) {
		//共通アイテムの状態を取得する
		selectitem = XMLManager.read_xml("item","selectitem", Stage07);
		//隠れているアイテムの状態を取得する
		item4 = XMLManager.read_xml("item","item4", Stage07);
		
		//アルファ値有効
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 160.0f, 420.0f, mBgTexture, 0.62890625f, 0.0f, 0.15625f, 0.41015625f, 1.0f, 1.0f, 1.0f, 1.0f);
		if(opendoor == 0){
			GraphicUtil.drawTexture(gl, 320, 427, 140.0f, 280.0f, mainTexture , 0/textureX, 0/textureY, 140/textureX, 280/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		GraphicUtil.drawTexture(gl, 320, 360, 640.0f, 720.0f, mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//機械
		GraphicUtil.drawTexture(gl, 320, 195, 400.0f, 100.0f, mainTexture , 228/textureX, 0/textureY, 400/textureX, 100/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		// The object moves sideways with obj_position; the wide part drawn next covers part of it.
		GraphicUtil.drawTexture(gl, obj_position, 185, 120.0f, 140.0f, mainTexture , 632/textureX, 0/textureY, 120/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 320, 195, 500.0f, 140.0f, mainTexture , 0/textureX, 324/textureY, 500/textureX, 140/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		//スイッチ
		GraphicUtil.drawTexture(gl, 70, 428, 100.0f, 120.0f, mainTexture , switch_pos_X[switch_num[0]]/textureX, switch_pos_Y[switch_num[0]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 174, 428, 100.0f, 120.0f, mainTexture , switch_pos_X[switch_num[1]]/textureX, switch_pos_Y[switch_num[1]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 466, 428, 100.0f, 120.0f, mainTexture , switch_pos_X[switch_num[2]]/textureX, switch_pos_Y[switch_num[2]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		GraphicUtil.drawTexture(gl, 570, 428, 100.0f, 120.0f, mainTexture , switch_pos_X[switch_num[3]]/textureX, switch_pos_Y[switch_num[3]]/textureY, 100/textureX, 120/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			
		//ドア開いた後
		if(opendoor != 0){
			GraphicUtil.drawTexture(gl, 228, 437, 80.0f, 320.0f, mainTexture , 144/textureX, 0/textureY, 80/textureX, 320/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//アルファ値有効
		gl.glEnable(GL10.GL_BLEND);
		// Ordinary alpha blending for the item area.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		//アイテムゾーン
		GraphicUtil.drawTexture(gl, 320, 840, 640.0f, 240.0f, itembgTexture, 0.0f, 0.0f, 0.625f, 0.234375f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//item1
		GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
		//item2
		GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
		//item3
		GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);
		//item4
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		//Copyyright
		GraphicUtil.drawTexture(gl, 320, 910, 340.0f, 36.0f, mCopyrightTexture, 0.0f, 0.0f, 0.6640625f, 0.5625f, 1.0f, 1.0f, 1.0f, 1.0f);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 640x960 with Y growing downward, as in the drawing coordinates.
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		renderMain(gl);
		
		loaded = 1; //読み込み完了通知
		Global.loading = 0; //読み込み完了通知
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		int mWidth = 0;
		int mHeight = 0;
		//縦横比保って丁度いいサイズ作成
		while(mWidth + 2 <= width && mHeight + 3 <= height){
			mWidth += 2;
			mHeight += 3;
		}
		Global.mWidth = mWidth;	//横幅
		Global.mHeight	= mHeight;	//縦幅
		
		//ゲーム用セットアップ
		int offsetX = (width - mWidth)/2;
	    int offsetY = (height - mHeight)/2;
		Global.mOffsetX = offsetX;
		Global.mOffsetY = offsetY;
		Global.gl = gl;
		
		//テクスチャ読み込み
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl) {
        final Resources r = Stage07.getResources();
        // Frees the current ids before reloading; GL skips ids that are 0.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage07); //メイン
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg); //アイテム背景
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1); //アイテム
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT); //フラットシェーディング
    }
	
	public void objmove(float input) {
		fps.calcFPS();
		// Scales motion to a 60 fps frame: at 30 fps this is 2.0, so speed is 0.0006.
		double fps_temp = 60.0f / fps.getFPS();
		
		//移動量
		double speed = fps_temp * 0.0003;
		// Input is squared, so its sign only picks the direction: positive pushes dx toward
		// smaller x, zero or negative toward larger x. Input 10 at 60 fps adds -0.03.
		if(input > 0){
			dx += input * input * -speed;
			// Only the limit in the pushed direction is checked; dx stays within ±5.
			if(dx < -5){
				dx = -5;
			}
		}else{
			dx += input * input * speed;
			if(dx > 5){
				dx = 5;
			}
		}
		obj_position += dx;
		
		// Keeps the object within 160..480; at either end dx is set to 0 so the object stops
		// instead of carrying speed into the limit.
		if(obj_position < 160){
			obj_position = 160;
			dx = 0;
		}
		if(obj_position > 480){
			obj_position = 480;
			dx = 0;
		}
    }
}
