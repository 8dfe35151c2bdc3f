/*
 * Draws one frame of the first stage with OpenGL ES 1.x into a fixed 640x960 space, letterboxed to
 * a 2:3 area of the surface. onSurfaceChanged works out that area, stores it in the shared Global
 * fields and reloads five textures. onDrawFrame then sets an orthographic projection and calls
 * renderMain. renderMain re-reads the item state through XMLManager, advances the sparkle and
 * popup fades, and paints the layers back to front. opendoor and itemfirst are only read in this
 * class, never assigned after their initial 0.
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

public class Stage01R implements GLSurfaceView.Renderer{
    private int mainTexture;
    private int mBgTexture;
    private float textureX = 1024.0f;
    private float textureY = 512.0f;
    public int loaded=0;
    public int opendoor=0;
    public int selectitem=0;
    private int itembgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
    /**
     * kira_alpha and kira_rotate hold the sparkle animation, which kirakira advances once per
     * frame; fade is 0 while alpha rises and 1 while it falls.
     */
    float kira_alpha=0.0f;
    float kira_rotate=0.0f;
    int fade=0;
    private Context stage01;
    public int item1 = 0;
    public int itemfirst = 0;
    /**
     * Starts fully opaque and only decreases, by 0.01 per frame once itemfirst is 1. After about
     * 100 frames it drops below zero and is then held at 0.
     */
    private float popup_alpha=1f;
    public Stage01R(Context stage){
        stage01=stage;
    }

    public void renderMain(GL10 gl) {
        // Item state is read again on every frame rather than cached, so a value written under
        // "item" shows on the next frame.
        selectitem=XMLManager.read_xml("item","selectitem",stage01);
        item1=XMLManager.read_xml("item","item1",stage01);
        kirakira();
        if(itemfirst==1){
            if(popup_alpha<0f){
                popup_alpha=0f;
            }
            else {
                popup_alpha-=0.01;
            }
        }
        gl.glEnable(GL10.GL_BLEND);
        // Scene layers use ONE / ONE_MINUS_SRC_ALPHA blending. The closed door is drawn before the
        // background, so it shows only where the background's alpha lets it through.
        gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
        // MagicMirror Frame
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420,
                mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1f, 1f, 1f, 1f);
        // CloseDoor
        if(opendoor==0){
            // Texture coordinates are pixel offsets divided by the 1024x512 sheet size; for
            // example, a 140 px width becomes 140/1024 = 0.13671875.
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280,
                    mainTexture, (0.0f / textureX), 0f / textureY, (140.0f / textureX), 280.0f / textureY, 1f, 1f, 1f, 1f);
        }
        // BackGround
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720,
                mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);
        // OpenDoor
        if(opendoor==1){
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320,
                    mainTexture, (144.0f / textureX), 0f / textureY, (80.0f / textureX), 320.0f / textureY, 1f, 1f, 1f, 1f);
        }
        //アイテム
        if(item1==0){
            GraphicUtil.drawTexture(gl, 590, 670, 100, 100,
                    mainTexture, (228.0f / textureX), 0f / textureY, (100.0f / textureX), 100.0f / textureY, 1f, 1f, 1f, 1f);
            // The sparkle switches to SRC_ALPHA blending so that its kira_alpha*0.1 alpha scales
            // its colour; the scene blend mode is restored right after it.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glPushMatrix();
            // Translating first and then rotating about z makes the sparkle drawn at (0, 0) spin
            // in place around (590, 665).
            gl.glTranslatef(590,665,0);
            gl.glRotatef(1f * kira_rotate, 0.0f, 0.0f, 1.0f);
            GraphicUtil.drawTexture(gl, 0, 0, 120, 120,
                    mainTexture, (716.0f / textureX), 0f / textureY, (120.0f / textureX), 120.0f / textureY, 1f, 1f, 1f,kira_alpha*0.1f);
            gl.glPopMatrix();
            gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        //ITEM BACKGROUND
        GraphicUtil.drawTexture(gl,320,840,640,240,
                itembgTexture,0f,0f,0.625f,0.234375f,1f,1f,1f,1f);
        GraphicUtil.item_display(1, item1, selectitem, itemALLTexture, gl);
        // The popup is drawn for item1 values 1 and 2, using popup_alpha, so it fades out only
        // after itemfirst is set.
        if(item1==1||item1==2) {
            GraphicUtil.drawTexture(gl, 202, 696, 380, 100,
                    mainTexture, (332.0f / textureX), 0f / textureY, (380.0f / textureX), 100.0f / textureY, 1f, 1f, 1f, popup_alpha);
        }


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
        // Both flags are set only after a full frame has been rendered.
        loaded=1;
        Global.loading=0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Grows a rectangle in 2x3 steps while both sides still fit, giving the largest 2:3 area.
        // For a 1200x1600 surface, y stops at 1599 with x at 1066, giving offsets (67, 0).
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
        Resources res=stage01.getResources();
        // Frees the previous texture names before reloading, so repeated size changes don't pile
        // up textures. On the first call the fields are still 0, which glDeleteTextures ignores.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg1);
        mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage01);
        itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);

    }

    /**
     * Each call moves kira_alpha by 0.2 and the angle by -5 degrees. The rising phase ends once
     * alpha passes 6, about 30 calls, and the falling phase ends below 0.
     */
    public void kirakira(){
        if(fade==0){
            kira_alpha+=0.2;
            kira_rotate-=5f;
            if(kira_alpha>6f){
                fade=1;
            }
        }
        else if(fade==1){
            kira_alpha-=0.2;
            kira_rotate-=5f;
            if(kira_alpha<0f){
                fade=0;
                kira_rotate=0f;
                // Restarting at -20 leaves about 100 calls before alpha turns positive again,
                // which spaces the sparkles apart.
                kira_alpha=-20f;
            }
        }

    }
}
