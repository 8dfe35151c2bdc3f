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

public class Stage34R implements GLSurfaceView.Renderer{

    private Context Stage34;
    private FPSClass fps;
    private int mBgTexture;
    private int mainTexture;
    private int mainTexture2;
    private int itembgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
    /**
     * Divisors that turn pixel offsets into 0..1 texture coordinates, so the offsets used with
     * mainTexture and mainTexture2 are right only for 1024-pixel-square atlases.
     */
    private float textureX=1024,textureY=1024;

    public int loaded=0;
    public int opendoor=0;

    public int selectitem=0;

    public int item4=1;
    public int item6=1;
    public int item9=1;
    public int item11=1;
    public int item12=1;

    public int sw_state[]={0,0};
    public int sw_cnt[]={0,0};
    public float sw_alpha[]={0,0};
    /**
     * Source positions in mainTexture for the 120x120 switch faces, indexed by sw_cnt. Entries 0-3
     * lie on the row at y 0 and entries 4-9 on the row at y 324, so each sw_cnt value must stay in
     * 0..9; sw_cnt[0]=5 draws the region at (124,324).
     */
    public float sw_pos_X[]={516,640,768,888,0,124,248,372,496,620};
    public float sw_pos_Y[]={0,0,0,0,324,324,324,324,324,324};

    /**
     * Horizontal draw positions of the two door halves; the bar, panel and screws are all placed
     * from right_door_pos, so they move with the right half.
     */
    public float left_door_pos=-100;
    public float right_door_pos=740;
    /**
     * The panel starts at y 360 and falls once both screws are out. panel_state goes from 0 to 1
     * when it reaches 960, the bottom of the view, which stops further movement.
     */
    private float panel_pos=360;
    private float panel_rotate=0;
    private float panel_move_speed=3;
    private int panel_state=0;

    public int neji_state[]={0,0};

    public Stage34R(Context context){
        Stage34 =context;
        fps=new FPSClass(10);
    }

    public void renderMain(GL10 gl) {//描写（メイン)
        // The item flags and selection are reread from XML on every frame, so a changed value
        // shows on the next frame without notifying this renderer.
        selectitem=XMLManager.read_xml("item", "selectitem", Stage34);
        item4=XMLManager.read_xml("item", "item4", Stage34);
        item6=XMLManager.read_xml("item", "item6", Stage34);
        item9=XMLManager.read_xml("item", "item9", Stage34);
        item11=XMLManager.read_xml("item", "item11", Stage34);
        item12=XMLManager.read_xml("item", "item12", Stage34);

        // Each highlight loses 0.05 per frame, so a full alpha of 1 fades out in 20 frames. The
        // clamp keeps float rounding from leaving a small negative alpha.
        for(int i=0;i<2;i++){
            if(sw_alpha[i]>0){
                sw_alpha[i]-=0.05;
                if(sw_alpha[i]<0){sw_alpha[i]=0;}
            }
        }

        fps.calcFPS();

        // Movement is scaled by 60/FPS so it is frame-rate independent, but the speed gain of 0.3
        // is per frame. At 60 FPS the first step moves the panel from 360 to 363, then the speed
        // becomes 3.3 and the rotation 1 degree; at 30 FPS the same step moves 6.
        if(neji_state[0]==1 && neji_state[1]==1 && panel_state==0){
            panel_pos += panel_move_speed*(60.0f/fps.getFPS());
            panel_move_speed+=0.3;
            panel_rotate +=(1.0f)*(60.0f/fps.getFPS());
            if(panel_pos>960){panel_pos =960;
                panel_state=1;
            }
        }

        gl.glEnable(GL10.GL_BLEND);
        // Source-alpha factor GL_ONE treats texture colours as premultiplied by alpha for the
        // scene layers.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The doorway strip and the closed door go down before the full background, so they show
        // only where the background is transparent.
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644/1024f, 0 , 160/1024f,420/1024f, 1, 1, 1, 1);

        if(opendoor==0) {
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY, 1, 1, 1, 1);
        }

        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0 , 640/1024f,720/1024f, 1, 1, 1, 1);

        // Each switch is a frame with a highlight over it, drawn at sw_alpha, followed by the face
        // chosen by sw_cnt.
        GraphicUtil.drawTexture(gl, 120, 368, 140 , 140 , mainTexture, 228 / textureX, 0 / textureY,140/textureX,140/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture_alpha(gl, 120, 368, 140 , 140 , mainTexture, 372 / textureX, 0 / textureY,140/textureX,140/textureY, sw_alpha[0]);

        GraphicUtil.drawTexture(gl, 520, 368, 140 , 140 , mainTexture, 228 / textureX, 0 / textureY,140/textureX,140/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture_alpha(gl, 520, 368, 140 , 140 , mainTexture, 372 / textureX, 0 / textureY,140/textureX,140/textureY, sw_alpha[1]);

        GraphicUtil.drawTexture(gl, 120, 368, 120 , 120 , mainTexture, sw_pos_X[sw_cnt[0]] / textureX, sw_pos_Y[sw_cnt[0]] / textureY,120/textureX,120/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 520, 368, 120 , 120 , mainTexture, sw_pos_X[sw_cnt[1]] / textureX, sw_pos_Y[sw_cnt[1]] / textureY,120/textureX,120/textureY, 1, 1, 1, 1);


        if(opendoor==1) {
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY, 1, 1, 1, 1);
        }

        GraphicUtil.drawTexture(gl, left_door_pos, 360, 320, 720, mainTexture2, 0 / textureX, 0 / textureY,320/textureX,720/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, right_door_pos, 360, 320, 720, mainTexture2, 324 / textureX, 0 / textureY,320/textureX,720/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, right_door_pos+30, 360, 20, 260, mainTexture, 988 / textureX, 324 / textureY,20/textureX,260/textureY, 1, 1, 1, 1);

        // Push and pop keep the panel's translate and rotate from affecting anything drawn
        // afterwards. Adding panel_rotate to x makes the panel drift right as it spins.
        gl.glPushMatrix();
        gl.glTranslatef(right_door_pos+30+panel_rotate , panel_pos, 0);
        gl.glRotatef(panel_rotate,0.0f,0.0f,1.0f);
        GraphicUtil.drawTexture(gl, 0, 0, 240, 300, mainTexture, 744 / textureX, 324 / textureY,240/textureX,300/textureY, 1, 1, 1, 1);
        gl.glPopMatrix();

        if(neji_state[0] ==0) {
            GraphicUtil.drawTexture(gl, right_door_pos + 30, 237, 100, 100, mainTexture, 0 / textureX, 628 / textureY, 100 / textureX, 100 / textureY, 1, 1, 1, 1);
        }

        if(neji_state[1] ==0) {
            GraphicUtil.drawTexture(gl, right_door_pos + 30, 482, 100, 100, mainTexture, 0 / textureX, 628 / textureY, 100 / textureX, 100 / textureY, 1, 1, 1, 1);
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

        GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture,0,0,640/1024f,240/1024f, 1, 1, 1, 1);

        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);

        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,0,0,680/1024f,576/1024f, 1, 1, 1, 1);

        gl.glDisable(GL10.GL_BLEND);

    }

    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glViewport(Global.mOffsetX, Global.mOffsetY,Global.mWidth,Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped, so y grows downward from the top-left corner in a 640x960
        // space that matches the 2:3 viewport.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);

        // Set only after a complete frame has been drawn.
        loaded=1;
        Global.loading=0;

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {

        // Grows a 2:3 rectangle until it reaches either screen edge. For example, 720x1280 stops
        // at 720x1080 with offsets 0 and 100. An odd size stops one short: width 721
        // gives 720 and an offset of 0. A zero size leaves 0x0.
        int tmpx=0,tmpy=0;
        while(tmpx + 2 <= w && tmpy + 3 <= h){
            tmpx+=2;
            tmpy+=3;
        }

        Global.mWidth=tmpx;
        Global.mHeight=tmpy;
        Global.mOffsetX=(w-tmpx)/2;
        Global.mOffsetY=(h-tmpy)/2;

        Global.gl=gl;
        // Textures are rebuilt on every surface change, not only on the first one.
        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage34.getResources();
        // On the first call every ID is still 0, which glDeleteTextures ignores.
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage34_1);
        mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage34_2);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        gl.glShadeModel(GL10.GL_FLAT);
    }

}
