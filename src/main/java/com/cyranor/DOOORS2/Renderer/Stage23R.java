/*
 * Draws a room with two windows, a rod behind each window, a lock on the centre bar and two side
 * panels, and moves both rods from acceleration input. obj_move integrates the passed
 * accelerations into one velocity and position shared by the two rods, clamps both, and toggles
 * lock_state with a sound when the rods enter or leave a small centre zone. renderMain draws the
 * rods at that position and shows the lock while lock_state is 1 or the door is not closed.
 * Viewport fitting, projection and texture loading work as in Stage22R.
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

public class Stage23R implements GLSurfaceView.Renderer {

    private float textureX = 1024;
    private float textureY = 1024;
    private Context Stage23;

    private int mBgTexture;
    private int mCopyrightTexture;
    private int mainTexture;
    private int itembgTexture;
    private int itemALLTexture;

    public int loaded = 0;
    public int opendoor = 0;

    public int selectitem = 0;
    public int item4 = 1;
    public int item6 = 1;
    public int item8 = 1;
    public int item9 = 1;
    public int item10 = 1;

    /**
     * Offset shared by both rods from their base points (130, 294) and (530, 294), kept in [-70,
     * 70] on each axis by obj_move; it starts at the bottom-left corner of that range, since y
     * grows downward.
     */
    public float obj_pos_X = -70.0f;
    public float obj_pos_Y = +70.0f;

    /**
     * Velocity in canvas pixels per obj_move call, kept within ±7 and set to zero when the
     * position hits a limit.
     */
    public double dx = 0;
    public double dy = 0;

    /**
     * 1 while the rods sit in the centre zone with the door closed, otherwise 0.
     */
    public int lock_state = 0;

    /**
     * X centres of the two side panels, which are drawn over the rest of the scene.
     */
    public float saku_pos_left = 150.0f;
    public float saku_pos_right = 490.0f;

    private FPSClass fps;

    // コンストラクタ
    public Stage23R(Context context) {
        Stage23 = context;
        fps = new FPSClass(10);
    }

    // 描画出力メイン
    public void renderMain(GL10 gl) {
        // As in Stage22R, item state is reread from XMLManager on every frame.
        selectitem = XMLManager.read_xml("item", "selectitem", Stage23);

        item4 = XMLManager.read_xml("item", "item4", Stage23);
        item6 = XMLManager.read_xml("item", "item6", Stage23);
        item8 = XMLManager.read_xml("item", "item8", Stage23);
        item9 = XMLManager.read_xml("item", "item9", Stage23);
        item10 = XMLManager.read_xml("item", "item10", Stage23);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 背景外
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644f / 1024f, 0f / 960f, 100f / 640f, 420f / 1024f,
                1f, 1f, 1f, 1f);

        // 扉（閉）
        if (opendoor == 0) {
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f / textureX, 0f / textureY, 140f / textureX,
                    280f / textureY, 1f, 1f, 1f, 1f);
        }

        // 背景
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f / 640f, 0f / 960f, 400f / 640f, 720f / 1024f, 1f,
                1f, 1f, 1f);

        // 窓枠
        GraphicUtil.drawTexture(gl, 120, 294, 200, 200, mainTexture, 228f / textureX, 0f / textureY, 200f / textureX,
                200f / textureY, 1f, 1f, 1f, 1f);
        // The rods drawn next sit between the window frames and the window images, so each window
        // image covers its rod wherever the image is opaque.
        GraphicUtil.drawTexture(gl, 520, 294, 200, 200, mainTexture, 228f / textureX, 0f / textureY, 200f / textureX,
                200f / textureY, 1f, 1f, 1f, 1f);

        // 棒（左）
        GraphicUtil.drawTexture(gl, (obj_pos_X + 130), (obj_pos_Y + 294), 60, 60, mainTexture, 646f / textureX,
                0f / textureY, 60f / textureX, 60f / textureY, 1f, 1f, 1f, 1f);

        // 棒（右）
        GraphicUtil.drawTexture(gl, (obj_pos_X + 530), (obj_pos_Y + 294), 60, 60, mainTexture, 646f / textureX,
                0f / textureY, 60f / textureX, 60f / textureY, 1f, 1f, 1f, 1f);

        // 窓（左）
        GraphicUtil.drawTexture(gl, 120, 294, 200, 200, mainTexture, 432f / textureX, 0f / textureY, 200f / textureX,
                200f / textureY, 1f, 1f, 1f, 1f);

        // 窓（右）
        GraphicUtil.drawTexture(gl, 520, 294, 200, 200, mainTexture, 432f / textureX, 0f / textureY, 200f / textureX,
                200f / textureY, 1f, 1f, 1f, 1f);

        // 桟
        GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 344f / textureX, 324f / textureY, 100f / textureX,
                20f / textureY, 1f, 1f, 1f, 1f);

        // ロック
        if (lock_state == 1 || opendoor != 0) {
            // Once opendoor is nonzero, the lock stays drawn even though obj_move then resets
            // lock_state to 0.
            GraphicUtil.drawTexture(gl, 320, 260, 100, 20, mainTexture, 448f / textureX, 324f / textureY, 100f / textureX,
                    20f / textureY, 1f, 1f, 1f, 1f);
        }

        // 扉（開）
        if (opendoor == 1) {
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f / textureX, 0f / textureY, 80f / textureX,
                    320f / textureY, 1f, 1f, 1f, 1f);
        }

        // 桟（右）
        GraphicUtil.drawTexture_REF(gl, saku_pos_right, 380, 340, 680, mainTexture, 0f / textureX, 324f / textureY,
                340f / textureX, 680f / textureY, 1f, 1f, 1f, 1f);

        // 桟（左）
        GraphicUtil.drawTexture(gl, saku_pos_left, 380, 340, 680, mainTexture, 0f / textureX, 324f / textureY,
                340f / textureX, 680f / textureY, 1f, 1f, 1f, 1f);

        // 下地
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f / 640f, 0f / 377f, 400f / 640f, 240f / 1024f, 1f,
                1f, 1f, 1f);

        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);

        // コピーライト
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f / 256f, 0f / 128f, 170f / 256f, 72f / 128f,
                1f, 1f, 1f, 1f);

        gl.glDisable(GL10.GL_BLEND);

    }

    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);//描画メイン
        loaded = 1;
        Global.loading = 0;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int w = 0;
        // The same largest-2:3 fit as Stage22R; e.g. 720x1280 stops at 720x1080 with offset y 100.
        int h = 0;

        // 2:3 の比率で画面に収まる大きさまで広げる
        for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3) {
        }
        Global.mWidth = w;
        Global.mHeight = h;
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;

        Global.gl = gl;
        loadTextures(gl);
    }

    // ロードテクスチャ
    private void loadTextures(GL10 gl) {
        Resources r = Stage23.getResources();

        // Frees five handles before reloading; this stage has no particle texture.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);

        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage23);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);

        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

    }

    // サーフェイス生成
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);
    }

    /** x,yは加速度を渡す */
    public void obj_move(float x, float y) {
        fps.calcFPS();
        // Speed cap on each axis, in canvas pixels per call.
        double max_speed_x = 7.0;
        double max_speed_y = 7.0;
        // The gravity step scales by 60 / measured FPS, so motion per second stays about the same
        // at lower rates; at 30 FPS hijuu is 0.0013, twice the 60 FPS value of 0.00065.
        double hijuu = 0.00065 * (60.0f / fps.getFPS());
        // x軸
        if (x > 0) {
            dx = dx + (x * x * -hijuu);
            if (dx < -max_speed_x)
                dx = -1 * max_speed_x;
        } else {
            dx = dx + (x * x * hijuu);
            if (dx > max_speed_x)
                dx = max_speed_x;
        }
        // Hitting either edge clamps the position and zeroes the velocity, so the rods stop dead
        // rather than bounce.
        obj_pos_X = (float) (obj_pos_X + dx);
        if (obj_pos_X < -70.0f) {
            obj_pos_X = -70.0f;
            dx = 0;
        }
        if (obj_pos_X > 70.0f) {
            obj_pos_X = 70.0f;
            dx = 0;
        }

        // y軸
        if (y > 0) {
            dy = dy + (y * y * hijuu);
            if (dy > max_speed_y)
                dy = max_speed_y;
        } else {
            dy = dy + (y * y * -hijuu);
            if (dy < -max_speed_y)
                dy = -1 * max_speed_y;
        }
        obj_pos_Y = (float) (obj_pos_Y + dy);
        if (obj_pos_Y < -70.0f) {
            obj_pos_Y = -70.0f;
            dy = 0;
        }
        if (obj_pos_Y > 70.0f) {
            obj_pos_Y = 70.0f;
            dy = 0;
        }
        // The centre zone lies strictly inside ±10 on both axes. The sound plays only when
        // lock_state changes, not on every call while the rods stay inside or outside.
        if (obj_pos_X < 10 && obj_pos_X > -10 && obj_pos_Y > -10 && obj_pos_Y < 10 && opendoor == 0) {
            if (lock_state == 0) {
                lock_state = 1;
                Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
            }

        } else {
            // Leaving the zone unlocks with the same sound. So does the door becoming nonzero
            // while the lock is set.
            if (lock_state == 1) {
                lock_state = 0;
                Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
            }
        }
    }
}
