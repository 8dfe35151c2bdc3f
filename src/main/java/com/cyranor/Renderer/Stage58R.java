/*
 * Draws one game room with OpenGL ES 1.0 as a GLSurfaceView renderer, in a fixed 640x960 space
 * whose y axis grows downward. Each frame renderMain reloads the item flags from XMLManager,
 * advances the door, button and flash animations, and draws the room, a cannon barrel, three
 * target lamps, optional close-ups and the item bar. Other code steers it by writing public fields
 * such as open, btn_now, houdai_cnt, fire, stage_state and left_state. A fire request turns into
 * smoke particles and, at three barrel steps, a sound and a flash that ends by setting hit_cnt.
 * onSurfaceChanged must run before drawing, because it sizes the viewport in Global and loads the
 * textures. obj_move is separate and only steps door_pos with a clamped velocity.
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
import com.cyranor.framework.ParticleSystem_gan_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage58R implements GLSurfaceView.Renderer {

	// ゲーム本体
	private Context Stage58;

	// タイトルのテクスチャID //
	private int mBgTexture;
	/**
	 * Main sprite sheet: v coordinates are written as pixel/textureY, and u coordinates are pixel
	 * counts already divided by 1024, e.g. 0.13671875 = 140/1024 for a sprite 140 wide.
	 */
	private int mainTexture;
	private int mainTexture2;
	private int mainTexture3;
	private int mParticleTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int signalTexture;

	/* テクスチャバッファのサイズ */
	private float textureX = 1024f; // 必ず２のn乗になる！(128,256,512,1024)
	/**
	 * Used only as the divisor for v coordinates, e.g. 1500/2048 ≈ 0.732.
	 */
	private float textureY = 2048f;

	/**
	 * Set to 1 at the end of every onDrawFrame, so it first becomes 1 after a full frame has been
	 * drawn.
	 */
	public int loaded = 0; // ある程度ロードが終わったら１になる
	public int opendoor = 0;

	/**
	 * Overwritten from XMLManager at the start of every renderMain, so these initial 1s matter
	 * only before the first frame.
	 */
	public int selectitem = 0,item4 = 1,item12 = 1,item13 = 1,item14 = 1,item15 = 1,item16 = 1;//アイテムを保持

	public int set_item = 0;//セットするアイテムの番号
	/**
	 * One flag per target lamp; 1 means lit. Only the end of a flash sets it, and a 0 is what lets
	 * a shot play the sound and start a flash.
	 */
	public int hit_cnt[] ={0,0,0};
	public float sw_rotate[] ={};
	/**
	 * left_state picks the left contact sprite (0 dark, 1 closed, 2 opening, 3 item out); it
	 * reaches 2 by itself when the door finishes opening.
	 */
	public int stage_state = 0,lock_state = 0,left_state = 0;//部屋の状態
	/**
	 * Index into kakudo, so it must stay within 0..18.
	 */
	public int houdai_cnt = 0;
	/**
	 * Nineteen barrel angles, 270 to 355 in steps of 5 and then 0, so steps 0..18 sweep the barrel
	 * through 90 degrees.
	 */
	public float kakudo[] = {270,275,280,285,290,295,300,305,310,315,320,325,330,335,340,345,350,355,0};
	/**
	 * Offset of each wall half from y 360. It starts at 60 and grows while open is 1.
	 */
	public float doorposition = 60;
	/**
	 * 0 idle, 1 opening, 2 fully open.
	 */
	public int open = 0;
	/**
	 * btn_now picks the pressed button sprite (1 up, 2 down, 3 B); btn_cnt counts the frames it
	 * has been shown.
	 */
	public int btn_cnt = 0,btn_now = 0;
	/**
	 * One-shot request that the next renderMain consumes and clears.
	 */
	public int fire = 0;
	//---hit_cntはレジスタだよ！

	private FPSClass fps;
	private ParticleSystem_gan_smog mParticleSystem;

	// ---------------------------------------
	// コンストラクタ
	// ---------------------------------------
	public Stage58R(Context context) {
		Stage58 = context;

		mParticleSystem = new ParticleSystem_gan_smog(15, 20);
		fps = new FPSClass(10);
	}

	// ---------------------------------------------
	// メイン描画処理
	// ---------------------------------------------
	public void renderMain(GL10 gl) {

		// アイテムを読み込む
		selectitem = XMLManager.read_xml("item", "selectitem", Stage58);
		// These reads run every frame, so any value written to the item store between frames shows
		// in the next frame.
		item4 = XMLManager.read_xml("item", "item4", Stage58);
		item12 = XMLManager.read_xml("item", "item12", Stage58);
		item13 = XMLManager.read_xml("item", "item13", Stage58);
		item14 = XMLManager.read_xml("item", "item14", Stage58);
		item15 = XMLManager.read_xml("item", "item15", Stage58);
		item16 = XMLManager.read_xml("item", "item16", Stage58);

		fps.calcFPS();

		// 上の扉が開く
		if(open == 1){
			// At 5 per frame it takes 28 frames to go from 60 to 200. There the door stops, open
			// becomes 2 and left_state becomes 2.
			doorposition+=5;
			if(doorposition>=200){
				doorposition = 200;
				open = 2;
				left_state = 2;
			}
		}
		// btn_cnt rises once per frame; on the sixth frame it passes 5 and both reset, so a
		// pressed sprite stays visible for six frames.
		if(btn_now!=0){
			btn_cnt++;//連打防止
			if(btn_cnt>5){btn_cnt = 0;btn_now = 0;}
		}

		// Premultiplied-alpha blending: the source colour is added as is and the destination is
		// scaled by 1 minus source alpha.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		//背景
		GraphicUtil.drawTexture(gl, 320,360, 160, 420, mBgTexture, 0.625f, 0.000f, 0.15625f, 0.41015625f, 1.0f,1.0f,1.0f,1.0f);
		//かべ
		if(opendoor == 0) GraphicUtil.drawTexture(gl, 320,427, 140, 280, mainTexture, 0.000f, 0 /textureY,  0.13671875f, 280/textureY, 1.0f,1.0f,1.0f,1.0f);
		// Drawn after the wall piece, so the wall shows only where this full-screen image lets it
		// through.
		GraphicUtil.drawTexture(gl, 320,360, 640, 720, mBgTexture, 0.000f, 0.000f, 0.625f, 0.703125f, 1.0f,1.0f,1.0f,1.0f);

		//左から
		GraphicUtil.drawTexture(gl, 320,260, 100, 24, signalTexture, 0.000f,0.000f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 320,240, 100, 24, signalTexture, 0.000f,0.000f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);
		GraphicUtil.drawTexture(gl, 320,220, 100, 24, signalTexture, 0.000f,0.000f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);

		// Each lamp was drawn dark just above. A lit flag overlays the lit frame (v 0.390625) and
		// swaps the lower panel from the dark background sprite to the lit one at 1500/textureY.
		if(hit_cnt[0]==1){
			GraphicUtil.drawTexture(gl, 320,260, 100, 24, signalTexture, 0.000f,0.390625f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);
			GraphicUtil.drawTexture(gl, 94,60, 200, 120, mainTexture, 0.41015625f,1500/textureY,0.1953125f, 120/textureY,1.0f,1.0f,1.0f,1.0f);
		}else{
			GraphicUtil.drawTexture(gl, 94,60, 200, 120, mBgTexture, 0.78125f,0.000f,0.1953125f, 0.1171875f,1.0f,1.0f,1.0f,1.0f);
		}
		if(hit_cnt[1]==1){
			//真ん中
			GraphicUtil.drawTexture(gl, 320,240, 100, 24, signalTexture, 0.000f,0.390625f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);
			GraphicUtil.drawTexture(gl, 320,60, 200, 120, mainTexture, 0.41015625f,1500/textureY,0.1953125f, 120/textureY,1.0f,1.0f,1.0f,1.0f);
		}else{
			//気	絶体
			GraphicUtil.drawTexture(gl, 320,60, 200, 120, mBgTexture, 0.78125f,0.000f,0.1953125f, 0.1171875f,1.0f,1.0f,1.0f,1.0f);
		}
		if(hit_cnt[2]==1){	//右
			GraphicUtil.drawTexture(gl, 320,220, 100, 24, signalTexture, 0.000f,0.390625f,0.78125f, 0.375f,1.0f,1.0f,1.0f,1.0f);
			GraphicUtil.drawTexture(gl, 546,60, 200, 120, mainTexture, 0.41015625f,1500/textureY,0.1953125f, 120/textureY,1.0f,1.0f,1.0f,1.0f);
		}else{
			GraphicUtil.drawTexture(gl, 546,60, 200, 120, mBgTexture, 0.78125f,0.000f,0.1953125f, 0.1171875f,1.0f,1.0f,1.0f,1.0f);
		}
		GraphicUtil.drawTexture(gl, 520,380, 160, 160, mainTexture, 0.37109375f,0.000f/textureY,0.15625f, 160/textureY,1.0f,1.0f,1.0f,1.0f);//右下コンタクト

		//左コンタクト 部屋状況によって変更する
		if(left_state==0)GraphicUtil.drawTexture(gl, 120,380, 160, 160, mainTexture, 0.21484375f,0.000f/textureY,0.15625f, 160/textureY, 1.0f,1.0f,1.0f,1.0f);//左下黒
		//閉じてる
		else{
			// Any non-zero left_state draws this strip. Values other than 1, 2 and 3 draw only the
			// strip, with no contact sprite.
			GraphicUtil.drawTexture(gl, 80,590, 160, 60, mainTexture, 0.000f,320/textureY,0.15625f, 60/textureY, 1.0f,1.0f,1.0f,1.0f);//左下
			//開ける
			if(left_state==1)GraphicUtil.drawTexture(gl, 120,380, 160, 160, mainTexture, 0.52734375f, 0.000f/textureY, 0.15625f, 160/textureY,1.0f,1.0f,1.0f,1.0f);//左下
			//扉あく
			else if(left_state==2)GraphicUtil.drawTexture(gl, 120,380, 160, 160, mainTexture, 0.68359375f, 0.000f/textureY, 0.15625f, 160/textureY,1.0f,1.0f,1.0f,1.0f);//左下開く
			//アイテムゲットok
			else if(left_state==3)GraphicUtil.drawTexture(gl, 120,380, 160, 160, mainTexture, 0.83984375f, 0.000f/textureY, 0.15625f, 160/textureY,1.0f,1.0f,1.0f,1.0f);//左下だし
		}

		// Back shelf, barrel, then front shelf, so the barrel appears sandwiched between them,
		// turned to kakudo[houdai_cnt].
		GraphicUtil.drawTexture(gl, 550,580, 180, 120, mainTexture, 0.15625f,320/textureY,0.17578125f, 120/textureY, 1.0f,1.0f,1.0f,1.0f);//うしろの棚
		GraphicUtil.drawTexture_Rotate(gl, 550,590, 20, 200, mainTexture, 0.5078125f, 320/textureY,0.01953125f, 200/textureY, 1.0f,1.0f,1.0f,1.0f,kakudo[houdai_cnt]);//砲身
		GraphicUtil.drawTexture(gl, 550,580, 180, 120, mainTexture, 0.33203125f,320/textureY,0.17578125f, 120/textureY, 1.0f,1.0f,1.0f,1.0f);//前の棚

		// Drawn instead of the wall piece that is drawn only while opendoor is 0.
		if(opendoor ==1) GraphicUtil.drawTexture(gl, 228,437, 80, 320, mainTexture, 0.13671875f, 0.000f/textureY, 0.078125f, 320/textureY,1.0f,1.0f,1.0f,1.0f);


		// 画面左下のデカスコアを入れるステージス
		if(selectitem==16){
			// The panel with up, down and B buttons is shown only while item 16 is selected, and
			// btn_now then overlays the pressed frame of one button.
			GraphicUtil.drawTexture(gl, 120,490, 180, 400, mainTexture, 0.52734375f,320/textureY,0.17578125f, 400/textureY, 1.0f,1.0f,1.0f,1.0f);//パネル
			GraphicUtil.drawTexture(gl, 120,390, 100, 100, mainTexture, 0.703125f,320/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f);//上矢印
			GraphicUtil.drawTexture_Rotate(gl, 120,490, 100, 100, mainTexture, 0.703125f,320/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f,180);//下矢印
			GraphicUtil.drawTexture(gl, 120,596, 100, 100, mainTexture, 0.8984375f,320/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f);//Bボタン

			// ボタンを押した時の動作
			switch(btn_now){
			case 1:	GraphicUtil.drawTexture(gl, 120,390, 100, 100, mainTexture, 0.80078125f,320/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f);//上矢印
						break;
			case 2:	GraphicUtil.drawTexture_Rotate(gl, 120,490, 100, 100, mainTexture, 0.80078125f,320/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f,180);//下矢印
						break;
			case 3:	GraphicUtil.drawTexture(gl, 120,596, 100, 100, mainTexture, 0.00f,720/textureY,0.09765625f, 100/textureY, 1.0f,1.0f,1.0f,1.0f);//Bボタン
						break;
			default:	break;
			}
		}
		// Any non-zero stage_state covers the room with the item background and a down arrow;
		// states 1 and 2 then choose which close-up goes on top.
		if(stage_state!=0){
			//itembg
			GraphicUtil.drawTexture(gl, 320,360, 640, 720, itembgTexture, 0.000f,0.23828125f, 0.625f, 0.703125f, 1.0f,1.0f,1.0f,1.0f);
			//下矢印
			GraphicUtil.drawTexture(gl, 320,670, 200, 100, itembgTexture, 0.62890625f,0.23828125f, 0.1953125f, 0.09765625f, 1.0f,1.0f,1.0f,1.0f);
		}
		if(stage_state==1){
			GraphicUtil.drawTexture(gl, 320,360, 240, 240, mainTexture, 0.09765625f,720/textureY,0.234375f, 240/textureY, 1.0f,1.0f,1.0f,1.0f);//右壁
			if(item16==0)	GraphicUtil.drawTexture(gl, 320,400, 120, 200, mainTexture, 0.33203125f,720/textureY,0.1171875f, 200/textureY, 1.0f,1.0f,1.0f,1.0f);//アイテムの台
			// The upper half moves up and the lower half, rotated 180, moves down by doorposition;
			// at 200 they sit at y 160 and 560.
			GraphicUtil.drawTexture(gl, 320,360-doorposition, 240, 140, mainTexture, 0.44921875f,720/textureY,0.234375f, 140/textureY, 1.0f,1.0f,1.0f,1.0f);//かべなおす
			GraphicUtil.drawTexture_Rotate(gl, 320,360+doorposition, 240, 140, mainTexture, 0.44921875f,720/textureY,0.234375f, 140/textureY, 1.0f,1.0f,1.0f,1.0f,180);//かべなおす
			GraphicUtil.drawTexture(gl, 320,360, 540, 540, mainTexture, 0.000f,960/textureY,0.52734375f,540/textureY,1.0f,1.0f,1.0f,1.0f);
			// This overlay is drawn only while left_state is still 0.
			if(left_state==0)	GraphicUtil.drawTexture(gl, 320,360, 420, 420, mainTexture, 0.52734375f,960/textureY,0.41015625f,420/textureY,1.0f,1.0f,1.0f,1.0f);

		}else if(stage_state==2){
			GraphicUtil.drawTexture(gl, 320,360, 540, 540, mainTexture, 0.000f,960/textureY,0.52734375f,540/textureY,1.0f,1.0f,1.0f,1.0f);
			GraphicUtil.drawTexture(gl, 320,360, 420, 420, mainTexture, 0.000f,1500/textureY,0.41015625f,420/textureY,1.0f,1.0f,1.0f,1.0f);
		}



		// The whole request is handled in this one frame, since fire is cleared at its end. The
		// switch picks the muzzle point for the current barrel step. From step 10 on it also sets
		// a second point near the top of the screen. A step outside 0..18 keeps the points from
		// the last shot.
		if(fire==1){
			switch(houdai_cnt){
			case 0:
				gan_pos_X = 450;	gan_pos_Y = 590;
				break;
			case 1:
				gan_pos_X = 452;	gan_pos_Y = 582;
				break;
			case 2:
				gan_pos_X = 455;	gan_pos_Y = 574;
				break;
			case 3:
				gan_pos_X = 457;	gan_pos_Y = 566;
				break;
			case 4:
				gan_pos_X = 460;	gan_pos_Y = 560;
				break;
			case 5:
				gan_pos_X = 463;	gan_pos_Y = 552;
				break;
			case 6:
				gan_pos_X = 467;	gan_pos_Y = 546;
				break;
			case 7:
				gan_pos_X = 471;	gan_pos_Y = 540;
				break;
			case 8:
				gan_pos_X = 477;	gan_pos_Y = 534;
				break;
			case 9:
				gan_pos_X = 481;	gan_pos_Y = 528;
				break;
			case 10:
				gan_pos_X = 487;	gan_pos_Y = 523;
				gan_pos_X2 = 41;	gan_pos_Y2 = 31;
				break;
			case 11:
				gan_pos_X = 494;	gan_pos_Y = 520;
				gan_pos_X2 = 145;	gan_pos_Y2 = 37;
				break;
			case 12:
				gan_pos_X = 500;	gan_pos_Y = 515;
				gan_pos_X2 = 210;	gan_pos_Y2 = 38;
				break;
			case 13:
				gan_pos_X = 509;	gan_pos_Y = 507;
				gan_pos_X2 = 282;	gan_pos_Y2 = 34;
				break;
			case 14:
				gan_pos_X = 515;	gan_pos_Y = 505;
				gan_pos_X2 = 338;	gan_pos_Y2 = 38;
				break;
			case 15:
				gan_pos_X = 524;	gan_pos_Y = 501;
				gan_pos_X2 = 397;	gan_pos_Y2 = 37;
				break;
			case 16:
				gan_pos_X = 532;	gan_pos_Y = 499;
				gan_pos_X2 = 449;	gan_pos_Y2 = 40;
				break;
			case 17:
				gan_pos_X = 541;	gan_pos_Y = 497;
				gan_pos_X2 = 500;	gan_pos_Y2 = 38;
				break;
			case 18:
				gan_pos_X = 550;	gan_pos_Y = 495;
				gan_pos_X2 = 551;	gan_pos_Y2 = 30;
				break;
			default:break;
			}
			for (int i = 0; i < 5; i++) {
				// Position jitter is ±0.25 around the point. vy lies between -1.5 and -1, which
				// moves smoke up because y grows downward. Size lies between 3 and 6.
				float px = gan_pos_X + (rand.nextFloat() - 0.5f) * 0.5f;
				float py = gan_pos_Y + (rand.nextFloat() - 0.5f) * 0.5f;
				float vx = (rand.nextFloat() - 0.5f) * 0.5f;
				float vy = -1.0f - rand.nextFloat() * 0.5f;
				float s = rand.nextFloat() * 3 + 3;
				mParticleSystem.add(px, py, s, vx, vy);
			}
			if(houdai_cnt>=10){
				for (int i = 0; i < 5; i++) {
					float px2 = gan_pos_X2 + (rand.nextFloat() - 0.5f) * 0.5f;
					float py2 = gan_pos_Y2 + (rand.nextFloat() - 0.5f) * 0.5f;
					float vx2 = (rand.nextFloat() - 0.5f) * 0.5f;
					float vy2 = -1.0f - rand.nextFloat() * 0.5f;
					// Smoke at the second point is larger, with sizes between 5 and 8.
					float s2 = rand.nextFloat() * 3 + 5;
					mParticleSystem.add(px2, py2, s2, vx2, vy2);
				}
			}

			// Steps 10, 13 and 18 hit the left, middle and right lamp. A hit on a lamp that is
			// still unlit plays the sound and starts its flash through hit; a lit lamp gives smoke
			// only.
			if(houdai_cnt==10||houdai_cnt==13||houdai_cnt==18){
				switch(houdai_cnt){
				case 10:if(hit_cnt[0]==0){Assets.sp.play(Assets.pariiinn, 1, 1, 0, 0, 1);hit = 1;}break;
				case 13:if(hit_cnt[1]==0){Assets.sp.play(Assets.pariiinn, 1, 1, 0, 0, 1);hit = 2;}break;
				case 18:if(hit_cnt[2]==0){Assets.sp.play(Assets.pariiinn, 1, 1, 0, 0, 1);hit = 3;}break;
				default:break;}
				}
			fire = 0;
		}


		//光パネル
		gl.glEnable(GL10.GL_BLEND);
		// Additive blending, so the flash brightens whatever lies under it.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
		// f_cnt rises from -1 by 0.2 per frame and alfa = 1 - f_cnt², so alpha runs about 0.36,
		// 0.64, 0.84, 0.96, 1 at f_cnt 0, then falls. f_size grows 0.2 per frame, adding 28 px to
		// the sprite. Once f_cnt reaches 1 the counters reset, hit clears and the lamp is lit;
		// that last frame draws at size 0.
		if(hit==1){
			f_cnt+=0.2;	f_size+=0.2;
			alfa = -(f_cnt*f_cnt)+1;
			if(f_cnt>=1){f_cnt = -1;f_size = 0;hit = 0;hit_cnt[0] = 1;}
			GraphicUtil.drawTexture(gl, 94,90, 140*f_size, 140*f_size, mainTexture, 0.60546875f,1500/textureY,0.13671875f, 140/textureY, 1.0f,1.0f,1.0f,alfa);
		}
		if(hit==2){
			f_cnt+=0.2;	f_size+=0.2;
			alfa = -(f_cnt*f_cnt)+1;
			if(f_cnt>=1){f_cnt = -1;f_size = 0;hit = 0;hit_cnt[1] = 1;}
			GraphicUtil.drawTexture(gl, 320,90, 140*f_size, 140*f_size, mainTexture, 0.60546875f,1500/textureY,0.13671875f, 140/textureY,1.0f,1.0f,1.0f,alfa);
		}
		if(hit==3){
			f_cnt+=0.2;	f_size+=0.2;
			alfa = -(f_cnt*f_cnt)+1;
			if(f_cnt>=1){f_cnt = -1;f_size = 0;hit = 0;hit_cnt[2] = 1;}
			GraphicUtil.drawTexture(gl, 546,90, 140*f_size, 140*f_size, mainTexture, 0.60546875f,1500/textureY,0.13671875f, 140/textureY,1.0f,1.0f,1.0f,alfa);
		}
		// Back to ordinary alpha blending for the smoke particles.
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Runs every frame, not only when firing, so smoke keeps moving and fading after fire is
		// cleared.
		mParticleSystem.update();
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);


//部屋状況ディスプレイ ここまで
/*****************************************************************************/
//アイテム
		GraphicUtil.drawTexture(gl, 320,840, 640, 240, itembgTexture, 0.000f,0.000f, 0.625f, 0.234375f, 1.0f,1.0f,1.0f,1.0f);


		// Each call gets the item's number, its stored state and the current selection.
		GraphicUtil.item_display(4,  item4,  selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(14, item14, selectitem, itemALLTexture, gl);
		// Item 15 is hidden once item16 holds 2.
		if(item16 != 2){
		GraphicUtil.item_display(15, item15, selectitem, itemALLTexture, gl);
		}
		GraphicUtil.item_display(16, item16, selectitem, itemALLTexture, gl);
		GraphicUtil.drawTexture(gl, 320,910, 340, 36, mCopyrightTexture, 0.000f, 0.000f, 0.6640625f ,0.5625f, 1.0f,1.0f,1.0f,1.0f);

		// Leaves blending off so the next frame starts from the same GL state.
		gl.glDisable(GL10.GL_BLEND);
	}

	// ---------------------------------------
	// 描画処理
	// ---------------------------------------
	@Override
	public void onDrawFrame(GL10 gl) {

		// OpenGL座標系の設定
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,Global.mHeight);
		// The viewport above is the centred 2:3 box that onSurfaceChanged stored in Global.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// ウインドウを実際の座標系に合わせているだけなので、
		// 左から320px・上から50pxの位置に幅60px・高さ100pxで画像を貼った、という場合、座標指定は(320,50,60,100)
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// Both flags change only after renderMain has finished a frame, which needs the textures
		// from onSurfaceChanged.
		loaded = 1;
		Global.loading = 0;
	}

	// ---------------------------------------
	// SurfaceViewのサイズが変更された時に呼ばれる
	// ---------------------------------------
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// The loop grows a 2:3 box in steps of 2x3 while both sides still fit, giving the largest
		// 2:3 area. Example: 1080x1920 stops at 1080x1620 because the width runs out first, so the
		// offsets are 0 and 150 and the box is centred.
		int viewWidth, viewHeight;

		// リサイズされたsurfaceに映えるオフセットを計算
		for (viewWidth = 0, viewHeight = 0; viewWidth + 2 <= width && viewHeight + 3 <= height;) {
			viewWidth += 2;
			viewHeight += 3;
		}
		Global.mOffsetX = (width - viewWidth) / 2;
		Global.mOffsetY = (height - viewHeight) / 2;
		Global.mWidth = viewWidth;
		Global.mHeight = viewHeight;
		Global.gl = gl;

		// Textures are reloaded on every size change; loadTextures frees the previous names first.
		loadTextures(gl);
	}

	// ---------------------------------------------
	// テクスチャの読み込み
	// ---------------------------------------------
	/**
	 * * テクスチャの読み込み * *
	 */
	private void loadTextures(GL10 gl) {
		Resources r = Stage58.getResources();
		// リソースから画像を読み込む
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		// The delete above frees the names from the last load so repeated surface changes do not
		// pile up textures. On the first call every name is 0, which glDeleteTextures ignores.
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg6);

		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage58);
		signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.smoggray);
	}

	// ---------------------------------------------
	// 初期化
	// ---------------------------------------------
	/**
	 * * 初期化 * *
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Flat shading, since every sprite is a textured quad with one colour tint.
		gl.glShadeModel(GL10.GL_FLAT);
	}

	/**
	 * Shares Global's Random instead of creating one here.
	 */
	Random rand= Global.rand;
	/**
	 * Flash state. f_cnt rests at -1 between flashes so each flash starts from the same curve.
	 */
	private float alfa = 0,f_cnt = -1,f_size = 0;
	/**
	 * 0 means no flash, 1..3 the lamp flashing. Being a single field, only one flash runs at a
	 * time.
	 */
	private int hit = 0;

	/**
	 * Smoke emitter points, kept between shots and rewritten by the barrel-step switch.
	 */
	public float gan_pos_X = 0,gan_pos_Y = 0;
	public float gan_pos_X2 = 0,gan_pos_Y2 = 0;

	/**
	 * Clamped to 40..660 by obj_move and starts at the upper limit.
	 */
	public float door_pos = 660;
	/**
	 * Velocity carried across obj_move calls.
	 */
	private double dx = 0;
	/**
	 * オブジェクトを動かす
	 */
	public void obj_move(float move) {

		// A positive move pushes dx negative by move²×0.001 (move 10 subtracts 0.1), capped at -2.
		// A zero or negative move pushes it positive, capped at 2.
		if (move > 0) {
			dx += move * move * -0.001;
			if (dx < -2.0)
				dx = -2.0;
		} else {
			dx += move * move * 0.001;
			if (dx > 2.0)
				dx = 2.0;
		}
		// Hitting either limit also zeroes dx, so the next call starts from rest.
		door_pos += dx;
		if (door_pos < 40) {
			door_pos = 40;
			dx = 0;
		}
		if (door_pos > 660) {
			door_pos = 660;
			dx = 0;
		}
	}
}
