package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.FPSClass;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage57R implements GLSurfaceView.Renderer{
	/**
	 * Set to 1 after the first frame has been fully drawn.
	 */
	public int loaded=0;
	public int opendoor=0;
	private Context Stage57;
	private FPSClass fps;
	public int selectitem = 0;
	public int item4 =1;
	public int item15 = 1;
	public int item12 = 1;
	public int item13 = 1;
	public int item14 = 2;
	//どの道具の取得作業をしたか
	public int set_item = 0;
	public float[] ball_pos_x = new float[]{580,100,280,420};
	/**
	 * Entries 0–4 index the six-entry color arrays, so they must stay in 0..5. Entries 5–9 are
	 * rotation steps of 45 degrees; for example, 4 gives 180 degrees.
	 */
	public int[] sw_cnt = new int[]{0,0,0,0,0,4,2,1,1,0};
	/**
	 * Index i across the R, G and B arrays forms one color in 0–255 units, divided by 255 when
	 * drawn; entry 0 is white.
	 */
	private float[] color_arry_R = new float[]{255,239,0,247,165,0};
	private float[] color_arry_G = new float[]{255,0,158,195,24,219};
	private float[] color_arry_B = new float[]{255,0,239,0,239,0};
	private int mBgTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;
	private int signalTexture;
	/**
	 * Pulse alpha for the lit overlay, moving in 0.05 steps; mb_alpha_state 0 means rising and 1
	 * means falling.
	 */
	private float mb_alpha=0;
	private int mb_alpha_state=0;
	/**
	 * The glow quad fades by 0.03 and grows by 6 each lit frame until alpha reaches 0, then stops;
	 * nothing here resets it.
	 */
	private float mb_light_alpha=1;
	private float mb_light_size=200;
	public int light_state=0;
	public int lock_state=0;
	private ParticleSystem mParticleSystem;
	//オブジェクトのｘ座標
	private float[] obj_pos_x = new float[]{100,320,200,400,500};
	Random rand = Global.rand;
	/**
	 * Per-ball velocity kept between obj_move calls, clamped there to ±dmax.
	 */
	private double dx[] = new double[4];

	/**
	 * The context supplies both the texture resources and the XML store read each frame.
	 */
	public Stage57R(Context context){
		Stage57 = context;
		fps = new FPSClass(10);
		mParticleSystem = new ParticleSystem(300, 20);
	}
	public void renderMain(GL10 gl) {
		//道具の所有フラグをロード
		selectitem = XMLManager.read_xml("item", "selectitem", Stage57);
		item4 = XMLManager.read_xml("item", "item4", Stage57);
		item12 = XMLManager.read_xml("item", "item12", Stage57);
		item13 = XMLManager.read_xml("item", "item13", Stage57);
		item14 = XMLManager.read_xml("item", "item14", Stage57);
		item15 = XMLManager.read_xml("item", "item15", Stage57);
		fps.calcFPS();
		if(light_state==1){
			//点灯状態のときの処理
			if(mb_alpha_state==0){
				// At 0.05 per frame, each half of the pulse takes about 20 frames.
				mb_alpha += 0.05;
				if(mb_alpha>1){mb_alpha=1;mb_alpha_state=1;}
			}else if(mb_alpha_state==1){
				mb_alpha -= 0.05;
				if(mb_alpha<0){mb_alpha=0;mb_alpha_state=0;}
			}
			if(mb_light_alpha>0){
				mb_light_alpha -= 0.03;
				mb_light_size += 6;
			}

			// Objects 0 and 4 wrap at -100 and jump by 840, so they re-enter off-screen on the
			// right; for example, -101.5 becomes 738.5. The others wrap at 0 and jump by 640.
			obj_pos_x[0] -= 3.5;
			if(obj_pos_x[0]<-100)obj_pos_x[0]+=840;
			obj_pos_x[1] -= 4.0f;
			if(obj_pos_x[1]<0)obj_pos_x[1]+=640;
			obj_pos_x[2] -= 2.5;
			if(obj_pos_x[2]<0)obj_pos_x[2]+=640;
			obj_pos_x[3] -= 2;
			if(obj_pos_x[3]<0)obj_pos_x[3]+=640;
			obj_pos_x[4] -= 3;
			if(obj_pos_x[4]<-100)obj_pos_x[4]+=840;
		}
		gl.glEnable(GL10.GL_BLEND);
		// ブレンドファクタ設定
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// This strip and the closed door are drawn before the full-screen background quad, so that
		// quad is layered over them.
		GraphicUtil.drawTexture(gl, 320, 360,
				160, 420, mBgTexture, 0.625f, 0.0f,
				0.15625f, 0.41015625f, 1, 1, 1, 1);

		if(opendoor==0) {
			GraphicUtil.drawTexture(gl, 320, 427,
					140, 280, mainTexture, 0.236328125f, 0f,
					0.13671875f, 0.2734375f, 1, 1, 1, 1);
		}

		GraphicUtil.drawTexture(gl, 320, 360,
				640, 720, mBgTexture, 0f, 0f,
				0.625f, 0.703125f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 94, 60,
				200, 120, mBgTexture, 0.78125f, 0f,
				0.1953125f, 0.1171875f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 546, 60,
				200, 120, mBgTexture, 0.78125f, 0f,
				0.1953125f, 0.1171875f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, 260,
				100, 24, signalTexture, 0f, 0f,
				0.78125f, 0.375f, 1, 1, 1, 1);
		// When locked, a second region of the signal texture is drawn over the first one.
		if(lock_state==1){
			GraphicUtil.drawTexture(gl, 320, 260,
					100, 24, signalTexture, 0f, 0.390625f,
					0.78125f, 0.375f, 1, 1, 1, 1);
		}
		if(opendoor==1 || opendoor==2) {
			GraphicUtil.drawTexture(gl, 228, 437,
					80, 320, mainTexture, 0, 0.375f,
					0.078125f, 0.3125f, 1, 1, 1, 1);
		}
		if(light_state==1){
			//点灯中に横へ流れるオブジェクト5点
			GraphicUtil.drawTexture(gl, obj_pos_x[0], 210,
					240, 240, mainTexture, 0.3740234375f , 0,
					0.234375f , 0.234375f , 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, obj_pos_x[1], 308,
					160, 160, mainTexture, 0,0.688476562f,
					0.15625f, 0.15625f, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, obj_pos_x[2], 400,
					180, 180, mainTexture, 0.0791015625f,0.375f,
					0.17578125f, 0.17578125f, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, obj_pos_x[3], 498,
					140, 140, mainTexture, 0.0986328125f,0.0986328125f,
					0.13671875f, 0.13671875f, 1, 1, 1, 1);
			GraphicUtil.drawTexture(gl, obj_pos_x[4], 124,
					120, 120, mainTexture, 0,0.25683593750f,
					0.1171875f, 0.1171875f, 1, 1, 1, 1);
		}

		GraphicUtil.drawTexture(gl, 80, 420,
				160, 600, mainTexture, 0.4521484375f, 0.23535156f,
				0.15625f, 0.5859375f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 560, 420,
				160, 600, mainTexture, 0.609375f, 0,
				0.15625f, 0.5859375f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 320, 120,
				200, 240, mainTexture, 0.1572265625f, 0.74804688f,
				0.1953125f, 0.234375f, 1, 1, 1, 1);
		// The pulsing overlay and the expanding glow are drawn only while lit, on top of the
		// central object.
		if(light_state==1){
			GraphicUtil.drawTexture_alpha(gl, 320, 120,
					200, 240, mainTexture, 0.255859375f, 0.2744140625f,
					0.1953125f, 0.234375f,mb_alpha);
			GraphicUtil.drawTexture_alpha(gl, 320, 153,
					mb_light_size, mb_light_size, mainTexture, 0.1572265625f, 0.5517578f,
					0.1953125f, 0.1953125f,mb_light_alpha);
		}

		GraphicUtil.drawTexture(gl, 68, 214,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		// Each left switch is a base quad plus a quad tinted by the sw_cnt color; for example,
		// sw_cnt[0]=2 gives (0, 158/255, 239/255).
		GraphicUtil.drawTexture(gl, 68, 214,
				100, 100, mainTexture, 0.0791015625f, 0,
				0.09765625f, 0.09765625f, color_arry_R[sw_cnt[0]]/255.0f, color_arry_G[sw_cnt[0]]/255.0f, color_arry_B[sw_cnt[0]]/255.0f, 1);
		GraphicUtil.drawTexture(gl, 68, 314,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 68, 314,
				100, 100, mainTexture, 0.0791015625f, 0,
				0.09765625f, 0.09765625f, color_arry_R[sw_cnt[1]]/255.0f, color_arry_G[sw_cnt[1]]/255.0f, color_arry_B[sw_cnt[1]]/255.0f, 1);
		GraphicUtil.drawTexture(gl, 68, 414,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 68, 414,
				100, 100, mainTexture, 0.0791015625f, 0,
				0.09765625f, 0.09765625f, color_arry_R[sw_cnt[2]]/255.0f, color_arry_G[sw_cnt[2]]/255.0f,color_arry_B[sw_cnt[2]]/255.0f, 1);
		GraphicUtil.drawTexture(gl, 68, 514,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 68, 514,
				100, 100, mainTexture, 0.0791015625f, 0,
				0.09765625f, 0.09765625f, color_arry_R[sw_cnt[3]]/255.0f, color_arry_G[sw_cnt[3]]/255.0f, color_arry_B[sw_cnt[3]]/255.0f, 1);
		GraphicUtil.drawTexture(gl, 68, 614,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture(gl, 68, 614,
				100, 100, mainTexture, 0.0791015625f, 0,
				0.09765625f, 0.09765625f, color_arry_R[sw_cnt[4]]/255.0f, color_arry_G[sw_cnt[4]]/255.0f, color_arry_B[sw_cnt[4]]/255.0f, 1);
		GraphicUtil.drawTexture(gl, 572, 214,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		// Each right switch rotates its quad by sw_cnt[i]*45 degrees about the switch centre.
		GraphicUtil.drawTexture_Rotate(gl, 572, 214,
				80, 80, mainTexture, 0, 0,
				0.078125f, 0.078125f, 1, 1, 1, 1,sw_cnt[5]*45);
		GraphicUtil.drawTexture(gl, 572, 314,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture_Rotate(gl, 572, 314,
				80, 80, mainTexture, 0, 0.0791015625f,
				0.078125f, 0.078125f, 1, 1, 1, 1,sw_cnt[6]*45);
		GraphicUtil.drawTexture(gl, 572, 414,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture_Rotate(gl, 572, 414,
				80, 80, mainTexture, 0, 0.0791015625f,
				0.078125f, 0.078125f, 1, 1, 1, 1,sw_cnt[7]*45);
		GraphicUtil.drawTexture(gl, 572, 514,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture_Rotate(gl, 572, 514,
				80, 80, mainTexture, 0, 0.0791015625f,
				0.078125f, 0.078125f, 1, 1, 1, 1,sw_cnt[8]*45);
		GraphicUtil.drawTexture(gl, 572, 614,
				100, 100, mainTexture, 0, 0.15820312f,
				0.09765625f, 0.09765625f, 1, 1, 1, 1);
		GraphicUtil.drawTexture_Rotate(gl, 572, 614,
				80, 80, mainTexture, 0, 0,
				0.078125f, 0.078125f, 1, 1, 1, 1,sw_cnt[9]*45);

		// Particles are updated and drawn with additive SRC_ALPHA / ONE blending, so overlapping
		// particles brighten.
		mParticleSystem.update();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GraphicUtil.drawTexture(gl, 320, 840,
				640, 240, itembgTexture, 0, 0,
				0.625f, 0.234375f, 1, 1, 1, 1);
		// Each call passes the item id, its ownership flag from XML and the currently selected
		// item.
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(13,item13,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(14,item14,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(15,item15,selectitem,itemALLTexture,gl);
		GraphicUtil.drawTexture(gl, 320, 910,
				340, 36, mCopyrightTexture, 0, 0,
				0.6640625f, 0.5625f, 1, 1, 1, 1);
		gl.glDisable(GL10.GL_BLEND);
	}
	/**
	 * Only the central 2:3 rectangle computed in onSurfaceChanged receives drawing; the letterbox
	 * margins stay outside the viewport.
	 */
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Maps x 0..640 and y 0..960 with y growing downward, matching the 2:3 viewport and the
		// coordinates used in renderMain.
		gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);
		// Clearing Global.loading after a completed frame signals that this stage has drawn at
		// least once.
		loaded = 1;
		Global.loading = 0;
	}
	/**
	 * Computes the largest rectangle with a 2:3 aspect ratio that fits the surface, then centres
	 * it.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int scr_w = 0;
		int scr_h = 0;
		// Both sides grow in steps of 2 and 3 until either would overflow; for example, 1080x1920
		// yields 1080x1620 with a vertical offset of 150.
		while (scr_w + 2 <= width && scr_h + 3 <= height) {
			scr_w += 2;
			scr_h += 3;
		}

		Global.mWidth = scr_w;
		Global.mHeight = scr_h;
		Global.mOffsetX = (width - scr_w) / 2;
		Global.mOffsetY = (height - scr_h) / 2;
		Global.gl = gl;

		// Textures are loaded here rather than in onSurfaceCreated, so every surface change
		// reloads them.
		loadTextures(gl);
	}
	private void loadTextures(GL10 gl) {
		Resources res = Stage57.getResources();
		// Old names are released before the new ones are loaded; on the first call every name is
		// 0, and OpenGL ignores a delete of 0.
		gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, signalTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg6);
		mainTexture= GraphicUtil.loadTexture(gl, res, R.drawable.stage57);
		itembgTexture= GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
		mCopyrightTexture = GraphicUtil.loadTexture(gl, res,R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, res,R.drawable.particle);
		signalTexture = GraphicUtil.loadTexture(gl, res,R.drawable.signal);
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glShadeModel(GL10.GL_FLAT);
	}
	/**
	 * The pos_x argument acts as a tilt: a positive value accelerates the balls left and a value
	 * of zero or less accelerates them right.
	 */
	public void obj_move(float pos_x,float gra){
		//パラメーターを極端に変えないように
		double dmax[] = new double[]{2.5,3,2,1.5};
		// The acceleration grows with pos_x squared, scaled per ball; for example, pos_x=5 for
		// ball 0 adds -0.05 to dx[0].
		double add[] = new double[]{0.002,0.003,0.0015,0.0008};
		for(int i=0; i<4; i++ ){
			if(pos_x>0){
				dx[i] += pos_x*pos_x*(-add[i]);
				if(dx[i]<-dmax[i]){
					dx[i]=-1*dmax[i];
				}
			}else{
				dx[i] += pos_x*pos_x*add[i];
				if(dx[i]>dmax[i])dx[i]=dmax[i];
			}
			ball_pos_x[i] += dx[i];
			// Hitting either edge of the 0–640 range pins the ball to that edge and zeroes its
			// velocity, so it does not bounce.
			if(ball_pos_x[i]<0){ball_pos_x[i]=0;dx[i]=0;}
			if(ball_pos_x[i]>640){ball_pos_x[i]=640;dx[i]=0;}
		}
	}
}
