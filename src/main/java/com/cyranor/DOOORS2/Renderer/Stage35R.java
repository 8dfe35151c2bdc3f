/*
 * Draws a stage with two sliding door halves and five switches using OpenGL ES 1.x on a
 * GLSurfaceView. renderMain reads the held and selected item values through XMLManager each frame
 * and paints the scene from public state: sw_cnt picks each switch's brightness and door_pos
 * places both door halves. obj_move is the only method here that changes door_pos, integrating a
 * velocity dx with capped speed and clamped travel. As in Stage34R, onSurfaceChanged sets the
 * Global viewport values and loads the textures before onDrawFrame uses them.
 */
package com.cyranor.DOOORS2.Renderer;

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

public class Stage35R implements GLSurfaceView.Renderer {
    private Context Stage35;
    private FPSClass fps;

    private float textureX = 1024.0f;
    private float textureY = 1024.0f;

    private int mainTexture, mBgTexture, itemALLTexture, itembgTexture, mCopyrightTexture;

    public int loaded = 0;
    public int opendoor = 0;

    public int selectitem = 0;
    public int item4 = 1;
    public int item6 = 1;
    public int item9 = 1;
    public int item11 = 1;
    public int item12 = 1;

    /**
     * One entry per switch; each value indexes sw_alpha, so it must stay within 0..2.
     */
    public int[] sw_cnt = new int[5];
    /**
     * Brightness multipliers per switch count: 1.0, 0.5 and 0.0.
     */
    public float[] sw_alpha = {1.0f, 0.5f, 0.0f};

    /**
     * At 320 the two halves are centered at -10 and 650; obj_move keeps this value within
     * 215..425.
     */
    public float door_pos = 320;
    public double dx = 0;


    public Stage35R(Context context) {
        Stage35 = context;
        fps = new FPSClass(10);
    }

    public void renderMain(GL10 gl) {

        //選択アイテム取得
        selectitem = XMLManager.read_xml("item","selectitem",Stage35);

        //所持アイテム取得
        item4 = XMLManager.read_xml("item","item4",Stage35);
        item6 = XMLManager.read_xml("item","item6",Stage35);
        item9 = XMLManager.read_xml("item","item9",Stage35);
        item11 = XMLManager.read_xml("item","item11",Stage35);
        item12 = XMLManager.read_xml("item","item12",Stage35);

        fps.calcFPS();

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //背景
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644 / 1024.0f, 0, 100 / 640.0f, 420 / 1024.0f, 1, 1, 1, 1);

        // Painted under the full background and skipped once opendoor is 1, when the open-door
        // piece is drawn last instead.
        if (opendoor == 0)
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0 / textureX, 0 / textureY, 140 / textureX, 280 / textureY, 1, 1, 1, 1);

        //背景
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0, 400 / 640.0f, 720 / 1024.0f, 1, 1, 1, 1);

        GraphicUtil.drawTexture(gl,200,340,100,100,mainTexture,228/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//高
        GraphicUtil.drawTexture(gl,140,220,100,100,mainTexture,436/textureX,0/textureY,100/textureX,100/textureY,1,1,1,1);//中高
        GraphicUtil.drawTexture(gl,490,460,120,120,mainTexture,644/textureX,0/textureY,120/textureX,120/textureY,1,1,1,1);//中

        GraphicUtil.drawTexture(gl,560,260,172,172,mainTexture,0/textureX,324/textureY,172/textureX,172/textureY,1,1,1,1);//丸
        GraphicUtil.drawTexture(gl,30,430,240,240,mainTexture,352/textureX,324/textureY,240/textureX,240/textureY,1,1,1,1);//Z

        // Each lit overlay passes sw_alpha[sw_cnt[i]] as the first three of the four trailing
        // color arguments, leaving the last at 1; for example sw_cnt[0] = 1 draws the top switch
        // overlay at 0.5.
        GraphicUtil.drawTexture(gl,200,340,100,100,mainTexture,332/textureX,0/textureY,100/textureX,100/textureY,sw_alpha[sw_cnt[0]],sw_alpha[sw_cnt[0]],sw_alpha[sw_cnt[0]],1);//高
        GraphicUtil.drawTexture(gl,140,220,100,100,mainTexture,540/textureX,0/textureY,100/textureX,100/textureY,sw_alpha[sw_cnt[1]],sw_alpha[sw_cnt[1]],sw_alpha[sw_cnt[1]],1);//中高
        GraphicUtil.drawTexture(gl,490,460,120,120,mainTexture,768/textureX,0/textureY,120/textureX,120/textureY,sw_alpha[sw_cnt[2]],sw_alpha[sw_cnt[2]],sw_alpha[sw_cnt[2]],1);//中

        GraphicUtil.drawTexture(gl,560,260,172,172,mainTexture,176/textureX,324/textureY,172/textureX,172/textureY,sw_alpha[sw_cnt[3]],sw_alpha[sw_cnt[3]],sw_alpha[sw_cnt[3]],1);//丸
        GraphicUtil.drawTexture(gl,30,430,240,240,mainTexture,596/textureX,324/textureY,240/textureX,240/textureY,sw_alpha[sw_cnt[4]],sw_alpha[sw_cnt[4]],sw_alpha[sw_cnt[4]],1);//Z

        // Draw order is left frame, left door half, mirrored right frame via drawTexture_REF, then
        // right door half, so each half covers its frame.
        GraphicUtil.drawTexture(gl, 120, 355, 240, 440, mainTexture, 304 / textureX, 568 / textureY, 240 / textureX, 440 / textureY, 1, 1, 1, 1);

        // Both halves use door_pos with offsets of -330 and +330, so they slide together: at 215
        // their centers sit at -115 and 545, and at 425 at 95 and 755.
        GraphicUtil.drawTexture(gl,door_pos - 330,352,300,444,mainTexture,0/textureX,568/textureY,300/textureX,444/textureY,1,1,1,1);

        GraphicUtil.drawTexture_REF(gl, 520, 355, 240, 440, mainTexture, 304 / textureX, 568 / textureY, 240 / textureX, 440 / textureY, 1, 1, 1, 1);

        GraphicUtil.drawTexture(gl,330 + door_pos,352,300,444,mainTexture,0/textureX,568/textureY,300/textureX,444/textureY,1,1,1,1);


        if (opendoor == 1)
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144 / textureX, 0 / textureY, 80 / textureX, 320 / textureY, 1, 1, 1, 1);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //itembg
        GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0, 0, 400 / 640.0f, 150 / 640.0f, 1, 1, 1, 1);

        //item
        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);

        //copyright
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0, 0, 425 / 640.0f, 360 / 640.0f, 1, 1, 1, 1);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Uses the offsets and size stored in Global by onSurfaceChanged.
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        //平行投影
        gl.glOrthof(0f, 640f, 960, 0, 0.5f, -0.5f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);

        loaded = 1;
        Global.loading = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl,int width,int height){

        //縦横の比率を調整
        int tmpWidth = 0;
        int tmpHeight = 0;
        // Grows the area by 2x3 until another step would overflow either side; a 720x1280 surface
        // ends at 720x1080 with offsets (0, 100).
        while (tmpWidth + 2 <= width && tmpHeight + 3 <= height) {
            tmpWidth += 2;
            tmpHeight += 3;
        }

        //結果を変数に格納
        Global.mWidth = tmpWidth;
        Global.mHeight = tmpHeight;
        Global.mOffsetX = (width - tmpWidth) / 2;
        Global.mOffsetY = (height - tmpHeight) / 2;

        Global.gl = gl;

        loadTextures(gl);
    }

    private void loadTextures(GL10 gl){
        Resources res = Stage35.getResources();

        //テクスチャのロード
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl,res, R.drawable.stagebg4);
        mainTexture = GraphicUtil.loadTexture(gl,res,R.drawable.stage35);

        itembgTexture = GraphicUtil.loadTexture(gl,res,R.drawable.itembg);
        itemALLTexture= GraphicUtil.loadTexture(gl,res,R.drawable.item1);

        mCopyrightTexture = GraphicUtil.loadTexture(gl,res, R.drawable.copyright);
    }

    /**
     * Only sets flat shading; the textures are loaded in onSurfaceChanged.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        //シェーディングモデルの設定
        gl.glShadeModel(GL10.GL_FLAT);


    }

    /**
     * The sign of accelx picks the direction and its square, scaled by 0.001, sets the size:
     * positive input pushes dx toward -2, while zero or negative input pushes it toward +2. With
     * accelx 4, dx changes by 0.016 per call, so reaching the cap from rest takes 125 calls.
     */
    public void obj_move(float accelx){
        double hijuu = 0.001;
        double max_speed_x = 2;

        if(accelx > 0) {
            dx += (accelx * accelx) * -hijuu;
            if(dx < -max_speed_x) dx = -1 * max_speed_x;
        }else{
            dx += (accelx * accelx) * hijuu;
            if(dx > max_speed_x) dx = max_speed_x;
        }

        // Hitting either end clamps door_pos and zeroes dx, so motion restarts from rest when the
        // input reverses.
        door_pos += dx;

        if(door_pos < 215){
            door_pos = 215;
            dx = 0;
        }
        if(door_pos > 425){
            door_pos = 425;
            dx = 0;
        }
    }
}
