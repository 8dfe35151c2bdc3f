/*
 * Draws one puzzle stage with OpenGL ES 1.0 as a GLSurfaceView renderer. Each frame it re-reads
 * item flags from XML storage, advances the rope fades, fire, smoke, thermometer and oil
 * animations, then paints background, door, desk, ropes, particles, overlays and the item bar from
 * back to front. Public state fields such as lock_state, rope_state, fire_state, stage_state,
 * neji_state, opendoor and door_pos are changed from outside and read every frame, so the drawing
 * follows them without further calls. onSurfaceChanged must run before drawing, because it sets
 * the viewport values in Global and loads the textures renderMain uses. obj_move slides the door
 * from a tilt value and keeps its velocity between calls.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage40R implements GLSurfaceView.Renderer {
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;//パーティクル
	private int mParticleTexture_smog;//煙
	/**
	 * Atlas size in pixels; pixel rectangles below are divided by these to get texture
	 * coordinates, e.g. 140/1024 ≈ 0.137.
	 */
	private float textureX = 1024;
	private float textureY= 1024;
	
	public int loaded = 0;
	public int opendoor = 0;
	public int selectitem = 0;
	
	public int item4 = 1;
	public int item6 = 1;
	public int item11 = 1;
	public int item12 = 1;
	
	public int lock_state = 0;//鍵の状態　0:閉まってる　1:あいてる
	
	public int[] rope_state = new int[2];//ロープの状態	0:落ちてない 1:落ちてる
	/**
	 * Starts at 1.0 and loses 0.04 per frame once the rope has fallen, so it reaches about zero
	 * after roughly 25 frames.
	 */
	private float[] rope_alpha = {1.0f,1.0f};//ロープ死んだときのA値
	private float[] rope_cut_alpha = {1.0f,1.0f};//切れたとき残った部分のA値
	
	public float garasu_door_pos = 320; //ガラスドアの位置
	public float door_pos = 660;//扉の位置
	/**
	 * Door velocity, kept across obj_move calls and zeroed when the door hits either end.
	 */
	private double dx=0;//物体の速度
	
	public int[] neji_state = {0,0};//ネジの状態　0:とれてない 1:ネジ見えるけどとれない 2:取れた
	
	public int bonbe_state = 0;//灯油　0:つみあがった状態　1:空
	public int fire_state = 0;//0:アイテム取ってない 1:アイテムとって燃えてる 2:アイテムとったけど消えた
	public int fire_end_count = 0;//煙が消え去る時間
	/**
	 * Y of the moving thermometer part: 625 when cold, clamped at 420 while the fire burns.
	 */
	private float ondo_pos = 625;//最初の温度計の位置
	private float oil_alpha = 1;//油面のアルファ値
	
	public int stage_state = 0;// 0:鍵などをとってないステージ 1:autoのような鍵を見ている状態
	
	Random rand = Global.rand;

	private ParticleSystem mParticleSystem; 
	private ParticleSystem_smog mParticleSystem_smog; //煙
	private FPSClass fps;
	
	private Context Stage40;
	
	/**
	 * Only creates helpers here; no GL calls are possible yet, so textures are loaded later in
	 * onSurfaceChanged.
	 */
	public Stage40R(Context context) {
		Stage40 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(100,70); // 100 個のパーティクルを登録できるようにする
		mParticleSystem_smog = new ParticleSystem_smog(10,50); // 10 個のパーティクルを登録できるようにする
	}

	public void renderMain (GL10 gl){
		
		// Item flags are read from storage on every frame, so changes made elsewhere appear on the
		// next frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage40);
		item4 = XMLManager.read_xml("item", "item4", Stage40);
		item6 = XMLManager.read_xml("item", "item6", Stage40);
		item11 = XMLManager.read_xml("item", "item11", Stage40);
		item12 = XMLManager.read_xml("item", "item12", Stage40);

		// Both rope alphas fade together, but only while the cut remnant is still visible.
		if(rope_state[0] == 1 && rope_cut_alpha[0]>0){
			rope_cut_alpha[0] -= 0.04f;
			rope_alpha[0] -= 0.04f;
		}
		if(rope_state[1] == 1 && rope_cut_alpha[1]>0){
			rope_cut_alpha[1] -= 0.04f;
			rope_alpha[1] -= 0.04f;
		}

		// Updates the measured rate that scales thermometer speed below.
		fps.calcFPS();	
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//bg
		GraphicUtil.drawTexture(gl,320,360,160,420, mBgTexture,0.62890625F,0,0.15625F,0.41015625F, 1.0f, 1.0f, 1.0f, 1.0f);

		//以下扉部分
		GraphicUtil.drawTexture(gl,door_pos,428,800,280, mainTexture2,0/textureX,0/textureY,800/textureX,280/textureY, 1.0f, 1.0f, 1.0f, 1.0f); 
		
		// The closed door shows only while opendoor is not 1; the open door is drawn later, above
		// the desk.
		if (opendoor!=1)//開いてないなら表示
			GraphicUtil.drawTexture(gl,320,427,140,280, mainTexture,0/textureX,0/textureY,140/textureX,280/textureY, 1.0f, 1.0f, 1.0f, 1.0f); 
		
		// Drawn after the door pieces, so it covers them wherever this image is opaque.
		GraphicUtil.drawTexture(gl,320,360,640,720, mBgTexture,0,0,0.625F,0.703125F, 1.0f, 1.0f, 1.0f, 1.0f);//bg	
	
		//鍵
		GraphicUtil.drawTexture(gl,320,260,100,20, mainTexture, 736/textureX,324/textureY,100/textureX,20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);

		//鍵が開いた状態
		if (lock_state == 1)
			GraphicUtil.drawTexture(gl,320,260,100,20, mainTexture, 840/textureX,324/textureY,100/textureX,20/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
			
		
		GraphicUtil.drawTexture(gl,196,420,32,220, mainTexture,664/textureX,324/textureY,32/textureX,220/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//温度計
		// The moving part is drawn at ondo_pos between the fixed base and the glass, so the glass
		// sits on top of it.
		GraphicUtil.drawTexture(gl,196,ondo_pos,32,220, mainTexture,700/textureX,324/textureY,32/textureX,220/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//温度計
		GraphicUtil.drawTexture(gl,190,510,60,420, mainTexture,600/textureX,324/textureY,60/textureX,420/textureY, 1.0f, 1.0f, 1.0f, 1.0f);//温度計用ガラス
		
		//ガソリンの列
		if(bonbe_state==0)
			GraphicUtil.drawTexture(gl,490,490,100,180, mainTexture,228/textureX,0/textureY,100/textureX,180/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		else if(bonbe_state==1){
			// Empty state: the spout and an oil surface whose alpha fades once the fire is out.
			GraphicUtil.drawTexture(gl,440,570,160,100, mainTexture,332/textureX,0/textureY,160/textureX,100/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //口のとこ
			GraphicUtil.drawTexture_alpha(gl,320,590,240,100, mainTexture,496/textureX,0/textureY,240/textureX,100/textureY,oil_alpha); //油面
		}
		// Drawn in both states, on top of the stack.
		GraphicUtil.drawTexture(gl,490,490,100,180, mainTexture,740/textureX,0/textureY,100/textureX,180/textureY, 1.0f, 1.0f, 1.0f, 1.0f);
		
		
		//パーティクルだよ
		if(fire_state == 1){  //着火
			// Fire particle: upward speed 0 to 3, x 320±90, y 590±5, size 60 to 160; the x speed
			// pulls toward the centre, e.g. x 410 gives -0.14.
			float vY = - rand.nextFloat() * 3.0f;
			float vX = 320 + ((rand.nextFloat()-0.5f)*180);

			float vX2 = 590 + ((rand.nextFloat()-0.5f)*10);
			float size =  60 + (rand.nextFloat()*100);
			mParticleSystem.add(vX, vX2, size, -(vX-320)/640, vY);
			
			//温度計を上げたり、鍵を開けたり
			if(ondo_pos<430 && lock_state==0){
				lock_state = 1;
				Assets.sp.play(Assets.kacya, 1.0f, 1.0f, 0, 0, 1.0f);
			}
			// Moves 2 units per frame at 60 fps; at 30 fps it moves 4, so speed per second stays
			// the same. From 625 to 430 takes about 98 frames at 60 fps.
			ondo_pos -= 2*(60f/fps.getFPS());
			if(ondo_pos<420)
				ondo_pos = 420;
		}else if (fire_end_count<30 && fire_state == 2){ //アイテム消えた、消火
			fire_end_count++;
			float vY = - rand.nextFloat() * 2.0f;
			float vX = 320 + ((rand.nextFloat()-0.5f)*160);
			
			float size =  30 + (rand.nextFloat()*20);
			mParticleSystem_smog.add(vX, 600, size, -(vX-320)/640, vY);		
		}
		
		// Cooling: the thermometer returns at half the rising speed and the oil fades by 0.03 per
		// frame, gone after about 34 frames.
		if(fire_state == 2){
			if(ondo_pos<625)
				ondo_pos += 1*(60f/fps.getFPS());
			
			if(oil_alpha>0)
				oil_alpha -= 0.03;
		}
		
		//パーティクル描写
		mParticleSystem.update();
		mParticleSystem_smog.update();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mParticleSystem_smog.draw(gl,mParticleTexture_smog);
		gl.glDisable(GL10.GL_BLEND);
		
		// Blending was turned off after the particles, so it is re-enabled for the desk.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		//机部分描写
		GraphicUtil.drawTexture(gl,320,672,440,20, mainTexture, 0/textureX,908/textureY,440/textureX,20/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //前
		GraphicUtil.drawTexture(gl,120,410,40,540, mainTexture, 432/textureX,324/textureY,40/textureX,540/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //左面
		GraphicUtil.drawTexture_REF(gl,520,410,40,540, mainTexture, 432/textureX,324/textureY,40/textureX,540/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //右面
		//上
		GraphicUtil.drawTexture_alpha(gl,garasu_door_pos-230,286,100,100, mainTexture, 844/textureX,0/textureY,100/textureX,100/textureY ,rope_alpha[0]); //ロープ上ALPHA
		GraphicUtil.drawTexture_alpha(gl,garasu_door_pos-230,574,100,100, mainTexture, 844/textureX,0/textureY,100/textureX,100/textureY ,rope_alpha[1]); //ロープ下ALPHA
		GraphicUtil.drawTexture(gl,garasu_door_pos,430,428,500, mainTexture, 0/textureX,324/textureY,428/textureX,500/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //ガラス戸前	
		GraphicUtil.drawTexture(gl,60,410,120,580, mainTexture, 476/textureX,324/textureY,120/textureX,580/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //左上机部分
		GraphicUtil.drawTexture_REF(gl,580,410,120,580, mainTexture, 476/textureX,324/textureY,120/textureX,580/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //右上机部分
		
		// Translate then rotate turns the cut remnant -60 degrees about its own centre at
		// (124,286).
		if(rope_state[0] == 1){
			gl.glPushMatrix();	
				gl.glTranslatef(124, 286, 0);
				gl.glRotatef(-60, 0, 0, 1);
				GraphicUtil.drawTexture_alpha(gl,0,0,140,32, mainTexture, 444/textureX,908/textureY,300/textureX,28/textureY,rope_cut_alpha[0]); //ロープ上ALPHA
			gl.glPopMatrix();
		}
		if(rope_state[1] == 1){
			gl.glPushMatrix();	
				gl.glTranslatef(124, 574, 0);
				gl.glRotatef(-60, 0, 0, 1);
				GraphicUtil.drawTexture_alpha(gl,0,0,140,32, mainTexture, 444/textureX,908/textureY,300/textureX,28/textureY,rope_cut_alpha[1]); //ロープ下ALPHA
			gl.glPopMatrix();
		}
		
		if(opendoor == 1)//開いてたら
			GraphicUtil.drawTexture(gl,228,437,80,320, mainTexture, 144/textureX,0/textureY,80/textureX,320/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //扉
		
		
		// Close-up of the lock; each screw is hidden once its neji_state is no longer 0.
		if(stage_state == 1){
			GraphicUtil.drawTexture(gl,320,360,540,540, mainTexture2, 0/textureX,284/textureY,540/textureX,540/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //鍵の後ろ?
			
			if(neji_state[0] == 0 )
				GraphicUtil.drawTexture(gl,240,240,120,120, mainTexture2, 544/textureX,284/textureY,120/textureX,120/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //ネジ①	
			if(neji_state[1] == 0 )
				GraphicUtil.drawTexture(gl,400,240,120,120, mainTexture2, 668/textureX,284/textureY,120/textureX,120/textureY, 1.0f, 1.0f, 1.0f, 1.0f); //ネジ②		
		}
		
		// Any nonzero stage_state dims the scene and adds the panel at the bottom.
		if(stage_state != 0){//アイテム以外の幕
			GraphicUtil.drawTexture(gl,320,360,640,720, itembgTexture, 0,0.23828125f,0.625F,0.703125F, 1.0f, 1.0f, 1.0f, 1.0f);
			
			GraphicUtil.drawTexture(gl,320,670,200,100, itembgTexture, 0.62890625F,0.23828125f,0.1953125F,0.09765625F, 1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//alphaいりません
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320,840,640,240, itembgTexture, 0,0,0.625F,0.234375F, 1.0f, 1.0f, 1.0f, 1.0f);
		
		//alpha要ります
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, 2, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		
		//コピーライトひょうじ
		GraphicUtil.drawTexture(gl,320,910,340,36, mCopyrightTexture, 0,0,0.6640625F,0.5625F, 1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDisable(GL10.GL_BLEND);
	
	}
	
	/**
	 * Fixed 640x960 coordinate space with y growing downward, fitted into the viewport from
	 * onSurfaceChanged.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		gl.glOrthof(0.0f, 640, 960, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	
		renderMain(gl);//renderMainに移動

		// Marks that a full frame has been drawn.
		loaded = 1;

		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// 2:3 の比率で画面に収まる最大サイズを求める
		int x = 0;
		int y = 0;
		// Grows the size in 2:3 steps until the next one no longer fits, e.g. 720x1280 gives
		// 720x1080 with offsets 0 and 100.
		while(x + 2 <= w && y + 3 <= h){
			x+=2;
			y+=3;
		}
		
		Global.mWidth = x;
		Global.mHeight = y;
		
		Global.mOffsetX = (w - x)/2;
		Global.mOffsetY = (h - y)/2;
		
		// Textures are reloaded on every surface change, because earlier GL texture names may no
		// longer be valid.
		Global.gl = gl;
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl){
		Resources res = Stage40.getResources();
		// Deletes the previous textures before reloading; on the first call all names are 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, mParticleTexture_smog}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg4);
		
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage40_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, res, R.drawable.stage40_2);
		
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
		
		mParticleTexture = GraphicUtil.loadTexture(gl, res, R.drawable.particle);//パーティクルひょうじ
		mParticleTexture_smog = GraphicUtil.loadTexture(gl, res, R.drawable.particle_smog);//パーティクルひょうじ
	}
	
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Only the shade model is set here; blending and matrices are set on every frame.
		gl.glShadeModel(GL10.GL_SMOOTH);
	}
	
	/**
	 * tx is the tilt; velocity changes by tx² × 0.001 against the sign of tx, e.g. tx 5 subtracts
	 * 0.025, capped at ±2. The position is clamped to 40..660, and hitting an end stops the door.
	 */
	public void obj_move(float tx){//傾きに応じて扉を動かす
		double max_speed_x = 2;
		double hijuu = 0.001;
		
		if (tx > 0) {
			dx += tx * tx * (-hijuu);
			if (dx < -max_speed_x) {
				dx = -1.0 * max_speed_x;
			}
		} else {
			dx += tx * tx * hijuu;
			if (dx > max_speed_x) {
				dx = max_speed_x;
			}
		}
		door_pos += dx;

		if (door_pos < 40) 
		{
			door_pos = 40;
			dx = 0;
		}
		if (door_pos > 660) 
		{
			door_pos = 660;
			dx = 0;
		}
	}
	
	
}
