/*
 * Draws the second stage with the same letterboxed 640x960 setup, texture reload and frame
 * sequence as Stage01R, plus two doors with eight slots that light up by item position. renderMain
 * re-reads selectitem, item2 and item3 through XMLManager every frame. item2_set_pos and
 * item3_set_pos are public, start at 0 and 7, and are never changed in this class. Each slot is
 * drawn when either position names it, so two equal positions draw one slot.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage02R implements GLSurfaceView.Renderer{
    private int mainTexture;
    private int mBgTexture;
    private float textureX = 1024.0f;
    private float textureY = 512.0f;
    public int loaded=0;
    public int opendoor=0;
    public int selectitem=0;
    private int itembgTexture;
    private int itemALLTexture;

    private Context stage02;
    public int item2 = 0;
    public int item3 = 0;
    private int mCopyrightTexture;
    private static float[] item_pos_X={0.0f,76.0f,198.0f,320.0f,442.0f,564.0f};
    public int item2_set_pos=0;
    /**
     * Starts at 7, so slot 7 on the right door is drawn from the first frame unless changed.
     */
    public int item3_set_pos=7;
    /*
    * item2_set_pos=0 no item
    * item2_set_pos=1~8 item pos1~8
    */




    public Stage02R(Context stage){
        stage02=stage;
    }

    public void renderMain(GL10 gl) {

        // Read on every frame, so the pickup image and inventory follow the stored values without
        // any caching here.
        selectitem=XMLManager.read_xml("item","selectitem",stage02);
        item2=XMLManager.read_xml("item","item2",stage02);
        item3=XMLManager.read_xml("item","item3",stage02);
        gl.glEnable(GL10.GL_BLEND);
        // The closed door is drawn before the background under this blend, so the background
        // covers it where the background is opaque.
        gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
        // MagicMirror Frame
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420,
                mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1f, 1f, 1f, 1f);
        // CloseDoor
        if(opendoor==0){
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280,
                    mainTexture, (0.0f / textureX), 0f / textureY, (140.0f / textureX), 280.0f / textureY, 1f, 1f, 1f, 1f);
        }
        // BackGround
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720,
                mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);

        //扉
        GraphicUtil.drawTexture(gl, 120, 392, 120, 304,
                    mainTexture, (228.0f / textureX), 0f / textureY, (120.0f / textureX), 304.0f / textureY, 1f, 1f, 1f, 1f);

        //op
        GraphicUtil.drawTexture(gl, 320, 195, 100, 120,
                    mainTexture, (352.0f / textureX), 0f / textureY, (100.0f / textureX), 120.0f / textureY, 1f, 1f, 1f, 1f);

        //ここに表示の枠を…

        if(item2_set_pos==1||item3_set_pos==1){
            // Slots 1-4 stack down the left door at x=120, 76 px apart (278, 354, 430, 506). Each
            // takes a 120x76 cell from the sheet at x offsets 456, 580, 704 and 828, which are 124
            // px apart.
            GraphicUtil.drawTexture(gl, 120, 278, 120, 76,
                    mainTexture, (456.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==2||item3_set_pos==2){
            GraphicUtil.drawTexture(gl, 120, 354, 120, 76,
                    mainTexture, (580.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==3||item3_set_pos==3){
            GraphicUtil.drawTexture(gl, 120, 430, 120, 76,
                    mainTexture, (704.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==4||item3_set_pos==4){
            GraphicUtil.drawTexture(gl, 120, 506, 120, 76,
                    mainTexture, (828.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        // The right door reuses the left door's sheet region through drawTexture_REF at x=520, 400
        // px further right. Slots 5-8 use the same cells and heights as slots 1-4, so slot n and
        // slot n+4 differ only in x and in what drawTexture_REF does.
        GraphicUtil.drawTexture_REF(gl, 520, 392, 120, 304,
                    mainTexture, (228.0f / textureX), 0f / textureY, (120.0f / textureX), 304.0f / textureY, 1f, 1f, 1f, 1f);

        if(item2_set_pos==5||item3_set_pos==5){
            GraphicUtil.drawTexture_REF(gl, 520, 278, 120, 76,
                    mainTexture, (456.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==6||item3_set_pos==6){
            GraphicUtil.drawTexture_REF(gl, 520, 354, 120, 76,
                    mainTexture, (580.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==7||item3_set_pos==7){
            GraphicUtil.drawTexture_REF(gl, 520, 430, 120, 76,
                    mainTexture, (704.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }
        if(item2_set_pos==8||item3_set_pos==8){
            GraphicUtil.drawTexture_REF(gl, 520, 506, 120, 76,
                    mainTexture, (828.0f / textureX), 0f / textureY, (120.0f / textureX), 76.0f / textureY, 1f, 1f, 1f, 1f);
        }

        // OpenDoor
        if(opendoor==1){
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320,
                    mainTexture, (144.0f / textureX), 0f / textureY, (80.0f / textureX), 320.0f / textureY, 1f, 1f, 1f, 1f);
        }
        //アイテム
        if(item2==0){
            // The pickup image is drawn only while item2 is 0. It comes from the lower part of the
            // sheet, starting at v = 324/512 = 0.6328125.
            GraphicUtil.drawTexture(gl, 206, 650, 180, 140,
                    mainTexture, 0f, (324.0f / textureY), (180.0f / textureX), 140.0f / textureY, 1f, 1f, 1f, 1f);
        }

        gl.glEnable(GL10.GL_BLEND);
        // The inventory bar and icons use SRC_ALPHA blending, unlike the scene layers above.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        //ITEM BACKGROUND
        GraphicUtil.drawTexture(gl,320,840,640,240,
                itembgTexture,0f,0f,0.625f,0.234375f,1f,1f,1f,1f);
        //自身
        GraphicUtil.drawTexture(gl, 76, 790, 100, 100,
                itemALLTexture, 0f, 0f, (400.0f / (2048.0f)), (200.0f / (2048.0f)), 1f, 1f, 1f, 0.2f);

        // Before these calls, a faint image at 0.2 alpha is drawn at (76, 790) from itemALLTexture
        // with a 2048 divisor (400/2048 = 0.1953125). Slot 1 always gets the constant 2, while
        // slots 2 and 3 get the values read from item2 and item3.
        GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(2, item2, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(3, item3, selectitem, itemALLTexture, gl);

        GraphicUtil.drawTexture(gl,320,910,340,36,
                mCopyrightTexture,0f,0f,0.6640625f,0.5625f,1f,1f,1f,1f);

        gl.glDisable(GL10.GL_BLEND);
    }
    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY,Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 640f, 960f, 0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
        loaded=1;
        Global.loading=0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Same 2:3 fit as the other stages: a 1080x1920 surface stops at x 1080, y 1620, with
        // offsets (0, 150).
        int x=0;
        int y=0;
        while(x + 2 <= width) {
            if(y + 3 <= height){
                x = x + 2;
                y = y + 3;
            }
            else {
                break;
            }
        }

        Global.mWidth=x;
        Global.mHeight=y;
        Global.mOffsetX = (width - x) / 2;
        Global.mOffsetY = (height - y) / 2;
        Global.gl = gl;

        loadTextures(gl);

    }
    private void loadTextures(GL10 gl) {
        Resources res=stage02.getResources();
        // Old names are deleted first so a second size change does not keep the earlier textures.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg1);
        mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage02);
        itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);

    }

}
