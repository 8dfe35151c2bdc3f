/*
 * Draws one room scene with OpenGL ES 1.x on a fixed 640x960 virtual canvas: two tinted windows,
 * two fireplaces giving off smoke particles, a door shown closed or open, and an item bar.
 * onSurfaceChanged fits a 2:3 viewport into the surface, stores it in Global and reloads the
 * textures. onDrawFrame then maps the canvas onto that viewport and calls renderMain. renderMain
 * rereads item state from XMLManager, draws the layers from back to front, adds smoke and advances
 * the particle system. opendoor, sw_cnt and the kemuri_state fields are public and read only while
 * drawing, so a change from outside shows on the next frame.
 */
package com.cyranor.DOOORS2.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem_smog;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage22R implements GLSurfaceView.Renderer {

    /**
     * Pixel size that the mainTexture source rectangles are divided by, which turns texel
     * coordinates into 0..1 texture coordinates.
     */
    private float textureX = 1024;
    private float textureY = 1024;
    private ParticleSystem_smog mParticleSystem;
    private Context Stage22;

    private int mBgTexture;
    private int mCopyrightTexture;
    private int mainTexture;
    private int itembgTexture;
    private int itemALLTexture;


    public int loaded = 0;
    /**
     * 0 draws the closed door and 1 the open door; any other value draws neither.
     */
    public int opendoor = 0;

    public int selectitem = 0;
    public int item4 = 1;
    public int item6 = 1;
    public int item8 = 1;
    public int item9 = 1;
    public int item10 = 0;

    private int mParticleTexture;

    Random rand = Global.rand;

    /**
     * 0 makes the matching fireplace emit two smoke particles per frame. Any other value stops new
     * smoke, but particles already emitted keep updating and drawing.
     */
    public int kemuri_state_left = 0;
    public int kemuri_state_right = 0;
    /**
     * Index per window (0 left, 1 right) into the rows of sw_color; each entry must stay in 0..6,
     * or renderMain throws ArrayIndexOutOfBoundsException.
     */
    public int[] sw_cnt = {0, 0};
    /**
     * RGB multipliers for the window backing layer; e.g. sw_cnt[0] = 3 tints the left backing by
     * (0.95, 0.6, 0).
     */
    public float[][] sw_color =
            {{1, 1, 1},//白
                    {1, 0, 1},//紫
                    {0, 0, 0},//黒
                    {0.95f, 0.6f, 0},//橙
                    {0.65f, 0.65f, 0.9f},//空色
                    {0.6f, 0.3f, 0},//茶
                    {0, 1, 1},//シアン
            };
    public float[] sw_color_R = {0.3f, 0.9f, 0.6f, 0f, 1f};
    public float[] sw_color_G = {0.8f, 0f, 0.2f, 0.7f, 1f};
    public float[] sw_color_B = {0.1f, 0f, 0.8f, 1f, 1f};

    // コンストラクタ
    public Stage22R(Context context) {
        Stage22 = context;
        mParticleSystem = new ParticleSystem_smog(400, 80);
    }

    // 描画出力メイン
    public void renderMain(GL10 gl) {
        // Item state is read again from XMLManager every frame rather than cached, so values
        // written elsewhere appear on the next frame.
        selectitem = XMLManager.read_xml("item", "selectitem", Stage22);

        item4 = XMLManager.read_xml("item", "item4", Stage22);
        item6 = XMLManager.read_xml("item", "item6", Stage22);
        item8 = XMLManager.read_xml("item", "item8", Stage22);
        item9 = XMLManager.read_xml("item", "item9", Stage22);
        item10 = XMLManager.read_xml("item", "item10", Stage22);

        gl.glEnable(GL10.GL_BLEND);
        // Premultiplied-alpha blending: each layer adds its colour and keeps the destination only
        // in proportion to one minus its alpha, so later draws cover earlier ones.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 背景外
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture, 644f / 1024f, 0f / 960f, 100f / 640f, 420f / 1024f,
                1f, 1f, 1f, 1f);

        // 扉（閉）
        if (opendoor == 0) {
            // The closed door is drawn before the background, so the background paints over it;
            // the door shows only where the background's alpha is below one.
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280, mainTexture, 0f / textureX, 0f / textureY, 140f / textureX,
                    280f / textureY, 1f, 1f, 1f, 1f);
        }

        // 背景
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0f / 640f, 0f / 960f, 400f / 640f, 720f / 1024f, 1f,
                1f, 1f, 1f);

        // 窓枠底面
        GraphicUtil.drawTexture(gl, 320, 244, 440, 420, mainTexture, 0f / textureX, 324f / textureY, 440f / textureX,
                420f / textureY, 1f, 1f, 1f, 1f);

        // 左窓（窓枠）
        GraphicUtil.drawTexture(gl, 108, 438, 100, 100, mainTexture, 228f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, 1f, 1f, 1f, 1f);
        // 右窓枠
        GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 228f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, 1f, 1f, 1f, 1f);

        // 左窓（窓下地）
        GraphicUtil.drawTexture(gl, 108, 438, 100, 100, mainTexture, 332f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, sw_color[sw_cnt[0]][0], sw_color[sw_cnt[0]][1], sw_color[sw_cnt[0]][2], 1f);
        // 右窓（窓下地）
        GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 332f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, sw_color[sw_cnt[1]][0], sw_color[sw_cnt[1]][1], sw_color[sw_cnt[1]][2], 1f);

        // 左窓（窓画像）
        GraphicUtil.drawTexture(gl, 108, 438, 100, 100, mainTexture, 436f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, 1f, 1f, 1f, 1f);
        // 右窓（窓画像）
        GraphicUtil.drawTexture(gl, 532, 438, 100, 100, mainTexture, 436f / textureX, 0f / textureY, 100f / textureX,
                100f / textureY, 1f, 1f, 1f, 1f);

        // 暖炉
        GraphicUtil.drawTexture(gl, 140, 660, 120, 120, mainTexture, 540f / textureX, 0f / textureY, 120f / textureX,
                120f / textureY, 1f, 1f, 1f, 1f);

        // 暖炉（右）
        GraphicUtil.drawTexture(gl, 500, 660, 120, 120, mainTexture, 540f / textureX, 0f / textureY, 120f / textureX,
                120f / textureY, 1f, 1f, 1f, 1f);

        // 扉（開）
        if (opendoor == 1) {
            // The open door is drawn after the background and fireplaces, so it sits in front of
            // them, left of the closed door's centre at x 320.
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320, mainTexture, 144f / textureX, 0f / textureY, 80f / textureX,
                    320f / textureY, 1f, 1f, 1f, 1f);
        }

        //左煙
        if (kemuri_state_left == 0) {
            // Two new particles per fireplace per frame while enabled; the canvas y axis points
            // down, so a negative vy moves smoke upward.
            for (int i = 0; i < 2; i++) {
                float x = 140.0f;
                float y = 660.0f;
                // vx is uniform in [-2.0, 1.0): a ±1.5 spread shifted by -0.5, so left smoke
                // drifts slightly left. vy lies in (-12, -4] and max_size in [35, 85).
                float vx = (rand.nextFloat() - 0.5f) * 3.0f + (-0.5f);
                float vy = -4.0f - rand.nextFloat() * 8.0f;
                float max_size = 35 + rand.nextFloat() * 50;
                mParticleSystem.add(x, y, max_size, vx, vy);
            }
        }
        //右煙
        if (kemuri_state_right == 0) {
            for (int i = 0; i < 2; i++) {
                float x = 500.0f;
                float y = 660.0f;
                // The same spread shifted by +0.5 gives [-1.0, 2.0), so right smoke drifts
                // slightly right.
                float vx = (rand.nextFloat() - 0.5f) * 3.0f + (+0.5f);
                float vy = -4.0f - rand.nextFloat() * 8.0f;
                float max_size = 35 + rand.nextFloat() * 50;
                mParticleSystem.add(x, y, max_size, vx, vy);
            }
        }

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // 下地
        GraphicUtil.drawTexture(gl, 320, 840, 640, 240, itembgTexture, 0f / 640f, 0f / 377f, 400f / 640f, 240f / 1024f, 1f,
                1f, 1f, 1f);

        // Each call passes a fixed item number, the state read for it this frame and the current
        // selection; the order of the calls is the draw order.
        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(8, item8, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);

        // コピーライト
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0f / 256f, 0f / 128f, 170f / 256f, 72f / 128f,
                1f, 1f, 1f, 1f);

        // Particles update and draw every frame whatever the kemuri states, so smoke already
        // emitted finishes after emission stops; it is drawn last, over the item bar.
        mParticleSystem.update();
        mParticleSystem.draw(gl, mParticleTexture);

        gl.glDisable(GL10.GL_BLEND);

    }


    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Maps the 640x960 canvas onto the viewport with y = 0 at the top, so every coordinate in
        // renderMain is a canvas pixel growing downward.
        gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);//描画メイン
        // Both flags are written after every frame, not only the first, so they mark that at least
        // one full frame has been drawn.
        loaded = 1;
        Global.loading = 0;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Grows w and h in steps of 2 and 3 until the next step would pass either side, which
        // gives the largest 2:3 rectangle. E.g. 1080x1920 stops at 1080x1620, offsets 0 and 150;
        // 1920x1080 stops at 720x1080, offset x 600.
        int w = 0;
        int h = 0;

        // 2:3 の比率で画面に収まる大きさまで広げる
        for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3) {
        }
        Global.mWidth = w;
        Global.mHeight = h;
        // Centres the viewport; integer division drops the half pixel when the leftover is odd.
        Global.mOffsetX = (width - w) / 2;
        Global.mOffsetY = (height - h) / 2;

        Global.gl = gl;
        // Textures load on every surface change, not in onSurfaceCreated.
        loadTextures(gl);
    }

    // ロードテクスチャ
    private void loadTextures(GL10 gl) {
        Resources r = Stage22.getResources();
        // Frees the handles from any earlier load before creating new ones, so repeated surface
        // changes do not pile up textures; on the first call every handle is 0, which
        // glDeleteTextures ignores.
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);

        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage22);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

        mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle_smog);
    }

    // サーフェイス生成
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only flat shading is set here; texture loading waits for onSurfaceChanged.
        gl.glShadeModel(GL10.GL_FLAT);
    }
}
