/*
 * Draws a stage with two rotary switches beside a door, followed by the item bar, using OpenGL ES
 * 1.x. onSurfaceChanged fits a 2:3 viewport into the surface and reloads the textures. onDrawFrame
 * then sets a fixed 640x960 projection and calls renderMain each frame. renderMain re-reads item
 * state from XML on every frame. It turns each switch by 45 degrees per step of sw_left_state or
 * sw_right_state, which are set from outside along with opendoor.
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

public class Stage09R implements GLSurfaceView.Renderer {
    private int mainTexture;
    private int mBgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
    private int itembgTexture;
    /**
     * Pixel size of the stage atlas, e.g. 560f / 1024f = 0.546875 for the switch sprite.
     */
    private float textureX = 1024f;
    private float textureY = 512f;

    public int loaded = 0;

    public int opendoor = 0;
    public int selectitem = 0;
    public int item4 = 1;
    public int item5 = 1;
    public int sw_left_state = 0;
    public int sw_right_state = 0;

    private Context Stage09;


    public Stage09R(Context context) { //初期化
        Stage09 = context;
    }

    public void renderMain(GL10 gl) { //描画する
        // Read on every frame, so item changes written elsewhere appear on the next frame.
        selectitem = XMLManager.read_xml("item","selectitem", Stage09);
        item4 = XMLManager.read_xml("item","item4", Stage09);
        item5 = XMLManager.read_xml("item","item5", Stage09);

        //背景
        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE source blending for the background, door, frame and switches.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GraphicUtil.drawTexture(gl, 320f, 360f, 160f, 420f, mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1, 1, 1, 1);

        //扉
        if(opendoor == 0) {
            // The closed door is drawn only while opendoor is 0. In state 1 the strip near the end
            // of renderMain is drawn instead.
            GraphicUtil.drawTexture(gl, 320f, 427f, 140f, 280f, mainTexture, 0f / textureX, 0f / textureY, 140f / textureX, 280f / textureY, 1, 1, 1, 1);
        }

        //白縁
        GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, mBgTexture, 0f,0f,0.625f,0.703125f,1, 1, 1, 1);

        //①スイッチbase
        GraphicUtil.drawTexture(gl, 120f, 428f, 120f, 120f, mainTexture, 228f / textureX, 0f / textureY, 120f / textureX, 120f / textureY, 1, 1, 1, 1);
        //②スイッチbase
        GraphicUtil.drawTexture(gl, 520f, 428f, 120f, 120f, mainTexture, 352f / textureX, 0f / textureY, 120f / textureX, 120f / textureY, 1, 1, 1, 1);

        //①バツコン
        GraphicUtil.drawTexture(gl, 120f, 428f, 80f, 80f, mainTexture, 476f / textureX, 0f / textureY, 80f / textureX, 80f / textureY, 1, 1, 1, 1);
        //②バツコン
        GraphicUtil.drawTexture(gl, 520f, 428f, 80f, 80f, mainTexture, 476f / textureX, 0f / textureY, 80f / textureX, 80f / textureY, 1, 1, 1, 1);

        //左ボタン
        gl.glPushMatrix();
        // The sprite is drawn at 0,0 after a translate to the switch centre, so the rotation
        // pivots on that centre. For example, state 2 turns it 90 degrees.
        gl.glTranslatef(120f, 428f, 0f);
        gl.glRotatef(45f * sw_left_state, 0, 0, 1);
        GraphicUtil.drawTexture(gl, 0f,0f,160f,160f,mainTexture,560f / textureX, 0f / textureY, 160f / textureX, 160f / textureY,1,1,1,1);
        // The pop restores the modelview matrix, so the right switch and every later sprite are
        // drawn unrotated.
        gl.glPopMatrix();

        //右ボタン
        gl.glPushMatrix();
        gl.glTranslatef(520f, 428f, 0f);
        gl.glRotatef(45f * sw_right_state, 0, 0, 1);
        GraphicUtil.drawTexture(gl, 0f,0f,160f,160f,mainTexture,560f / textureX, 0f / textureY, 160f / textureX, 160f / textureY,1,1,1,1);
        gl.glPopMatrix();

        //①レバー
        GraphicUtil.drawTexture(gl,120f, 428f, 60f, 60f, mainTexture, 724f / textureX, 0f / textureY, 60f / textureX, 60f / textureY, 1, 1, 1, 1);
        //②レバー
        GraphicUtil.drawTexture(gl,520f, 428f, 60f, 60f, mainTexture, 724f / textureX, 0f / textureY, 60f / textureX, 60f / textureY, 1, 1, 1, 1);

        if(opendoor == 1) { //扉開閉中描画
            GraphicUtil.drawTexture(gl, 228f, 437f, 80f, 320f, mainTexture, 144f / textureX, 0f / textureY, 80f / textureX, 320f / textureY, 1, 1, 1, 1);
        }

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        GraphicUtil.drawTexture(gl, 320f, 840f, 640f, 240f, itembgTexture, 0, 0, 0.625f, 0.234375f, 1, 1, 1, 1);

        // Slots 1 to 3 are always passed 2. Slots 4 and 5 take the values read from XML this
        // frame.
        GraphicUtil.item_display(1,2,selectitem,itemALLTexture,gl); //ライト
        GraphicUtil.item_display(2,2,selectitem,itemALLTexture,gl); //鍵1
        GraphicUtil.item_display(3,2,selectitem,itemALLTexture,gl); //鍵2
        GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl); //薬
        GraphicUtil.item_display(5,item5,selectitem,itemALLTexture,gl);

        GraphicUtil.drawTexture(gl, 320f, 910f, 340f , 36f, mCopyrightTexture, 0f, 0f, 0.6640625f, 0.5625f, 1, 1, 1, 1);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void onDrawFrame(GL10 gl) { //毎フレーム実行
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are passed as 960 and 0, so y grows downward in a fixed 640x960 space.
        gl.glOrthof(0f, 640f, 960f, 0f, 0.5f, -0.5f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClear(gl.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
        // Set after the first full frame, telling outside code that loading has finished.
        loaded = 1;
        Global.loading = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) { //表面の変更　初期化
        int renderWidth = 0;
        int renderHeight = 0;

        // 2:3の比率で描画領域を決める
        while (renderWidth + 2 <= width && renderHeight + 3 <= height) {
            // Grows in 2:3 steps until a side would overflow. For example, a 720x1280 surface
            // stops at 720x1080, and mOffsetY becomes 100.
            renderWidth += 2;
            renderHeight += 3;
        }
        Global.mWidth = renderWidth;
        Global.mHeight = renderHeight;
        Global.mOffsetX = (width - renderWidth) / 2;
        Global.mOffsetY = (height - renderHeight) / 2;

        // The GL handle is kept in Global for use outside this renderer.
        Global.gl = gl;

        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage09.getResources();

        // Old names are freed before reloading, so a repeated surface change does not pile up
        // textures. On the first call every field is still 0, which GL ignores.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage09);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only flat shading is set here. Textures are loaded in onSurfaceChanged, which follows
        // creation.
        gl.glShadeModel(GL10.GL_FLAT);
    }
}
