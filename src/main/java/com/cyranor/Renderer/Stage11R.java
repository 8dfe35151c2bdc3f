/*
 * Acts as the OpenGL ES renderer for a stage scene with a stove, fire and smoke particles, and a
 * rotating arm, in a 640 by 960 coordinate space. As with the other stage renderers,
 * onSurfaceChanged fits a centred 2:3 viewport and loads the textures, and onDrawFrame sets the
 * projection and calls renderMain. Each frame renderMain reads item values from XMLManager,
 * updates the arm angle in head_lotate_fn, and emits fire particles while fire_state is 0 or up to
 * 30 smoke particles after that. It then updates and draws both particle systems and layers the
 * textures, including the lid, the can and the door, which depend on item6 and opendoor.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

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

public class Stage11R implements GLSurfaceView.Renderer{

	
	/**
	 * Target angles in degrees, indexed by sw_up_down_cnt, so that counter must stay between 0 and
	 * 14.
	 */
	private static float[] head_rotate_array ={0,0,5,5,10,10,15,15,20,20,25,25,30,30,30};
	
	public int loaded = 0;

	private int mBgTexture;
	private int mainTexture;
	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;
	public int selectitem = 0;
	public int item4 = 1;
	public int item5 = 1;
	public int item6 = 0;
	
	private float textureX = 1024.0f;
	private float textureY = 1024.0f;

	private Context Stage11;

	private FPSClass fps;
	
    private ParticleSystem mParticleSystem;
    private int mParticleTexture;
    
    private ParticleSystem_smog mParticleSystem_smog;
    private int mParticleTexture_smog;
    
	
	public int opendoor = 0;
	/**
	 * Y position of the gear quad in scene units.
	 */
	public float obj_position = 588;
	
	/**
	 * sw_up_down_state and fake_down choose how head_lotate_fn moves the angle; fake_down goes 0,
	 * then 1, then 2 while the arm overshoots and settles.
	 */
	public int sw_up_down_state=0;
	public int sw_up_down_cnt=0;
	private float head_rotate=0;
	public int fake_down =0;
	
	public int fire_state=0;
	public int fire_end_count=0;
	
	Random rand = Global.rand;	

	/**
	 * Moves head_rotate by 0.4 degrees per call toward the target for sw_up_down_cnt. States above
	 * 11 and state 1 first rise to target + 3, then fall back to the target and end with fake_down
	 * at 2. State 0 only rises. States 2 to 11 leave the angle unchanged. For example, with a
	 * count of 2 the target is 5, so the angle climbs to 8 and then settles at 5.
	 */
	public void head_lotate_fn(){
		
		if(sw_up_down_state > 11){
			
			if(fake_down ==0){ //アゲテタルトキ
				
				// An overshoot past target + 3 is clamped, and fake_down changes to start the
				// descent.
				if(head_rotate < (head_rotate_array[sw_up_down_cnt]+3)){ 
						head_rotate+=0.4;
						
						if(head_rotate > (head_rotate_array[sw_up_down_cnt]+3)) {
							
							fake_down = 1;
							head_rotate = head_rotate_array[sw_up_down_cnt]+3;
						}
					}
			}else if(fake_down ==1){//サゲテタルトキ
					if(head_rotate > (head_rotate_array[sw_up_down_cnt])){
					
						head_rotate-=0.4;
						
						// Clamping to the target keeps the angle from ending 0.4 below it.
						if(head_rotate <= head_rotate_array[sw_up_down_cnt]) {
							head_rotate = head_rotate_array[sw_up_down_cnt];
							fake_down = 2;
						}
					}
			}
			
		}else{ //フツウのとき
			
			// No clamp here, so the angle can end up to 0.4 above the target.
			if(sw_up_down_state == 0 ){
				if(head_rotate < head_rotate_array[sw_up_down_cnt]){ head_rotate+=0.4;}
			}
			
			else if(sw_up_down_state == 1 && fake_down ==0){

				if(head_rotate < (head_rotate_array[sw_up_down_cnt]+3)){ 
					head_rotate+=0.4;
					
					if(head_rotate > (head_rotate_array[sw_up_down_cnt]+3)) {
						
						fake_down = 1;
						head_rotate = head_rotate_array[sw_up_down_cnt]+3;
					}
				}
				
			}
			
			else if(sw_up_down_state == 1 && fake_down ==1){
				if(head_rotate > (head_rotate_array[sw_up_down_cnt])){
					
					head_rotate-=0.4;
					
					if(head_rotate <= head_rotate_array[sw_up_down_cnt]) {
						head_rotate = head_rotate_array[sw_up_down_cnt];
						fake_down = 2;
					}
				}
			}
					
		}
		
	
	}
	
	public Stage11R(Context context){

		this.Stage11 = context;
		
		mParticleSystem = new ParticleSystem(100,70);
		mParticleSystem_smog = new ParticleSystem_smog(10,50);

		fps = new FPSClass(1);
		
	}




	public void renderMain(GL10 gl) {

		selectitem = XMLManager.read_xml("item", "selectitem", Stage11);
		item4 = XMLManager.read_xml("item", "item4", Stage11);
		item5 = XMLManager.read_xml("item", "item5", Stage11);

		
		item6 = XMLManager.read_xml("item", "item6", Stage11);
		
		// This blend function expects premultiplied alpha for the scene layers.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// The angle is updated before drawing, so the arm drawn below uses this frame's value.
		head_lotate_fn();
		
		GraphicUtil.drawTexture	(gl,320,360,160,420, mBgTexture, 161.0f/256.0f, 0.0f/textureY, 40.0f/256.0f, 105.0f/256.0f,
				1,1,1,1);
		
		// The door is drawn only while it is closed; once opendoor is 1 the can is drawn later in
		// its place.
		if(opendoor ==0){		
			GraphicUtil.drawTexture	(gl,320,427,140,280, mainTexture, 0.0f/textureX, 0.0f/textureY, 140.0f/textureX, 280.0f/textureY,
					1,1,1,1); //DOOR
		}

		GraphicUtil.drawTexture	(gl,320,360,640,720, mBgTexture, 0.0f/textureX, 0.0f/textureY, 160.0f/256.0f, 180.0f/256.0f,
				1,1,1,1); //Background
		
		// Left cabinet; the call after it uses the same source region at x 540, placed evenly
		// about the centre line x = 320.
		GraphicUtil.drawTexture	(gl,100,320,200,640, mainTexture, 0.0f/textureX, 324/textureY, 200.0f/textureX, 640.0f/textureY,  1,1,1,1); //Cabinet
		GraphicUtil.drawTexture_REF	(gl,540,320,200,640, mainTexture, 0.0f/textureX, 324/textureY, 200.0f/textureX, 640.0f/textureY,  1,1,1,1); //Cabinet
		
		
		
		GraphicUtil.drawTexture	(gl,320,634,280,80, mainTexture, 352.0f/textureX, 0.0f/textureY, 280.0f/textureX, 80.0f/textureY,  1,1,1,1); //NABEYAKI KON-RU
		

		//Particle FIRE
		
		if(fire_state ==0){	
			// One fire particle per frame. velX is in (-3, 0], velY in 230 to 410, and velZ in 60
			// to 160.
			float velX =  (-(rand.nextFloat()) * 3);
			float velY =  (((rand.nextFloat())-0.5f) * 180) + 320;
			float velZ =  (rand.nextFloat() *100) + 60;
			// Tilts each particle toward the centre line; velY = 400 gives -0.125, and the value
			// stays within ±0.140625.
			float velTheta =  -(velY-320) / 640; 
			 mParticleSystem.add(velY, 634f, velZ, velTheta, velX);
			 
			
		}else{ //FIRE_EXTINGUISHED
			
			// fire_end_count limits smoke to 30 particles in total, one per frame after the fire
			// goes out.
			if(fire_end_count <30){
				
				fire_end_count++;
				
				float velX =  (-(rand.nextFloat()) * 2);
				float velY =  (((rand.nextFloat())-0.5f) * 160) + 320;
				float velZ =  (rand.nextFloat() *20) +30;
				float velTheta =  -(velY-320) / 640; 
				mParticleSystem_smog.add(velY, 600f, velZ, velTheta, velX);
				
			}
		}
		

		
        // Update the particle systems.
        mParticleSystem.update();
        // Both systems are updated every frame, so particles already emitted keep moving after
        // emission stops.
        mParticleSystem_smog.update();
        
        // ON to draw the particle system
        gl.glEnable(GL10.GL_BLEND);
        // Additive blending, so overlapping fire particles brighten each other.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        mParticleSystem.draw(gl,mParticleTexture);
        
        // Smoke uses ordinary alpha blending so it darkens rather than glows.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mParticleSystem_smog.draw(gl,mParticleTexture_smog);
        
        //OFF to draw the particle system
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture	(gl,320,660,280,120, mainTexture, 636.0f/textureX, 0.0f/textureY, 280.0f/textureX, 120.0f/textureY,  1,1,1,1); //NABE
		
		//gear
        
		GraphicUtil.drawTexture	(gl,68,428,20,320, mainTexture, 204.0f/textureX, 324/textureY, 20.0f/textureX, 320.0f/textureY,  1,1,1,1); //gear base
		GraphicUtil.drawTexture	(gl,68,obj_position,120,120, mainTexture, 228.0f/textureX, 0.0f/textureY, 120.0f/textureX, 120.0f/textureY,  1,1,1,1); //gear
		
		
		
		GraphicUtil.drawTexture	(gl,510,640,260,140, mainTexture, 392.0f/textureX, 324/textureY, 260.0f/textureX, 140.0f/textureY,  1,1,1,1);//thermostat-1
		
		// The lid is drawn between the two thermostat layers only while item6 is 0.
		if(item6 ==0){
			GraphicUtil.drawTexture	(gl,508,604,160,140, mainTexture, 228.0f/textureX, 324/textureY, 160.0f/textureX, 140.0f/textureY,  1,1,1,1); //LID
		}
		
		GraphicUtil.drawTexture	(gl,510,640,260,140, mainTexture, 656.0f/textureX, 324/textureY, 260.0f/textureX, 140.0f/textureY,  1,1,1,1); //thermostat-2
		
		//Pusher
        gl.glPushMatrix();
        // Translating before rotating makes the arm turn head_rotate degrees about (674, 560), the
        // centre of its quad; push and pop keep the rotation from affecting later draws.
        gl.glTranslatef(674, 560, 0);
        gl.glRotatef(head_rotate, 0, 0, 1);
        GraphicUtil.drawTexture	(gl,0,0,680,240, mainTexture, 290.0f/textureX, 509f/textureY, 680.0f/textureX, 240/textureY,  1,1,1,1); //Pusher
        gl.glPopMatrix();
        
        
        
        //CAN
        if(opendoor==1){ GraphicUtil.drawTexture	(gl,228,437,80,320, mainTexture, 144.0f/textureX, 0.0f/textureY, 80.0f/textureX, 320.0f/textureY,  1,1,1,1);} //CAN
        
        
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GraphicUtil.drawTexture	(gl,320,840,640,240, itembgTexture, 0.0f/textureX, 0/textureY, 160.0f/256.0f, 60.0f/256.0f,
				1,1,1,1); //Background

	
		// Slot 1 shows item6 here, and slots 2 and 3 always get the value 2.
		GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(2,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(3,2,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
		GraphicUtil.item_display(5,item5,selectitem,itemALLTexture,gl);

	
		
		GraphicUtil.drawTexture	(gl,320, 910, 340, 36, mCopyrightTexture, 0,0, 0.6640625f,0.5625f,1,1,1,1);
		
		//GL DISABLE
		gl.glDisable(GL10.GL_BLEND);


		
	}


	public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);


        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is 960 and top is 0, so y grows downward as in the other stages.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        //カメラで作られた変換をすべて取り消す
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        //画面をクリアする
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderMain(gl);
		// Both flags are set after the first full frame has been drawn.
		loaded=1;
		Global.loading =0;

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	
    	// Fits the largest area with a 2:3 ratio inside the surface in steps of 2 by 3, then
    	// centres it with the leftover space.
    	int cw = 0, ch = 0;
    	
        // 2:3の領域を画面の端に届くまで広げる
        for (; cw + 2 <= width && ch + 3 <= height; cw += 2, ch +=3){
        }
        
        //起点位置を調整する
        Global.mWidth = cw;
        Global.mHeight = ch;
        Global.mOffsetX = (width - cw) / 2;
        Global.mOffsetY    = (height - ch) / 2;
        Global.gl = gl;
        //テクスチャをロードする
        loadTextures(gl);

	}
	
    private void loadTextures(GL10 gl) {
    	
        // テクスチャをGPUにロードする
        Resources r = Stage11.getResources();
        // Frees all seven texture names before loading again, including the two particle textures;
        // names that are still 0 before the first load are ignored by GL.
        gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture, mParticleTexture_smog}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg2);
        mainTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.stage11);
        itembgTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture  = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

        
        mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
        mParticleTexture_smog = GraphicUtil.loadTexture(gl, r, R.drawable.particle_smog);
    }

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //スムーズシェーディングにする
        gl.glShadeModel(GL10.GL_SMOOTH);
	}
	

}
