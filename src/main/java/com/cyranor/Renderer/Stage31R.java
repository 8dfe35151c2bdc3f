/*
 * Draws one puzzle stage each frame with OpenGL ES 1.x. onSurfaceChanged fits a centred 2:3
 * viewport and reloads every texture, and onDrawFrame sets up a 640×960 projection before calling
 * renderMain. renderMain rereads inventory values from XML, moves the cut rope and the sliding
 * door, spawns fire or smoke particles, and draws the layers back to front, switching blend modes
 * between layers. The public state fields opendoor, stage_state, taru_open_state, rope_state and
 * fire_state are only read here; door_pos and fire_end_count are advanced here.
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
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage31R implements GLSurfaceView.Renderer {
	
	/* ステージ固有の変数=================================================================================== */
	
	private int mBgTexture;
	private int itembgTexture;
	private int mCopyrightTexture;
	private int itemALLTexture;
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int mParticleTexture;
	private int mParticleTexture_smog;
	private int stage31_40_windowbg;
	
	/**
	 * Atlas size used to turn pixel rectangles into UVs: for example 644/1024 gives about 0.629.
	 */
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;
	
	public int loaded = 0;
	public int opendoor = 0;
	
	//選択中のアイテムと各アイテムの状態
	public int selectitem = 0;
	/**
	 * These start values only last until the first frame, because renderMain overwrites them from
	 * XML every frame.
	 */
	public int item4 = 1,item6 = 1,item9 = 1,item10 = 1,item11 = 1,item12 = 0;
	
	public int stage_state = 0;		//樽の表示・非表示を切り替え
	public int taru_open_state = 0;	//樽の開閉状態を格納(0:閉、1:半分開、2:全開)
	public int rope_state = 0;		//ロープの状態を格納(0:通常、1:切られた状態)
	
	private float rope_cut_alpha = 1.0f;
	
	/**
	 * Y centres of the upper and lower rope pieces. Once the rope is cut they move apart until the
	 * top passes -200 and the bottom reaches 880.
	 */
	private float rope_pos_t = 220f, rope_pos_b = 560.0f;
	public float door_pos = 427f;
	
	private float rope_speed = 4.0f;
	
	/**
	 * One-shot flag, so the door sound starts once and not every frame the door moves.
	 */
	private int door_sound_allow = 1;
	
	/* パーティクル関連 */
	private ParticleSystem mParticleSystem;
	private ParticleSystem_smog mParticleSystem_smog;
	
	public int fire_state = 0;
	public int fire_end_count = 0;
	private FPSClass fps;
	
	Random rand = Global.rand;
	
	/* ステージ固有の変数=================================================================================== */
	
	//コンテキストにステージクラスを代入
	private Context Stage31;
	public Stage31R(Context context) {
		Stage31 = context;
		mParticleSystem = new ParticleSystem(100,70);
		mParticleSystem_smog= new ParticleSystem_smog(10,80);
		fps = new FPSClass(5);
	}
	
	public void renderMain(GL10 gl) {
		
		/* 選択されたアイテムを読み込み */
		selectitem = XMLManager.read_xml("item", "selectitem", Stage31);
		// Reading these every frame means a saved change shows on the next frame.
		item4 = XMLManager.read_xml("item", "item4", Stage31);
		item6 = XMLManager.read_xml("item", "item6", Stage31);
		item9 = XMLManager.read_xml("item", "item9", Stage31);
		item10 = XMLManager.read_xml("item", "item10", Stage31);
		item11 = XMLManager.read_xml("item", "item11", Stage31);
		item12 = XMLManager.read_xml("item", "item12", Stage31);
		
		//FPS計算
		fps.calcFPS();
		
		/* ここからステージごとの関数 */
		
		if(rope_state == 1){
			// Steps are scaled by 60/fps, so at 30 fps a step is twice its 60 fps size. The speed
			// itself grows by 0.4 per frame whatever the fps, so at 60 fps the first steps are 4
			// and then 4.4.
			if(rope_pos_b < 880f){
				rope_pos_b += rope_speed * (60.0f/fps.getFPS());
				rope_speed += 0.4;
			}
			
			// The top piece uses the speed already raised this frame, and it stops speeding up
			// once the bottom piece reaches 880.
			if(rope_pos_t > -200f){
				rope_pos_t -= rope_speed * (60.0f/fps.getFPS());
			}
			
			// Fades by 0.04 per frame, so it reaches zero or just below after about 25 frames.
			if(rope_cut_alpha > 0.0f){
				rope_cut_alpha -= 0.04f;
			}
			
			// The door only starts sliding after the top rope passes y 0. At 5 units per 60 fps
			// frame, going from 427 to 710 takes about 57 frames.
			if(rope_pos_t < 0.0f && (door_pos < 710f)){
				door_pos += (60.0f/fps.getFPS())*5;
				
				if(door_sound_allow == 1){
					door_sound_allow = 0;
					Assets.gaa.start();
				}
			}
		}
		
		gl.glEnable(gl.GL_BLEND);
		gl.glBlendFunc(gl.GL_ONE, gl.GL_ONE_MINUS_SRC_ALPHA);
		
		// While fire_state is 0, one fire particle is added per frame around x 320±25. Its x
		// velocity pulls it back toward the centre: vx 340 gives -0.03125. Otherwise 30 smoke
		// particles are added, one per frame, and then spawning stops.
		if(fire_state == 0){
			float vy = -rand.nextFloat() * 3.0f;
			float vx = (rand.nextFloat()-0.5f)*50 + 320;
			float ra = rand.nextFloat()*100 + 40;
			
			mParticleSystem.add(vx,540.0f,ra,-(vx-320)/640.0f,vy);
		}else{
			if(fire_end_count < 30){
				fire_end_count++;
				float vy = -rand.nextFloat() * 2.0f;
				float vx = (rand.nextFloat()-0.5f)*50 + 320;
				float ra = rand.nextFloat()*20 + 40;
				
				mParticleSystem_smog.add(vx,520.0f,ra,-(vx-320)/640.0f,vy);
			}
		}
		
		//背景
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
				644 / textureX, 0 / textureY, 160 / textureX, 420 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		GraphicUtil.drawTexture(gl, 320, 520, 140, 32, mainTexture,
				536 / textureX, 0 / textureY, 140 / textureX, 32 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		// Both systems are updated before either is drawn, so this frame's spawns are moved and
		// drawn at once.
		mParticleSystem.update();
		mParticleSystem_smog.update();
		
		// Additive blending makes overlapping fire particles brighten each other, while the smoke
		// below uses normal alpha blending.
		gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE);
		mParticleSystem.draw(gl,mParticleTexture);
		
		gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);
		mParticleSystem_smog.draw(gl,mParticleTexture_smog);
		
		//全体の光
		gl.glBlendFunc(gl.GL_ONE, gl.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture(gl, 320, 540, 160, 40, mainTexture,
				680 / textureX, 0 / textureY, 160 / textureX, 40 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		// The closed door is drawn at door_pos, so it slides down as door_pos grows.
		if(opendoor == 0){
			GraphicUtil.drawTexture(gl, 320, door_pos, 140, 280, mainTexture,
					0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY,
					1.0f, 1.0f, 1.0f, 1.0f);
		}
		
		//格子
		GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture,
				0 / textureX, 0 / textureY, 640 / textureX, 720 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		//ナイフ
		GraphicUtil.drawTexture(gl, 550, 460, 180, 520, mainTexture,
				144 / textureX, 0 / textureY, 180 / textureX, 520 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);

		GraphicUtil.drawTexture(gl, 40, rope_pos_b, 100, 320, mainTexture,
				328 / textureX, 0 / textureY, 100 / textureX, 320 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		GraphicUtil.drawTexture(gl, 40, rope_pos_t, 100, 440, mainTexture,
				432 / textureX, 0 / textureY, 100 / textureX, 440 / textureY,
				1.0f, 1.0f, 1.0f, 1.0f);
		
		// The cut mark is rotated -45 degrees about (40,420) and fades with rope_cut_alpha.
		if(rope_state == 1){
			gl.glPushMatrix();
				gl.glTranslatef(40, 420, 0);
				gl.glRotatef(-45, 0, 0, 1);
				
				GraphicUtil.drawTexture_alpha(gl, 0, 0, 140, 32, mainTexture,
						0 / textureX, 524 / textureY, 300 / textureX, 28 / textureY,rope_cut_alpha);
			gl.glPopMatrix();
		}
		
		if(opendoor == 1){
			GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture,
					144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY,
					1.0f, 1.0f, 1.0f, 1.0f);
		}
	
		/* stage_stateの値に従う */
		if(stage_state == 1){
			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, stage31_40_windowbg,
					0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
					1.0f, 1.0f, 1.0f, 1.0f);
			
			if(taru_open_state == 0){
				GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2,
						0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
						1.0f, 1.0f, 1.0f, 1.0f);
				
				GraphicUtil.drawTexture(gl, 320, 360, 320, 220, mainTexture2,//真ん中
						544 / textureX, 0 / textureY, 320 / textureX, 220 / textureY,
						1.0f, 1.0f, 1.0f, 1.0f);
			}else if(taru_open_state == 1){
				GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture2,//右半分
						0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
						1.0f, 1.0f, 1.0f, 1.0f);
			
				GraphicUtil.drawTexture(gl, 190, 240, 280, 220, mainTexture2,//左半分
						0 / textureX, 544 / textureY, 280 / textureX, 220 / textureY,
						1.0f, 1.0f, 1.0f, 1.0f);
			}else if(taru_open_state == 2){
				GraphicUtil.drawTexture(gl, 320, 360, 540, 540, mainTexture3,//樽空
						0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
						1.0f, 1.0f, 1.0f, 1.0f);
			
				if(item12 == 0){
					GraphicUtil.drawTexture(gl, 320, 360, 220, 180, mainTexture3,//爆弾
							544 / textureX, 0 / textureY, 220 / textureX, 180 / textureY,
							1.0f, 1.0f, 1.0f, 1.0f);
				}
			}
		}
		
		
		// Any nonzero stage_state also draws the item frame and a 200×100 panel at y 670. These
		// UVs use the 512-pixel item atlas.
		if(stage_state != 0){
			GraphicUtil.drawTexture(gl,320,360,640,720,itembgTexture,
					0/512.0f,122/512.0f, 320/512.0f,360/512.0f,
					1.0f,1.0f,1.0f,1.0f);
			
			GraphicUtil.drawTexture(gl,320,670,200,100,itembgTexture,
					322/512.0f,122/512.0f,100/512.0f, 50/512.0f,
					1.0f,1.0f,1.0f,1.0f);
		}
		/*-------------------------*/
		
		
		//インベントリ領域
		gl.glBlendFunc(gl.GL_SRC_ALPHA,gl.GL_ONE_MINUS_SRC_ALPHA);
		
		// The inventory sits at y 840, below the 720-high play area and inside the 960-high
		// projection.
		GraphicUtil.drawTexture(gl,320,840,640,240,itembgTexture,
				0/512.0f,0/512.0f, 320/512.0f,120/512.0f,
				1.0f,1.0f,1.0f,1.0f);
		
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		
		// When item10 is 2, its slot shows item 12 instead.
		if(item10 != 2){
			GraphicUtil.item_display(10,item10,selectitem,itemALLTexture,gl);
		}else{
			GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		}
			
		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,
				0/640.0f,0,425/640.0f,36/64.0f,
				1.0f,1.0f,1.0f,1.0f);
		
		gl.glDisable(gl.GL_BLEND);
	}
	
	public void onDrawFrame(GL10 gl) {
		
		// Uses the centred box computed in onSurfaceChanged, so areas outside it are not drawn.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Putting top at 0 and bottom at 960 makes y grow downward, so all draw coordinates have
		// their origin at the top left.
		gl.glOrthof(0.0f, 640f, 960f, 0.0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);
		// Set only after a full frame has been drawn.
		loaded = 1;
		Global.loading = 0;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		// Grows a 2:3 box in steps of 2×3 until it reaches either the screen width or height, then
		// centres it. For example, 720×1280 stops at 720×1080, giving offset Y = (1280-1080)/2 =
		// 100.
		int mWidth = 0, mHeight = 0;
		
		//2:3の比率を保ったまま画面の幅か高さに達するまで広げる
		for (; mWidth + 2 <= width && mHeight + 3 <= height; mWidth += 2, mHeight += 3) {}
		
		Global.mWidth = mWidth;
		Global.mHeight = mHeight;
		Global.mOffsetX = (width - mWidth) / 2;
		Global.mOffsetY = (height - mHeight) / 2;
		Global.gl = gl;

		// Textures are rebuilt on every surface change, because the GL context may have been
		// recreated.
		loadTextures(gl);

	}
	
	//Androidに対応したテクスチャ読み込み
	private void loadTextures(GL10 gl) {

		Resources r = Stage31.getResources();
		
		// Frees the previous names before loading. On the first call they are all 0, and OpenGL
		// ignores zero names.
		gl.glDeleteTextures(10, new int[]{mBgTexture, mainTexture, mainTexture2, mainTexture3, stage31_40_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, mParticleTexture_smog}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_1);
		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_2);
		mainTexture3 = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_3);
		stage31_40_windowbg = GraphicUtil.loadTexture(gl, r, R.drawable.stage31_40_windowbg);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
		mParticleTexture_smog = GraphicUtil.loadTexture(gl, r, R.drawable.particle_smog);
		
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading is enough here, since the quads are drawn with uniform colours.
		gl.glShadeModel(GL10.GL_FLAT);
	}

}
