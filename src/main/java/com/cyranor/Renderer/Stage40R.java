/*
 * Draws one puzzle room with OpenGL ES 1.x and advances its animations once per frame. Input code
 * elsewhere sets the public state fields (ropes, lock, burner, door, stage_state), and renderMain
 * reads them each frame to decide what to draw and how to animate. Item ownership is re-read from
 * XML on every frame rather than cached. onSurfaceChanged must run before drawing, since it
 * computes the 2:3 viewport and loads the texture names that renderMain uses. obj_move is a
 * separate input hook that moves door_pos with a capped velocity.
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

public class Stage40R implements GLSurfaceView.Renderer{
	private float textureX=1024.0f;
	private float textureY=1024.0f;
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	private int mParticleTexture;
	private int mParticleTexture_smog;
	private Context Stage40;
	public int loaded=0;
	public int opendoor=0;
	public int selectitem=0;
	public int item4=1,item6=1,item11=1,item12=1;
	public int lock_state=0;
	
	/**
	 * Index 0 is the upper rope (drawn at y 572/2) and index 1 is the lower one (y 1148/2); a
	 * value of 1 starts that rope's fade-out.
	 */
	public int[] rope_state={0,0};
	private float[] rope_alpha={1.0f,1.0f};
	private float[] rope_cut_alpha={1.0f,1.0f};
	/**
	 * Used as the x centre of the glass door sprite; the rope sprites sit 230 units to its left.
	 */
	public float garasu_door_pos=640-320;
	public float door_pos=40+620;
	private ParticleSystem mParticleSystem;
	private ParticleSystem_smog mParticleSystem_smog;
	private double dx=0;
	private FPSClass fps;
	public int[] neji_state={0,0};
	public int bonbe_state=0;
	public int fire_state=0;
	public int fire_end_count=0;
	/**
	 * Y position of the moving thermometer sprite; it falls while the fire burns and rises back
	 * after it, so smaller means hotter.
	 */
	private float ondo_pos= 625;
	private float oil_alpha=1.0f;
	public int stage_state=0;
	Random rand=Global.rand;

	public Stage40R(Context context) {
		Stage40=context;
		fps=new FPSClass(10);
		mParticleSystem=new ParticleSystem(100,70);
		mParticleSystem_smog=new ParticleSystem_smog(10,50);
	}

	public void renderMain(GL10 gl){
		selectitem=XMLManager.read_xml("item", "selectitem", Stage40);
		item4=XMLManager.read_xml("item", "item4", Stage40);
		item6=XMLManager.read_xml("item", "item6", Stage40);
		item11=XMLManager.read_xml("item", "item11", Stage40);
		item12=XMLManager.read_xml("item", "item12", Stage40);
		// At 0.04 per frame, a cut rope fades from 1.0 to about zero in 25 frames; both alpha
		// arrays drop together so the knot and the cut piece vanish in step.
		if(rope_state[0]==1){

			if(rope_cut_alpha[0]>0){
				rope_cut_alpha[0]-=(float)0.04;
				rope_alpha[0]-=(float)0.04;
				
			}
		}
		if(rope_state[1]==1){
			if(rope_cut_alpha[1]>0){
				rope_cut_alpha[1]-=(float)0.04;
				rope_alpha[1]-=(float)0.04;
				
			}
		}
		
		fps.calcFPS();
			gl.glEnable(GL10.GL_BLEND);
			// GL_ONE as source factor means these textures are blended as if their colour is
			// premultiplied by alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GraphicUtil.drawTexture( gl, 640/2, 720/2, 160, 420,mBgTexture, 0.62890625f, 0.0f, 0.15625f, 0.41015625f, 1f, 1f, 1f, 1f);
			// The sprite behind the door is drawn only while opendoor is not 1, before the opaque
			// background that covers most of the screen.
			if(opendoor!=1)GraphicUtil.drawTexture( gl, 640/2, 854/2, 140, 280,mainTexture, 0/(float)textureX,0/(float)textureY,140/(float)textureX,280/(float)textureY,1f, 1f, 1f, 1f);
			//通常背景
			GraphicUtil.drawTexture( gl, 640/2, 720/2, 640, 720,mBgTexture, 0f, 0f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);
			//金具
			GraphicUtil.drawTexture(gl, 640/2, 520f/2, 200f/2, 40f/2, mainTexture, 736f/(float)textureX, (324f-0f)/(float)textureY, 100/(float)textureX, 20/(float)textureY, 1f, 1f, 1f, 1f);
			if(lock_state==1){
				//金具(ロック状態)
				GraphicUtil.drawTexture(gl, 640/2, 520f/2, 200f/2, 40f/2, mainTexture, 840f/(float)textureX, (324f-0f)/(float)textureY, 100/(float)textureX, 20/(float)textureY, 1f, 1f, 1f, 1f);
			}
			//温度計
			GraphicUtil.drawTexture(gl, 392/2, 840/2, 64/2, 440/2, mainTexture, 664/(float)textureX, 324/(float)textureY, 32/(float)textureX, 220/(float)textureY, 1f, 1f, 1f, 1f);
			GraphicUtil.drawTexture(gl, 392/2, ondo_pos, 64/2, 440/2, mainTexture, 700/(float)textureX, 324/(float)textureY, 32/(float)textureX, 220/(float)textureY, 1f, 1f, 1f, 1f);
			//ガスバーナー
			GraphicUtil.drawTexture(gl, 380/2, 1020/2, 120/2, 840/2, mainTexture, 600/(float)textureX, 324/(float)textureY, 60/(float)textureX, 420/(float)textureY, 1f, 1f, 1f, 1f);
			if(bonbe_state==0)GraphicUtil.drawTexture(gl, 980/2, 980/2, 200/2, 360/2, mainTexture, 228/(float)textureX, 0/(float)textureY, 100/(float)textureX, 180/(float)textureY, 1f, 1f, 1f, 1f);
			else if(bonbe_state==1){
				GraphicUtil.drawTexture(gl, 880/2, 1140/2, 320/2, 200/2, mainTexture, 332/(float)textureX, 0/(float)textureY, 160/(float)textureX, 100/(float)textureY, 1f, 1f, 1f, 1f);
				GraphicUtil.drawTexture_alpha(gl, 640/2, 1180/2, 480/2, 200/2, mainTexture, 496/(float)textureX, 0/(float)textureY, 240/(float)textureX, 100/(float)textureY,(float)oil_alpha);
			}
			GraphicUtil.drawTexture(gl, 980/2, 980/2, 200/2, 360/2, mainTexture, 740/(float)textureX, 0/(float)textureY, 100/(float)textureX, 180/(float)textureY, 1f, 1f, 1f, 1f);
			
			// fire_state 1 keeps the burner lit; 2 means it has gone out; other values draw no
			// fire.
			if(fire_state==1){
				//炎パーティクル
				float vy=(-rand.nextFloat()*3.0f);
				float px=640/2+(rand.nextFloat()-.5f)*180;
				float py=1180/2+(rand.nextFloat()-.5f)*10;
				float size=60+100*rand.nextFloat();
				// The horizontal velocity pulls each flame toward x 320: px spans 320±90, so vx
				// lies within about ±0.14.
				mParticleSystem.add(px, py, size, -(px-640/2)/640, vy);
					// The lock engages once, the first frame the gauge passes y 430, and plays its
					// sound only on that frame because lock_state is then 1.
					if(ondo_pos<430&&lock_state==0){
						lock_state=1;
						Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1f);
					}
					// Scaled by 60/FPS so the gauge moves at the same speed whatever the frame
					// rate: 2 units per frame at 60 FPS, 4 at 30.
					ondo_pos-=((float)60/fps.getFPS())*2f;
					// Clamps the rising gauge at 420 so it never leaves the tube drawn at 840/2.
					if(ondo_pos<840/2){
						ondo_pos=840/2;
					}
			}
			else if(fire_end_count<30&&fire_state==2){
				// Smoke is emitted for only 30 frames after the fire ends.
				fire_end_count++;
				//煙パーティクル
				float vy=(-rand.nextFloat()*2.0f);
				float px=640/2+(rand.nextFloat()-.5f)*160;
				float size=30+20*rand.nextFloat();
				mParticleSystem_smog.add(px, 1200/2, size, -(px-640/2)/640, vy);
			}if(fire_state==2){
				// After the fire the gauge sinks back at half the rising speed, stopping just past
				// 625, while the oil stain fades by 0.03 per frame.
				if(ondo_pos<1250/2)ondo_pos+=((float)60/fps.getFPS())*1f;
				if(oil_alpha>0)oil_alpha-=0.03;
			}
			// Particles are updated every frame, even with no fire, so existing flames and smoke
			// keep moving and dying out.
			mParticleSystem.update();
			mParticleSystem_smog.update();
			
			gl.glEnable(GL10.GL_BLEND);
			// Additive blending makes overlapping flames brighten; the smog below uses normal
			// alpha blending so it darkens instead.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			mParticleSystem.draw(gl, mParticleTexture);
			
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mParticleSystem_smog.draw(gl, mParticleTexture_smog);
			
			gl.glDisable(GL10.GL_BLEND);

			
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			//フロアライン
			GraphicUtil.drawTexture(gl, 640/2, 1344/2, 880/2, 40/2, mainTexture, 0/(float)textureX, 908/(float)textureY, 440/(float)textureX, 20/(float)textureY, 1f, 1f, 1f, 1f);

			GraphicUtil.drawTexture(gl, 240/2, 820/2, 80/2, 1080/2, mainTexture, 432/(float)textureX, 324/(float)textureY, 40/(float)textureX, 540/(float)textureY, 1f, 1f, 1f, 1f);
			// The _REF call draws the same strip as the line above at the mirrored x position, for
			// the opposite wall.
			GraphicUtil.drawTexture_REF(gl, 1040/2, 820/2, 80/2, 1080/2, mainTexture, 432/(float)textureX, 324/(float)textureY, 40/(float)textureX, 540/(float)textureY, 1f, 1f, 1f, 1f);
			
			//ガラス扉
			GraphicUtil.drawTexture_alpha(gl, garasu_door_pos-230, 572/2, 200/2, 200/2, mainTexture, 844/(float)textureX, 0/(float)textureY, 100/(float)textureX, 100/(float)textureY,(float) rope_alpha[0]);
			GraphicUtil.drawTexture_alpha(gl, garasu_door_pos-230, 1148/2, 200/2, 200/2, mainTexture, 844/(float)textureX, 0/(float)textureY, 100/(float)textureX, 100/(float)textureY,(float) rope_alpha[1]);
			GraphicUtil.drawTexture(gl, garasu_door_pos, 860/2, 856/2, 1000/2, mainTexture, 0/(float)textureX, 324/(float)textureY, 428/(float)textureX, 500/(float)textureY, 1f, 1f, 1f, 1f);
			
			GraphicUtil.drawTexture(gl, 120/2, 820/2, 240/2, 1160/2, mainTexture, 476/(float)textureX, 324/(float)textureY, 120/(float)textureX, 580/(float)textureY, 1f, 1f, 1f, 1f);
			GraphicUtil.drawTexture_REF(gl, 1160/2, 820/2, 240/2, 1160/2, mainTexture, 476/(float)textureX, 324/(float)textureY, 120/(float)textureX, 580/(float)textureY, 1f, 1f, 1f, 1f);
			
			if(rope_state[0]==1){
				// Each cut-rope piece is drawn around its own origin, then translated to the knot
				// and rotated by -60 degrees; push and pop keep that transform from leaking into
				// later draws.
				gl.glPushMatrix();
				gl.glTranslatef(248f/2, 572f/2,0);
				gl.glRotatef(-120/2f,0, 0, 1);
				GraphicUtil.drawTexture_alpha(gl, 0/2, 0/2, 280/2, 64/2, mainTexture, 444/(float)textureX, 908/(float)textureY, 300/(float)textureX, 28/(float)textureY,rope_cut_alpha[0]);
				gl.glPopMatrix();
			}
			if(rope_state[1]==1){
				gl.glPushMatrix();
				gl.glTranslatef(248f/2, 1148f/2,0);
				gl.glRotatef(-120/2f,0, 0, 1);
				GraphicUtil.drawTexture_alpha(gl, 0/2, 0/2, 280/2, 64/2, mainTexture, 444/(float)textureX, 908/(float)textureY, 300/(float)textureX, 28/(float)textureY,rope_cut_alpha[1]);
				gl.glPopMatrix();
			}
			if(opendoor==1)GraphicUtil.drawTexture( gl, 456/2, 874/2, 160/2, 640/2, mainTexture, 144/(float)textureX,0/(float)textureY, 80/(float)textureX, 320/(float)textureY, 1f, 1f, 1f, 1f);
			// stage_state 1 draws a close-up panel whose two screws vanish as neji_state entries
			// leave 0; any non-zero state also dims the scene with the item backdrop.
			if(stage_state==1){
				GraphicUtil.drawTexture(gl, 640/2, 720/2, 1080/2, 1080/2, mainTexture2, 0/(float)textureX, 284/(float)textureY, 540/(float)textureX, 540/(float)textureY, 1f, 1f, 1f, 1f);
				if(neji_state[0]==0)GraphicUtil.drawTexture(gl, 480/2, 480/2, 240/2, 240/2, mainTexture2, 544/(float)textureX, 284/(float)textureY, 120/(float)textureX, 120/(float)textureY, 1f, 1f, 1f, 1f);
				if(neji_state[1]==0)GraphicUtil.drawTexture(gl, 800/2, 480/2, 240/2, 240/2, mainTexture2, 668/(float)textureX, 284/(float)textureY, 120/(float)textureX, 120/(float)textureY, 1f, 1f, 1f, 1f);
			}
			if(stage_state!=0){
				GraphicUtil.drawTexture(gl, 640/2, 720/2, 640, 720,itembgTexture, 0f, 305/1280f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);
				GraphicUtil.drawTexture(gl, 640/2, 1340/2, 400/2, 200/2, itembgTexture, 644f/1024f, 305/1280f, 200/1024f, 100/1024f, 1f, 1f, 1f, 1f);
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GraphicUtil.drawTexture(gl,640/2,1680/2,640,240,itembgTexture,0f,0f,0.625f,0.234375f,1f,1f,1f,1f);
			GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
			GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
			// Item 9 is always passed the fixed state 2, unlike the others, which come from XML.
			GraphicUtil.item_display(9, 2, selectitem, itemALLTexture, gl);
			GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
			GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);

			GraphicUtil.drawTexture( gl, 640/2,1820/2,340,36,mCopyrightTexture,0/(float)512,0/(float)512, 340/(float)512, 36/(float)64,1f, 1f, 1f, 1f);
			gl.glDisable(GL10.GL_BLEND);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The viewport is the 2:3 box found in onSurfaceChanged, centred with the computed
		// offsets.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// A 640 by 960 projection with y growing downward, matching the 2:3 viewport; many
		// coordinates above are halved values within this space.
		gl.glOrthof(0f, 640, 960, 0f, 0.5f, -0.5f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		renderMain(gl);
		// Set after the first full frame so other code can tell the scene is ready and clear the
		// global loading flag.
		loaded=1;

		Global.loading=0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		int mw, mh;
		// Grows a 2:3 box until the next step no longer fits. Example: 1080x1920 stops at
		// 1080x1620, since 1082 exceeds the width, giving offsets 0 and 150.
		for (mw = 0, mh = 0;; mw += 2, mh += 3) {
			if (mw + 2 > width || mh + 3 > height) {
				break;
			}
		}
		Global.mWidth = mw;
		Global.mHeight = mh;
		Global.mOffsetX = (width - mw) / 2;
		Global.mOffsetY = (height - mh) / 2;
		
		// The GL handle is kept globally for use outside the renderer.
		Global.gl=gl;
		loadTextures(gl);
	}

	private void loadTextures(GL10 gl) {
		Resources resource=Stage40.getResources();

		// Frees the names from any earlier surface before reloading; on the first call they are
		// all 0, which glDeleteTextures ignores.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, mParticleTexture_smog}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl,resource,R.drawable.stagebg4);
		mainTexture=GraphicUtil.loadTexture(gl,resource,R.drawable.stage40_1);
		mainTexture2=GraphicUtil.loadTexture(gl,resource,R.drawable.stage40_2);
		itembgTexture=GraphicUtil.loadTexture(gl,resource,R.drawable.itembg);
		itemALLTexture=GraphicUtil.loadTexture(gl,resource,R.drawable.item1);
		mCopyrightTexture=GraphicUtil.loadTexture(gl,resource,R.drawable.copyright);
		mParticleTexture=GraphicUtil.loadTexture(gl,resource,R.drawable.particle);
		mParticleTexture_smog=GraphicUtil.loadTexture(gl,resource,R.drawable.particle_smog);
		

	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
		// Flat shading suffices because every sprite uses one colour per draw.
		gl.glShadeModel(GL10.GL_FLAT);

	}
	/**
	 * A positive move accelerates dx toward -2 and any other move toward +2, by move squared times
	 * 0.001; move 20 adds 0.4 per call.
	 */
	public void obj_move(float move){
		if(move>0){
			 dx+=move*move*-0.001;
			if(dx<-2){
				dx=-2;
			}
		}else{
			dx+=move*move*0.001;
			if(dx>2){
				dx=2;
			}
		}
		door_pos+=dx;
		// Hitting either end of the 40..660 range stops the motion by zeroing dx, so the next move
		// starts from rest.
		if(door_pos<40){
			door_pos=40;
			dx=0;
		}
		if(door_pos> 660){
			door_pos=660;
			dx=0;
		}
	}

}
