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

public class Stage35R implements GLSurfaceView.Renderer{

    private Context Stage35;
    private FPSClass fps;
    private int mBgTexture;
    private int mainTexture;
    private int mainTexture2;
    private int itembgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
    private float textureX=1024,textureY=1024;

    public int loaded=0;
    public int opendoor=0;

    public int selectitem=0;

    public int item4=1;
    public int item6=1;
    public int item9=1;
    public int item11=1;
    public int item12=1;

    public int sw_cnt[]={0,0,0,0,0};
    /**
     * Three brightness levels picked by sw_cnt, so every sw_cnt entry must stay in 0..2.
     */
    public float sw_alpha[]={1,0.5f,0};

    /**
     * Shared centre of the two doors: the left one is drawn at door_pos-330 and the right one at
     * door_pos+330. obj_move keeps it in 215..425.
     */
    public float door_pos=320;
    public double dx=0;

    public Stage35R(Context context){
        Stage35 =context;
        fps=new FPSClass(10);
    }

    public void renderMain(GL10 gl) {//描写（メイン)
        // The item flags are reread from XML every frame, so a change shows on the next frame.
        selectitem=XMLManager.read_xml("item", "selectitem", Stage35);
        item4=XMLManager.read_xml("item", "item4", Stage35);
        item6=XMLManager.read_xml("item", "item6", Stage35);
        item9=XMLManager.read_xml("item", "item9", Stage35);
        item11=XMLManager.read_xml("item", "item11", Stage35);
        item12=XMLManager.read_xml("item", "item12", Stage35);

        fps.calcFPS();
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644/1024f, 0 , 160/1024f,420/1024f, 1, 1, 1, 1);

        if(opendoor==0) {
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY, 1, 1, 1, 1);
        }

        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0 , 640/1024f,720/1024f, 1, 1, 1, 1);

        // The five base switch images, each paired below with an overlay drawn at the same spot
        // and size.
        GraphicUtil.drawTexture(gl, 200, 340, 100 , 100 , mainTexture, 228 / textureX, 0 / textureY,100/textureX,100/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 140, 220, 100 , 100 , mainTexture, 436 / textureX, 0 / textureY,100/textureX,100/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 490, 460, 120 , 120 , mainTexture, 644 / textureX, 0 / textureY,120/textureX,120/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 560, 260, 172 , 172 , mainTexture, 0 / textureX, 324 / textureY,172/textureX,172/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 30, 430, 240 , 240 , mainTexture, 352 / textureX, 324 / textureY,240/textureX,240/textureY, 1, 1, 1, 1);

        // The level sw_alpha[sw_cnt[i]] is passed as the first three colour arguments, with 1 as
        // the fourth. With premultiplied blending, sw_cnt[0]=1 gives 0.5 and dims the overlay by
        // half, and 2 gives 0, which makes it black.
        GraphicUtil.drawTexture(gl, 200, 340, 100 , 100 , mainTexture, 332 / textureX, 0 / textureY,100/textureX,100/textureY, sw_alpha[sw_cnt[0]], sw_alpha[sw_cnt[0]], sw_alpha[sw_cnt[0]], 1);
        GraphicUtil.drawTexture(gl, 140, 220, 100 , 100 , mainTexture, 540 / textureX, 0 / textureY,100/textureX,100/textureY, sw_alpha[sw_cnt[1]], sw_alpha[sw_cnt[1]], sw_alpha[sw_cnt[1]], 1);
        GraphicUtil.drawTexture(gl, 490, 460, 120 , 120 , mainTexture, 768 / textureX, 0 / textureY,120/textureX,120/textureY, sw_alpha[sw_cnt[2]], sw_alpha[sw_cnt[2]], sw_alpha[sw_cnt[2]], 1);
        GraphicUtil.drawTexture(gl, 560, 260, 172 , 172 , mainTexture, 176 / textureX, 324 / textureY,172/textureX,172/textureY, sw_alpha[sw_cnt[3]], sw_alpha[sw_cnt[3]], sw_alpha[sw_cnt[3]], 1);
        GraphicUtil.drawTexture(gl, 30, 430, 240 , 240 , mainTexture, 596 / textureX, 324 / textureY,240/textureX,240/textureY, sw_alpha[sw_cnt[4]], sw_alpha[sw_cnt[4]], sw_alpha[sw_cnt[4]], 1);

        GraphicUtil.drawTexture(gl, 120,355 , 240 , 440 , mainTexture, 304 / textureX, 568 / textureY,240/textureX,440/textureY, 1, 1, 1, 1);
        // Both door panels use the same atlas region, so a single door_pos value moves them
        // together.
        GraphicUtil.drawTexture(gl, door_pos-330,352 , 300 , 444 , mainTexture, 0 / textureX, 568 / textureY,300/textureX,444/textureY, 1, 1, 1, 1);

        GraphicUtil.drawTexture_REF(gl, 520,355 , 240 , 440 , mainTexture, 304 / textureX, 568 / textureY,240/textureX,440/textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 330+door_pos,352 , 300 , 444 , mainTexture, 0 / textureX, 568 / textureY,300/textureX,444/textureY, 1, 1, 1, 1);

        if(opendoor==1) {
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY, 1, 1, 1, 1);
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
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);

        loaded=1;
        Global.loading=0;

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {

        // Same 2:3 fit as in Stage34R: a 1080x1920 surface stops at 1080x1620, with offsets 0 and
        // 150.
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
        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage35.getResources();
        // IDs that are still 0 on the first call are ignored by GL.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage35);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        gl.glShadeModel(GL10.GL_FLAT);
    }

    /**
     * dy is treated as a drag amount. Its square changes the door velocity dx, which is limited to
     * -2..2 and keeps its value between calls until a door hits a limit. A positive dy pushes dx
     * negative; zero or a negative dy pushes it positive.
     */
    public void obj_move(float dy){

        if(dy>0) {
            // dy=20 takes 0.4 off dx, so from rest the door moves from 320 to 319.6. dy=-50 would
            // add 2.5, which is clamped to 2.
            dx += dy*dy*-0.001;
            if(dx<-2){dx=-2;}
        }else{
            dx += dy*dy*0.001;
            if(dx>2){dx=2;}
        }

            door_pos+=dx;

        // At either limit, dx is cleared so the door does not keep pushing against the edge.
        if(door_pos<215){door_pos=215;dx=0;}
        if(door_pos>425){door_pos=425;dx=0;}

    }

}
