/*
 * Draws and animates one puzzle stage on an OpenGL ES 1.0 surface and runs its rocket mini-game.
 * onSurfaceChanged fits a 2:3 viewport into the screen, stores its size and offsets in Global and
 * reloads the textures; onDrawFrame then sets a 640x960 orthographic view with y growing downward
 * and calls renderMain once per frame. renderMain first advances the animation by one step
 * (sliding floor, rocket state machine, hit flash) and then paints the layers back to front,
 * ending with the item bar. Public fields such as sw_state, opendoor, rocket_state and fire_state
 * let other code drive the stage, and obj_move separately moves door_pos with momentum.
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
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage45R implements GLSurfaceView.Renderer {
	private Context Stage45;
	
	// メインテクスチャのサイズ　1024x512
	private float textureX = 1024.0f;
	/**
	 * Pixel size of the main sprite sheet; pixel rectangles are divided by these to get texture
	 * coordinates, e.g. the floor sprite at x 700 starts at 700/1024 ≈ 0.684.
	 */
	private float textureY = 512.0f;
	
	// テクスチャの定義
	private int mBgTexture;
	/**
	 * Texture names from GraphicUtil.loadTexture; they stay 0 until the first surface change and
	 * are replaced on each later one.
	 */
	private int mainTexture;
    private int signalTexture;
    private int itembgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
	 private int mParticleTexture;
    private FPSClass fps;
   
	/**
	 * Set to 1 once a frame has been drawn.
	 */
	public int loaded = 0;
	

	
	/**
	 * 0 draws the closed rocket-bay door beneath the board, 1 draws the open one over it, and any
	 * other value draws neither.
	 */
	public int opendoor = 0;
	
	/**
	 * Overwritten from XML at the start of every renderMain call, so these hold only the last
	 * values read.
	 */
	public int selectitem = 0;
	
	public int item4 = 1;
	public int item6 = 1;
	public int item11 = 1;
	public int item12 = 1;
	public int item13 = 1;
	
	public int set_item = 0;
	
	public int[] sw_cnt = {0,0,0,0};
	/**
	 * One entry per switch in two rows of four; 1 draws the lit sprite, 0 the unlit one, and the
	 * rocket launches only on the pattern 1,0,0,1,0,1,1,0.
	 */
	public int[] sw_state = {0,0,0,0,0,0,0,0};
	
	/**
	 * X of the sliding floor, moved 3 per frame; light_state 0 means moving right, 1 moving left.
	 */
	public float light_pos = 0;
	public int light_state = 0;
	
	/**
	 * Rocket centre y, where smaller is higher on screen. rocket_state: 0 waiting for the
	 * switches, 1 rising to 580, 2 parked, 3 burning, 4 falling, 5 fading back.
	 */
	public float rocket_pos = 740.0f;
	public int rocket_state = 0;
	
	/**
	 * fire_state 1 makes renderMain emit burn particles; fire_cnt counts the frames spent in state
	 * 3.
	 */
	public int fire_state = 0;
	public int fire_cnt = 0;
	
	private float rocket_alfa = 1.0f;
	
	/**
	 * Landings on the floor's target window; each lights one signal lamp, and the second saves
	 * item11 as 2.
	 */
	public int hit_cnt = 0;
	public int light_on = 0;
	
	private float light_alfa = 0.0f;
	
	/**
	 * Degrees of spin added while the rocket fades in state 5.
	 */
	private float rotate = 0.0f;
	private ParticleSystem mParticleSystem;
	
	//乱数
	Random rand = Global.rand;
		
	// ステージ状態
	public int  stage_state = 0;
	public int  lock_state = 0;	 // ロック状態
	/**
	 * Changed only by obj_move, which keeps it within 40..660.
	 */
	public float door_pos = 660.0f;		 // ドア位置（Ｘ座標）
	
	/**
	 * Door velocity kept between obj_move calls and held within ±2.
	 */
	private double dx = 0;		 // ドア移動量
	
	/**
	 * The context is kept for resources and for every XMLManager read and write.
	 */
	public Stage45R (Context context) {
			this.Stage45 = context;
			
			fps = new FPSClass(10); 
		   
		   mParticleSystem = new ParticleSystem(300, 20);
		
	}

    public void renderMain(GL10 gl) {
    
    	// Read again every frame, so item changes saved elsewhere appear on the next frame.
    	selectitem = XMLManager.read_xml("item", "selectitem", Stage45);
    	
    	item4 = XMLManager.read_xml("item", "item4", Stage45);
    	item6 = XMLManager.read_xml("item", "item6", Stage45);
    	item11 = XMLManager.read_xml("item", "item11", Stage45);
    	item12 = XMLManager.read_xml("item", "item12", Stage45);
    	item13 = XMLManager.read_xml("item", "item13", Stage45);
    	
    	  fps.calcFPS();
			

    	// 光る床の処理
		if(light_state == 0){
			light_pos +=  3;
			
			if(light_pos >= 640){
				light_state = 1;
			}
		}else{
			light_pos -=  3;
			
			if(light_pos <= 0){
				light_state = 0;
			}
		}
		
		
		// スイッチが正しい配列で点灯していたらロケット発射!!
		if(rocket_state == 0 && sw_state[0] == 1 && 
				sw_state[1] == 0 && sw_state[2] == 0 && 
				sw_state[3] == 1 && sw_state[4] == 0 && 
				sw_state[5] == 1 && sw_state[6] == 1 && 
				sw_state[7] == 0){
			
			// Checked only while rocket_state is 0; after launch the state-5 reset returns to 1,
			// so the switches must match only once.
			Assets.sp.play(Assets.hanabiset, 1.00f , 1.00f, 0, 0, 1.0f);
			rocket_state = 1;
		
		}else if(rocket_state == 1){
			
			// Rises 10 per frame, 740 to 580 in 16 frames, then parks in state 2; renderMain has
			// no branch for state 2, so the rocket waits there until rocket_state is set to 3
			// through the public field.
			rocket_pos -= 10;
			
			if(rocket_pos <= 580){
				rocket_pos = 580; 
				rocket_state = 2; // 到着
			}
			
		}else if(rocket_state == 3){ // 燃焼！！
			
			// After 30 burning frames the rope-cut sound plays, particle emission stops and the
			// drop begins.
			fire_cnt++;
			
			if(fire_cnt >= 30){
				Assets.sp.play(Assets.ropecut, 1.00f , 1.00f, 0, 0, 1.0f);
				rocket_state = 4; // 落下スタート
				fire_state = 0;
				fire_cnt = 0;
			}
			
		}else if(rocket_state == 4){ // 落下中
			
			// Falls 20 per frame; from 580 it reaches 80 after 25 frames, and the floor position
			// on that frame decides hit or miss.
			rocket_pos -= 20;
			
			if(rocket_pos <= 80){
				
				// 光る床が正しい位置にいたかの判定
				
				if(light_pos >= 275 && light_pos <= 365){
					// The hit window 275..365 is a 90-pixel band centred on x 320, where the
					// rocket is drawn.
					Assets.sp.play(Assets.pyoiiin, 1.00f , 1.00f, 0, 0, 1.0f);
					hit_cnt++;
					light_on = 1;
					light_alfa = 1.0f; // ヒット時に光る！
					// On the second hit and every later one, item11 is saved as 2 and the
					// selection cleared to 0; hit_cnt keeps counting.
					if(hit_cnt >= 2){ 
						
						XMLManager.write_xml("item", "item11", 2, Stage45);
						
						XMLManager.write_xml("item", "selectitem", 0, Stage45);
						
					}
				}else{
					
					Assets.sp.play(Assets.garasukon, 1.00f , 1.00f, 0, 0, 1.0f);
				}
				// Hit and miss both go on to the return phase.
				rocket_state = 5; // 帰還スタート
				
				
			}
			
		}else if(rocket_state == 5){ // 帰還
			
			// Alpha drops 0.01 per frame, so the fade lasts about 100 frames while the rocket
			// spins 4° and sinks 3 per frame; then it is reset to 740 and relaunched in state 1.
			rocket_alfa -= 0.01;
			rotate += 4;
			rocket_pos += 3;
			
			if(rocket_alfa <= 0){
				rocket_state = 1; // 再出発
				rocket_pos = 740.0f;
				rocket_alfa = 1.0f;
				rotate = 0;
				Assets.sp.play(Assets.kacya, 1.00f , 1.00f, 0, 0, 1.0f);
			}
			
		}
		
		// 光フェード
		if(light_on == 1){
			// The hit flash fades 0.1 per frame, about 10 frames.
			light_alfa -= 0.1;
			
			if(light_alfa <= 0){
				light_alfa = 0.0f;
				light_on = 0;
			}
		}
		
	
        gl.glEnable(GL10.GL_BLEND); //ファクタ設定前に呼び出す。
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // アルファブレンド設定

        // テクスチャの座標・幅・高さ
        GraphicUtil.drawTexture(gl, 640.0f/2.0f, 720.0f/2.0f, 640.0f/4.0f, 840.0f/2.0f, mBgTexture, 641.0f/1024.0f, 0.0f/512.0f, 160.0f/1024.0f, 420.0f/1024.0f,  1.0f,  1.0f,1.0f, 1.0f);
       
        // The closed door is drawn before the board so the board paints over it; the open door is
        // drawn after the board.
        if(opendoor == 0){
        	// ロケット格納ドア閉
        	GraphicUtil.drawTexture(gl, 640.0f/2.0f, 854.0f/2.0f, 280.0f/2.0f, 560.0f/2.0f, mainTexture, 0.0f/textureX, 0.0f/textureY, 140.0f/textureX, 280.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        // ボードを描画
        GraphicUtil.drawTexture(gl, 640.0f/2.0f, 720.0f/2.0f, 1280.0f/2.0f, 1440.0f/2.0f, mBgTexture, 0.0f/1024.0f, 0.0f/512.0f, 640.0f/1024.0f, 720.0f/1024.0f,  1.0f,  1.0f,1.0f, 1.0f);
       
        if(opendoor == 1){
        	// ロケット格納ドア全開
        	GraphicUtil.drawTexture(gl, 456.0f/2.0f, 874.0f/2.0f, 160.0f/2.0f, 640.0f/2.0f, mainTexture, 141.0f/textureX, 0.0f/textureY, 80.0f/textureX, 320.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        // 信号（消灯）
        GraphicUtil.drawTexture(gl, 320.0f, 240.0f, 100.0f, 24.0f, signalTexture, 0.0f, 0.0f, 0.78125f, 0.375f,  1.0f,  1.0f,1.0f, 1.0f);
        // Both lamps are drawn unlit first; lit sprites from v 0.390625 go over them, the lower
        // lamp at the first hit and the upper at the second.
        GraphicUtil.drawTexture(gl, 320.0f, 260.0f, 100.0f, 24.0f, signalTexture, 0.0f, 0.0f, 0.78125f, 0.375f,  1.0f,  1.0f,1.0f, 1.0f);
        
        // ヒット数に応じて信号を点灯
        if(hit_cnt >= 1){
        	GraphicUtil.drawTexture(gl, 320.0f, 260.0f, 100.0f, 24.0f, signalTexture, 0.0f, 0.390625f, 0.78125f, 0.375f,  1.0f,  1.0f,1.0f, 1.0f);
        }
        if(hit_cnt >= 2){
        	GraphicUtil.drawTexture(gl, 320.0f, 240.0f, 100.0f, 24.0f, signalTexture, 0.0f, 0.390625f, 0.78125f, 0.375f,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
    	// 光る床を描く
        GraphicUtil.drawTexture(gl, light_pos, 20.0f, 120.0f, 40.0f, mainTexture, 700.0f/textureX, 0.0f/textureY, 120.0f/textureX, 40.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        
        // With GL_SRC_ALPHA the glow is weighted by its alpha, which light_alfa lowers from 1 to 0
        // after a hit.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); // アルファブレンド設定
        
        // 光る部分を描く
        GraphicUtil.drawTexture(gl, light_pos, 20.0f, 120.0f, 40.0f, mainTexture, 821.0f/textureX, 0.0f/textureY, 120.0f/textureX, 40.0f/textureY,  1.0f,  1.0f,1.0f, light_alfa);
        
        // Restoring keeps the following sprites under the same blend as the board layers.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 通常状態に戻す

        // トラック
        GraphicUtil.drawTexture(gl, 320.0f, 630.0f, 80.0f, 60.0f, mainTexture, 222.0f/textureX, 0.0f/textureY, 80.0f/textureX, 60.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);

        
        
        // Same switch for the rocket, so rocket_alfa can fade it out in state 5.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); // アルファブレンド設定
        
        // ロケット本体
        GraphicUtil.drawTexture_Rotate(gl, 320.0f, rocket_pos, 40.0f, 160.0f, mainTexture, 384.0f/textureX, 0.0f/textureY, 40.0f/textureX, 160.0f/textureY,  1.0f,  1.0f,1.0f, rocket_alfa, rotate);
        
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 通常状態に戻す
        
        
        // マット
        GraphicUtil.drawTexture(gl, 320.0f, 670.0f, 80.0f, 100.0f, mainTexture, 303.0f/textureX, 0.0f/textureY, 80.0f/textureX, 100.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        
        
 
        // 点灯装置
        GraphicUtil.drawTexture(gl, 320.0f, 166.0f, 112.0f, 80.0f, mainTexture, 587.0f/textureX, 0.0f/textureY, 112.0f/textureX, 80.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        
        // スイッチ類1
        if(sw_state[0] == 0){
        	// Each switch shows the unlit sprite at x 425 or the lit one at x 506; other values
        	// leave it undrawn. Columns x 80, 170, 470, 560 and rows y 330 and 470 match sw_state
        	// indexes 0–3 and 4–7.
        	GraphicUtil.drawTexture(gl, 160.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[0] == 1){
        	GraphicUtil.drawTexture(gl, 160.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[1] == 0){
        	GraphicUtil.drawTexture(gl, 340.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[1] == 1){
        	GraphicUtil.drawTexture(gl, 340.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[2] == 0){
        	GraphicUtil.drawTexture(gl, 940.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[2] == 1){
        	GraphicUtil.drawTexture(gl, 940.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[3] == 0){
        	GraphicUtil.drawTexture(gl, 1120.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[3] == 1){
        	GraphicUtil.drawTexture(gl, 1120.0f/2.0f, 660.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[4] == 0){
        	GraphicUtil.drawTexture(gl, 160.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[4] == 1){
        	GraphicUtil.drawTexture(gl, 160.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[5] == 0){
        	GraphicUtil.drawTexture(gl, 340.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[5] == 1){
        	GraphicUtil.drawTexture(gl, 340.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[6] == 0){
        	GraphicUtil.drawTexture(gl, 940.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[6] == 1){
        	GraphicUtil.drawTexture(gl, 940.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
        
        if(sw_state[7] == 0){
        	GraphicUtil.drawTexture(gl, 1120.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 425.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }else if(sw_state[7] == 1){
        	GraphicUtil.drawTexture(gl, 1120.0f/2.0f, 940.0f/2.0f, 160.0f/2.0f, 240.0f/2.0f, mainTexture, 506.0f/textureX, 0.0f/textureY, 80.0f/textureX, 120.0f/textureY,  1.0f,  1.0f,1.0f, 1.0f);
        }
       
        // While burning, 5 particles per frame are added near (335, 590) within ±2.5, sized 10 to
        // 19, with vertical speed between 0 and -1.6.
        if(fire_state == 1){ // 燃焼始める！
        	
            // パーティクス：燃焼
            for(int i = 0; i < 5; i++){
            	
            	float speed = -rand.nextFloat() * 0.2f * 8.0f;
            	float x = (rand.nextFloat() - 0.5f) * 5.0f + 335.0f;
            	float y = (rand.nextFloat() - 0.5f) * 5.0f + 590.0f;
            	
            	float size = rand.nextFloat() * 3.0f * 3.0f + 10.0f;
            	
                mParticleSystem.add(x,y, size, 0.0f, speed);
          	    
            }
        
        
        }
	     // Update and draw run every frame, even after fire_state returns to 0, so particles
	     // already emitted finish their life.
	     mParticleSystem.update();
	
	     // Additive blending brightens where particles overlap.
	     gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
	     mParticleSystem.draw(gl, mParticleTexture);
	     gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // 通常状態に戻す
	     
        
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); // アルファブレンド設定


        // 下のアイテムバー
        GraphicUtil.drawTexture(gl, 640.0f/2.0f, 1680.0f/2.0f, 1280.0f/2.0f, 480.0f/2.0f, itembgTexture, 0.0f/1024.0f, 0.0f/1024.0f, 640.0f/1024.0f, 240.0f/1024.0f, 1.0f, 1.0f,1.0f, 1.0f);
    
        // アイテムリスト
        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        // Items 6, 11, 4, 12 and 13 are drawn with the values read from XML at the top of this
        // frame.
        GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);
          
                      
         GraphicUtil.drawTexture(gl, 640.0f/2.0f, 1820.0f/2.0f, 680.0f/2.0f, 72.0f/2.0f, mCopyrightTexture, 0.0f/512.0f, 0.0f/512.0f, 340.0f/512.0f, 288.0f/512.0f, 1.0f, 1.0f,1.0f, 1.0f);
       
        

        // ==================終了処理==================//
        
        gl.glDisable(GL10.GL_BLEND);
       
    }

    /**
     * Viewport and projection are set again each frame from the Global values written in
     * onSurfaceChanged.
     */
    public void onDrawFrame(GL10 gl) {

        gl.glViewport(Global.mOffsetX,Global.mOffsetY, Global.mWidth, Global.mHeight);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top 960 and bottom 0 are swapped so y grows downward, matching the pixel coordinates
        // used in renderMain.
        gl.glOrthof(0.0f, 640.0f, 960.0f,  0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // カラーバッファをクリアする
        gl.glClear(gl.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
        // Set only after renderMain returns, so both flags change once a full frame has been
        // drawn.
        loaded = 1;
        Global.loading = 0;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // 画面サイズに収まる2:3の描画領域と中央寄せのオフセットを求める
        int w = 0;
        int h = 0;
        // Grows a 2:3 area until either side reaches the screen.
        // For example, 720x1280 stops at 720x1080 with offsets 0 and 100, while a width of 721
        // ends at w=720 and (721-720)/2 gives an X offset of 0 by integer division.
        while (w + 2 <= width && h + 3 <= height) {
            w += 2;
            h += 3;
        }
        // Kept in Global because onDrawFrame reads them on every frame.
        Global.mWidth = w;
        Global.mHeight = h;
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;
        Global.gl = gl;
        // Textures are loaded again on every surface change.
        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage45.getResources();
        
        // The previous names are deleted first so a surface change does not leave old textures
        // allocated; on the first call all names are 0, which glDeleteTextures ignores.
        gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg5);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage45);
    	signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
    	itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
    	itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
    	mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
		   mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
       
    }

    /**
     * Only flat shading is set here; textures are loaded in onSurfaceChanged, which follows
     * surface creation.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Flat shading
        gl.glShadeModel(GL10.GL_FLAT);
    }
    
    
	/**
	 * Adds a flick of signed size x to the door velocity, with the change growing as x squared and
	 * positive x pushing left. Example: x = 30 adds -0.9 to dx, so from rest the door moves 660 →
	 * 659.1. x = 0 takes the right-hand branch and adds nothing.
	 */
	public void obj_move(float x){
		
		
		if(x > 0){ // 左にフリック  dx は移動速度
			dx += (x * x) * -0.001;
        	if(dx < -2.0) dx = -2;
		}else{ // 右にフリック
			dx += (x * x) * 0.001;
			if(dx > 2.0) dx = 2;
		}
		
		door_pos  += dx;  
		
		// At either limit the door is pinned and its velocity set to 0, so the next flick starts
		// from rest.
		if(door_pos < 40){  // 左へドアの移動制限
			door_pos  = 40;  
			dx = 0;
		}
		if(door_pos > 660){ // 右へのドアの移動制限
			door_pos  = 660;  
			dx = 0;
		}
		
	}
    
}
