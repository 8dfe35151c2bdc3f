/*
 * Draws one puzzle stage with OpenGL ES 1.x and moves two balls through a chain of integer states.
 * ballmove and ballmove2 take an input value, roll the green and red balls sideways, and switch a
 * ball into a falling state at the end of its track. Each frame, renderMain calls ball_drop or
 * ball_return depending on sw_state to move the balls down or back home. The lock overlay is on
 * only while the green ball rests at the bottom and the red ball does not. onSurfaceChanged fixes
 * the viewport shared through Global and loads the texture handles that renderMain draws with.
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
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage25R implements GLSurfaceView.Renderer{
	private Context Stage25;
	private FPSClass fps;

	private int mBgTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;

	/**
	 * Size of the atlas in pixels. Pixel rectangles on mainTexture are divided by it to get 0..1
	 * texture coordinates, e.g. 140f/1024f for the first slot's width.
	 */
	private float textureX = 1024f;
	private float textureY = 1024f;
	
	public int loaded = 0;
	
	/**
	 * A value of 0 draws the closed slot behind the background and 1 draws the open slot over the
	 * balls. While it is 0, ball_drop can release the lock.
	 */
	public int opendoor = 0;
	public int selectitem = 0;
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item10 = 1;

	/**
	 * Horizontal velocities of the green and red balls. They are added to the x positions on every
	 * call of ballmove and ballmove2 and cleared when a ball hits an end stop.
	 */
	public double dx = 0;
	public double dx2 = 0;

	
	/**
	 * Ball centres in the 640x960 logical space. The green ball starts at (70,70) and the red ball
	 * at (210,190).
	 */
	public float ballposition = 70f;
	public float ballposition2 = 210.0f;
	
	public float ballposition_Y = 70f;
	public float ballposition_Y2 = 190.0f;
	
	/**
	 * In ball_drop, green state 1 falls to y=130, state 2 rolls, state 3 falls to y=470 and state
	 * 4 rests there. Red state 0 rolls, 1 falls and 2 rests. ball_return walks these same numbers
	 * backwards.
	 */
	public int green_ball_state = 0;
	public int red_ball_state = 0;
	
	public int sw_state = 0;
	public int lock_state = 0;
	
	public Stage25R(Context context){
		super();
		Stage25 = context;
		fps = new FPSClass(10);
	}

	/**
	 * Item values are read again on every frame, so the item bar always shows what is currently
	 * stored.
	 */
	public void renderMain(GL10 gl){
		//アイテムの読み込み
		selectitem = XMLManager.read_xml("item", "selectitem", Stage25);
		item4 = XMLManager.read_xml("item", "item4", Stage25);
		item6 = XMLManager.read_xml("item", "item6", Stage25);
		item9 = XMLManager.read_xml("item", "item9", Stage25);
		item10 = XMLManager.read_xml("item", "item10", Stage25);
		
		//ホイールの状態
		if(sw_state == 0){
			//重力方向
			ball_drop();
		}else if(sw_state == 1){
			//逆さま
			ball_return();
		}
		
		// The stage layers use ONE / ONE_MINUS_SRC_ALPHA, which treats texture colours as already
		// multiplied by alpha. The item bar below switches to SRC_ALPHA.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		//壁5
		GraphicUtil.drawTexture(gl,320.0f,360.0f, 160.0f,420.0f, mBgTexture, 161f/256f,0f/256f,40f/256f,105f/256f, 1f,1f,1f,1f);

		//スロット1
		if(opendoor == 0){
			// This is drawn before the background, so the background is painted over it and the
			// slot shows only where that layer is transparent.
			GraphicUtil.drawTexture(gl,320.0f,427.0f,140f,280f, mainTexture, 0f/textureX,0f/textureY,140f/textureX,280f/textureY, 1f,1f,1f,1f);
		}
		
		//背景1
		GraphicUtil.drawTexture(gl,320.0f,360.0f, 640.0f,720.0f, mBgTexture, 0f,0f,160f/256f,180f/256f, 1f,1f,1f,1f);
		
		//ボール穴
		GraphicUtil.drawTexture(gl,320f,260f, 540f,460f, mainTexture, 0f/textureX,324f/textureY,540f/textureX,460f/textureY, 1f,1f,1f,1f);
		
		//ホイール
		if(sw_state == 0)
			GraphicUtil.drawTexture(gl,320f,650f, 180f,140f, mainTexture, 356f/textureX,0f/textureY,180f/textureX,140f/textureY, 1f,1f,1f,1f);
		else if(sw_state == 1)
			GraphicUtil.drawTexture(gl,320f,650f, 180f,140f, mainTexture, 540f/textureX,0f/textureY,180f/textureX,140f/textureY, 1f,1f,1f,1f);
		
		//ホイール穴
		GraphicUtil.drawTexture(gl,320f,260f, 100f,20f, mainTexture, 544f/textureX,324f/textureY,100f/textureX,20f/textureY, 1f,1f,1f,1f);
		//ロック
		if(lock_state == 1){
			GraphicUtil.drawTexture(gl,320f,260f, 100f,20f, mainTexture, 648f/textureX,324f/textureY,100f/textureX,20f/textureY, 1f,1f,1f,1f);
		}
		//ボール
		GraphicUtil.drawTexture(gl,ballposition,ballposition_Y, 60f,60f, mainTexture, 228f/textureX,0f/textureY,60f/textureX,60f/textureY, 1f,1f,1f,1f);
		GraphicUtil.drawTexture(gl,ballposition2,ballposition_Y2, 60f,60f, mainTexture, 292f/textureX,0f/textureY,60f/textureX,60f/textureY, 1f,1f,1f,1f);
		
		//スロット2
		if(opendoor == 1){
			// The open slot is drawn after the balls, so it sits in front of them.
			GraphicUtil.drawTexture(gl,228f,437f,80f,320f, mainTexture, 144f/textureX,0f/textureY,80f/textureX,320f/textureY, 1f,1f,1f,1f);
		}
		
		
		
		//アイテム画面
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl,320f,840f, 640f,240f, itembgTexture, 0f,0f,160f/256f,60f/ 256f, 1f,1f,1f,1f);
		
		//アイテム6
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture,gl);
		//アイテム8
		GraphicUtil.item_display(8, 2, selectitem, itemALLTexture,gl);
		//アイテム9
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture,gl);
		//アイテム4
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture,gl);
		//アイテム10
		GraphicUtil.item_display(10, item10, selectitem, itemALLTexture,gl);
		
		//copyright
		GraphicUtil.drawTexture(gl,320f,910f, 340f,36f, mCopyrightTexture, 0f,0f,170f/256f,72f/128f, 1f,1f,1f,1f);
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// The ortho projection maps 640x960 units onto the centred 2:3 viewport, with y growing
		// downward.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0,640,960,0,0.5f,-0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();//単位行列
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT );

		renderMain(gl);
		// Marks that a full frame has been drawn, and clears the global loading flag.
		loaded = 1;
		Global.loading = 0;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int mWidth = 0;
		int mHeight = 0;
	    // 2:3の比率を保ったまま、縦横いずれかが画面サイズに達するまで拡大する
		for(; mWidth + 2 <= width && mHeight + 3 <= height; mWidth += 2, mHeight += 3){}
	    Global.mWidth = mWidth;
	    Global.mHeight = mHeight;

	    Global.mOffsetX = (width - mWidth) / 2;
	    Global.mOffsetY = (height - mHeight) / 2;
		Global.gl = gl;
		loadTextures(gl);
	}
	
	private void loadTextures(GL10 gl) {
		Resources res = Stage25.getResources();
		// Frees the handles from an earlier surface before reloading. On the first call all five
		// are 0, which glDeleteTextures ignores.
		gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg3);
		mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage25);
		itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel( GL10.GL_FLAT );
	}
	
	/**
	 * Falling balls move 10 units per call, and the lock check below already sees any state
	 * reached in the same call.
	 */
	public void ball_drop(){
		float ball_down_speed = 10f;
		if(green_ball_state == 1){
			ballposition_Y += ball_down_speed;
			if(ballposition_Y > 130.0f ){
				ballposition_Y = 130.0f;
				green_ball_state = 2;
			}
		}
		if(green_ball_state == 3){
			ballposition_Y += ball_down_speed;
			if(ballposition_Y > 470.0f ){
				ballposition_Y = 470.0f;
				green_ball_state = 4;
			}
		}
		if(red_ball_state == 1){
			ballposition_Y2 += ball_down_speed;
			if(ballposition_Y2 > 470.0f ){
				ballposition_Y2 = 470.0f;
				red_ball_state = 2;
			}
		}
		
		// ロックの状態更新
		if(green_ball_state == 4 && red_ball_state != 2){
			if(lock_state == 0){
				lock_state = 1;
				Assets.sp.play(Assets.onoff, 1f, 1f, 0, 0, 1f);
			}
		}else if(lock_state == 1 && opendoor == 0){
			lock_state = 0;
			Assets.sp.play(Assets.onoff, 1f, 1f, 0, 0, 1f);
		}

	}
	
	/**
	 * Balls move 18 units per call. Because the ifs run in order, a ball can pass through several
	 * states in one call: green reaching y=130 becomes state 3 and moves right at once.
	 */
	public void ball_return(){
		float ball_move_speed = 18.0f;
		if(red_ball_state == 2){
			ballposition_Y2 -= ball_move_speed;
			if(ballposition_Y2 < 190.0f ){
				ballposition_Y2 = 190.0f;
				red_ball_state = 1;
			}
		}
		if(red_ball_state == 1){
			ballposition2 -= ball_move_speed;
			if(ballposition2 < 210.0f ){
				ballposition2 = 210.0f;
				red_ball_state = 0;
			}	
		}
		if(green_ball_state == 4){
			ballposition_Y -= ball_move_speed;
			if(ballposition_Y < 130.0f ){
				ballposition_Y = 130.0f;
				green_ball_state = 3;
			}
		}
		if(green_ball_state == 3){
			ballposition += ball_move_speed;
			if(ballposition > 570.0f ){
				ballposition = 570.0f;
				green_ball_state = 2;
			}
		}
		if(green_ball_state == 2){
			ballposition_Y -= ball_move_speed;
			if(ballposition_Y < 70.0f ){
				ballposition_Y = 70.0f;
				green_ball_state = 1;
			}
		}
		if(green_ball_state == 1){
			ballposition -= ball_move_speed;
			if(ballposition < 70.0f ){
				ballposition = 70.0f;
				green_ball_state = 0;
			}
		}
		// sw_state goes back to 0 only after both balls have reached their starting spots.
		if(green_ball_state == 0 && red_ball_state == 0){
			sw_state = 0;
		}
	}
	
	/**
	 * dx changes against the sign of x by x squared times hijuu, and is capped at 12. At 30 fps
	 * hijuu is 0.0017, so x=5 takes 0.0425 off dx.
	 */
	public void ballmove(float x){
		fps.calcFPS();
		double max_speed_x = 12.0f;
		double hijuu = 0.00085 * (60f / fps.getFPS());//フレームレートで補正した加速係数
		// The green ball rolls only in states 0 and 2, and only while sw_state is 0.
		if(green_ball_state == 0 || green_ball_state == 2){
			if(sw_state == 0){
				//左右の移動計算
				if(x > 0){
                    dx += (x * x) * -hijuu;//移動量
                    if (dx < -max_speed_x){
                        dx = -1 * max_speed_x;
                    }
				}else{
                    dx += (x * x) * hijuu;//移動量
                    if (dx > max_speed_x){
                        dx = max_speed_x;
                    }
				}
				ballposition += dx;
				
				// At the left stop, state 2 falls into the hole (state 3). At the right stop,
				// state 0 starts its first fall (state 1).
				if(ballposition < 70.0f ){
					ballposition = 70.0f;
					if(green_ball_state == 2){
						green_ball_state = 3;
						Assets.sp.play(Assets.otiru, 1f, 1f, 0, 0, 1f);
					}
					dx = 0;
				}
				if(ballposition > 570.0f ){
					ballposition = 570.0f;
					if(green_ball_state == 0){
						green_ball_state = 1;
						Assets.sp.play(Assets.otiru, 1f, 1f, 0, 0, 1f);
					}
					dx = 0;
				}
			}
	    }

	}
	/**
	 * Uses the same integration as ballmove with gentler values. It never calls calcFPS, so it
	 * uses whatever rate ballmove last left in fps.
	 */
	public void ballmove2(float x){
		double max_speed_x = 3.0f;
		double hijuu = 0.00055 * (60f / fps.getFPS());//フレームレートで補正した加速係数
		if(red_ball_state == 0 && sw_state == 0){
			//左右の移動計算
            if(x > 0){
                dx2 += (x * x) * -hijuu;//移動量
                if (dx2 < -max_speed_x){
                    dx2 = -1 * max_speed_x;
                }
            }else{
                dx2 += (x * x) * hijuu;//移動量
                if (dx2 > max_speed_x){
                    dx2 = max_speed_x;
                }
            }
	    	ballposition2 += dx2;
			// The left stop at 210 only halts the red ball, while reaching 570 starts its fall.
			if(ballposition2 < 210.0f ){
				ballposition2 = 210.0f;
				dx2 = 0;
			}
			if(ballposition2 > 570.0f ){
				ballposition2 = 570.0f;
				red_ball_state = 1;
				Assets.sp.play(Assets.otiru, 1f, 1f, 0, 0, 1f);
				dx2 = 0;
			}
		}
	}
}
