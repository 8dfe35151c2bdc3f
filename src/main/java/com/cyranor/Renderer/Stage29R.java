package com.cyranor.Renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_greenfire;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage29R implements GLSurfaceView.Renderer{

	private Context Stage29;

	private int mBgTexture;				//背景
	private int mainTexture;			//本体
	private int itembgTexture;			//アイテム空欄
	private int itemALLTexture;			//アイテム画像
	private int mCopyrightTexture;		//著作権テキスト
	private int mParticleTexture;		//パーティクル
	/**
	 * Texture IDs belong to one GL context, so this flag is reset when a surface is created and
	 * set once the textures are loaded again.
	 */
	private boolean mTexturesLoaded = false;	//現在のGLコンテキストでテクスチャ読込済か

	/**
	 * Pixel size of the texture atlas. Pixel coordinates are divided by it to get UVs; for
	 * example, 140/1024 gives about 0.137.
	 */
	private float textureX = 1024;		//テクスチャX
	private float textureY = 1024;		//テクスチャY

	//ゲーム変数

	public int loaded = 0;				//loadが完了する前にdrawされないように
	public int opendoor = 0;			//ドアの開閉。ドア変化(毎フレーム描画)確認用
	public int selectitem = 0;			//選択状態(0=なし 1=item1を選択中…)

	public int item4 = 1;				//0-消費済/1-未消費
	public int item6 = 1;				//0-消費済/1-未消費
	public int item9 = 1;				//0-消費済/1-未消費
	public int item10 = 1;				//0-消費済/1-未消費
	public int item11 = 1;				//0-消費済/1-未消費

	public int fire_state[] = {1,1,1};	//0-無効 1-有効 (左から )
	public double dx = 0;				//スクロール動作一時保存
	public float obj_pos = 740.0f;		//object位置

	private float fire_value_X[] = {120.0f,320.0f,520.0f};//パーティクルX位置
	private ParticleSystem_greenfire mParticleSystem;//パーティクルシステム
	private FPSClass fps;												//FPSカウンタ

	public int[] sw_state = {0,0};			//0-待機/1-動作中
	public int[] sw_cnt = {0,0};			//1つまわすと+1
	public float[] sw_alpha = {0.0f,0.0f};	//アルファ値。毎フレーム減衰してフェードする
	/**
	 * Atlas pixel offsets of the ten dial frames, indexed by sw_cnt. Entry 3 starts the second row
	 * at (0, 492). sw_cnt values must stay within 0..9, or the array lookup in renderMain throws.
	 */
	public float sw_pos_X[] = {	644.0f, 		768.0f,			892.0f,			0.0f,			124.0f,
									248.0f,		372.0f,			496.0f,			620.0f,			744.0f	};
	public float sw_pos_Y[] = {	368.0f,			368.0f,			368.0f,			492.0f,			492.0f,
									492.0f,		492.0f,			492.0f,			492.0f,			492.0f		};

	Random rand = Global.rand;			//Global.randのまま長いので短くしとく。

	public Stage29R(Context context){
		this.Stage29 = context;
        // The particle system and FPS counter are created once and kept across surface recreation,
        // unlike the textures.
        mParticleSystem = new ParticleSystem_greenfire(300, 40);
        fps = new FPSClass(10);
	}

	public void renderMain(GL10 gl){
		// State is read again every frame, so changes saved to the XML store by other code appear
		// on the next frame and overwrite these fields.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage29);
		item4 = XMLManager.read_xml("item", "item4", Stage29);
		item6 = XMLManager.read_xml("item", "item6", Stage29);
		item9 = XMLManager.read_xml("item", "item9", Stage29);
		item10 = XMLManager.read_xml("item", "item10", Stage29);
		item11 = XMLManager.read_xml("item", "item11", Stage29);


		//アルファ値を滑らかに変化させる用
		for(int i=0;i<2;i++){
			// Each highlight fades by 0.05 per frame, so a value of 1.0 reaches 0 after 20 frames.
			// The clamp keeps the alpha from going negative.
			if(sw_alpha[i] > 0.0f){
				sw_alpha[i]-=0.05;
				if(sw_alpha[i] < 0.0f){
					sw_alpha[i] = 0.0f;	//0以下になったら0
				}
			}
		}

		//基本レイヤー
		gl.glEnable(GL10.GL_BLEND);gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 0.62890625f, 0.0f, 0.15625f, 0.41015625f,1, 1, 1, 1);

		//ドア
		if(opendoor == 0){
			// The closed door is drawn before the wall layer below, so the wall frame covers its
			// edges. The open door is drawn after the wall so that it lies on top.
			GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0.0f/textureX, 0.0f/textureY, 140/textureX, 280/textureY,1, 1, 1, 1);
		}
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1, 1, 1, 1);
		if(opendoor == 1){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144/textureX, 0.0f/textureY, 80/textureX, 320/textureY,1, 1, 1, 1);
		}

		//機械
		GraphicUtil.drawTexture(gl, 120, 368, 140, 140, mainTexture, 228/textureX, 0.0f/textureY, 140/textureX, 140/textureY,1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 520, 368, 140, 140, mainTexture, 228/textureX, 0.0f/textureY, 140/textureX, 140/textureY,1, 1, 1, 1);
		// The highlight overlay sits exactly over each machine, and its strength comes from the
		// fading sw_alpha value.
		GraphicUtil.drawTexture_alpha(gl, 120, 368, 140, 140, mainTexture, 372/textureX, 0.0f/textureY, 140/textureX, 140/textureY,sw_alpha[0]);
		GraphicUtil.drawTexture_alpha(gl, 520, 368, 140, 140, mainTexture, 372/textureX, 0.0f/textureY, 140/textureX, 140/textureY,sw_alpha[1]);
		// The dial face is chosen by looking up the atlas offset of frame sw_cnt[0] (for the
		// second machine, sw_cnt[1]).
		GraphicUtil.drawTexture(gl, 120, 368, 120, 120, mainTexture, sw_pos_X[sw_cnt[0]]/textureX, sw_pos_Y[sw_cnt[0]]/textureY, 120/textureX, 120/textureY,1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 520, 368, 120, 120, mainTexture, sw_pos_X[sw_cnt[1]]/textureX, sw_pos_Y[sw_cnt[1]]/textureY, 120/textureX, 120/textureY,1, 1, 1, 1);


		//火
		GraphicUtil.drawTexture(gl, 320, 600, 480, 40, mainTexture, 0/textureX, 324/textureY, 480/textureX, 40/textureY,1, 1, 1, 1);
		//パーティクル
		for (int i = 0; i<3; ++i) {
			// Only lit fires emit particles. Each particle is placed within ±2.5 px of its emitter
			// and y=630, with a size between 30 and 70 and a value in (-16, -15] passed as the
			// fifth argument.
			if(fire_state[i] == 1){
				float vX = 0.0f;
				vX = -15.0f-rand.nextFloat() * 1.0f;
				float fX = fire_value_X[i]+(rand.nextFloat() - 0.5f) * 5.0f;
				float fY = 630.0f+(rand.nextFloat() - 0.5f) * 5.0f;
				float fS = rand.nextFloat() * 40.0f + 30.0f;
				float fA = -1.2f;
				mParticleSystem.add(fX, fY, fS,0.0f, vX, fA);								//座標、大きさ、速度(X/Y/Z)

			}
		}
		mParticleSystem.update();
		// Particles use additive blending. The next call restores the blend mode used by the rest
		// of the scene.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//足場
		GraphicUtil.drawTexture(gl, 320, 620, 640, 60, mainTexture, 0/textureX, 368/textureY, 640/textureX, 60/textureY,1, 1, 1, 1);
		//プレイヤー
		GraphicUtil.drawTexture(gl, obj_pos, 602, 180, 80, mainTexture, 516/textureX, 0.0f/textureY, 180/textureX, 80/textureY,1, 1, 1, 1);

		//アイテム
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//アイテム背景
		GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0, 0, 0.625f, 0.234375f, 1, 1, 1, 1);
		//各アイテム個別
		GraphicUtil.item_display(	6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(	11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(	9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(	4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(	10, item10, selectitem, itemALLTexture, gl);
		//CopyRight
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0.0f, 0.0f, 0.6640625f, 0.5625f, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The viewport comes from the letterbox size computed in onSurfaceChanged. The ortho
		// projection maps 640x960 units with y increasing downward.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		/** ここに描く **/
		renderMain(gl);
		// This is set only after a full frame has been drawn, so other code can tell that drawing
		// has begun.
		loaded = 1;
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
			int wi=0;
			int he=0;
			// Finds the largest 2:3 size that fits the screen. For example, 1080x1920 stops at
			// 1080x1620, which gives a vertical offset of 150 and a horizontal offset of 0.
			for(;wi + 2 <= width && he + 3 <= height;wi+=2,he+=3){}
			Global.mWidth = wi;
			Global.mHeight = he;
			Global.mOffsetX = (width-wi)/2;
			Global.mOffsetY = (height-he)/2;
			Global.gl = gl;

			// Textures are loaded only when the current context has none, so repeated size changes
			// do not reload them.
			if(!mTexturesLoaded){
				loadTextures(gl);
				mTexturesLoaded = true;
			}
		}

		private void loadTextures(GL10 gl){
	        mBgTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.stagebg3);
	        mainTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.stage29);
	        itembgTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.itembg);	//アイテム空4欄
	        itemALLTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.item1);	//全アイテム
	        //CopyRight
	        mCopyrightTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.copyright);
	        //Particle
	        mParticleTexture = GraphicUtil.loadTexture(gl, this.Stage29.getResources(), R.drawable.particle);

		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glShadeModel(GL10.GL_FLAT);
			mTexturesLoaded = false;
		}

		/**
		 * Applies a drag amount as acceleration, scaled by frame rate: ratio is 60/fps×0.002,
		 * which is 0.004 at 30 fps. With dxx=10, dx changes by 0.4, and a positive drag pushes
		 * toward negative x. Only the speed in the pushed direction is capped at 2.5.
		 */
		public void obj_move(float dxx) {
	        fps.calcFPS();
	        double ratio = 60.0f/fps.getFPS();
	        ratio*=0.002;						//FPSに応じて加速度を補正
	        if (dxx>0){
	        	dx+=dxx*dxx*-ratio;
	        	if(dx<-2.5){dx=-2.5;}
	        }else{
	        	dx+=dxx*dxx*ratio;
	        	if(dx>2.5){dx=2.5;}
	        }
	        obj_pos+=dx;
	        // At either edge, the position is clamped and the velocity is zeroed so the object
	        // does not bounce.
	        if (obj_pos < -100){obj_pos=-100;dx=0;}
	        if (obj_pos > 740){obj_pos=740;dx=0;}
            // Each zone spans roughly ±90 px around a fire's centre (120, 320, 520). Entering a
            // zone puts that fire out and leaving it relights the fire, with a sound played only
            // when the state changes.
            if(obj_pos > 30 && obj_pos < 210){
            	//左
            	if(fire_state[0] == 1){
        	    	fire_state[0] = 0;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}
            }else{
            	if(fire_state[0] == 0){
        	    	fire_state[0] = 1;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}

            }
            if(obj_pos > 240 && obj_pos < 410){
            	//中
            	if(fire_state[1] == 1){
        	    	fire_state[1] = 0;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}
            }else{
            	if(fire_state[1] == 0){
        	    	fire_state[1] = 1;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}

            }
            if(obj_pos > 430 && obj_pos < 610){
            	//右
            	if(fire_state[2] == 1){
        	    	fire_state[2] = 0;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}
            }else{
            	if(fire_state[2] == 0){
        	    	fire_state[2] = 1;
        	    	Assets.sp.play(Assets.tap_f, 1, 1, 0, 0, 1);
            	}

            }
        }


}
