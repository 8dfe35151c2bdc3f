/*
 * An OpenGL ES 1.x renderer for one stage, drawing in a fixed 640×960 space. Each frame it reloads
 * item counts from XML storage, then paints the background, five switch frames, the UFO, an
 * optional dark overlay, particles and the item bar. obj_move, driven by acceleration input,
 * integrates a clamped velocity into UFO_pos and latches any switch the UFO touches into sw_state,
 * which the next frame draws lit. onSurfaceChanged must run before drawing, because it sets the
 * Global viewport values and loads every texture renderMain uses.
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
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage52R implements GLSurfaceView.Renderer {

    /**
     * GL texture names; each is 0 from onSurfaceCreated until loadTextures assigns it.
     */
    private int mBgTexture;
    private int mainTexture;
    private int mainTexture2;
    private int signalTexture;
    private int itemALLTexture;
    private int itembgTexture;
    private int mParticleTexture;
    private int mCopyrightTexture;

    /**
     * Set to 1 after the first full frame has been drawn.
     */
    public int loaded = 0;
    /**
     * renderMain draws the back door while this is 0 and the screen door while it is 1.
     */
    public int opendoor = 0;
    public int selectitem = 0;
    /**
     * Item counts; the defaults here are overwritten from XML at the start of every frame.
     */
    public int item4 = 1;
    public int item15 = 1;
    public int item12 = 1;
    public int item13 = 1;
    public int item14 = 2;
    public int set_item = 0;
    /**
     * When 1, renderMain paints the dark-space overlay, wall and item panel over the stage.
     */
    public int stage_state = 0;

    /**
     * UFO centre as {x, y}, with y growing downward; the start y of 620 is the lowest point
     * obj_move allows.
     */
    public float[] UFO_pos = {320, 620};
    /**
     * While 0 and stage_state is 1, an extra sprite is drawn at (320, 240) inside the overlay.
     */
    public int UFO_state = 0;
    /**
     * Index 0 is the left-wall switch, 1 to 3 the top row, 4 the right wall; obj_move only ever
     * sets entries to 1.
     */
    public int[] sw_state = {0, 0, 0, 0, 0};

    Random rand = Global.rand;

    public float door_pos = 660;

    private ParticleSystem mParticleSystem;

    /**
     * UFO velocity in units per obj_move call, each axis clamped to ±1.5.
     */
    private double dx = 0;
    private double dy = 0;

    private FPSClass fps;
    private Context Stage52;

    public Stage52R(Context context) {
        Stage52 = context;
        fps = new FPSClass(10);
        mParticleSystem = new ParticleSystem(300, 20);
    }

    public void renderMain(GL10 gl) {

        // Reading storage every frame means item changes made elsewhere show up on the next frame,
        // at the cost of six reads per frame.
        selectitem = XMLManager.read_xml("item", "selectitem", Stage52);
        item4 = XMLManager.read_xml("item", "item4", Stage52);
        item12 = XMLManager.read_xml("item", "item12", Stage52);
        item13 = XMLManager.read_xml("item", "item13", Stage52);
        item14 = XMLManager.read_xml("item", "item14", Stage52);
        item15 = XMLManager.read_xml("item", "item15", Stage52);

        fps.calcFPS();

        gl.glEnable(GL10.GL_BLEND);
        // Premultiplied-alpha blending for the scene sprites.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        /// 背景 ///

        GraphicUtil.drawTexture(gl, 320, 360, 160, 420,
                mBgTexture, 0.625f, 0, 0.15625f, 0.41015625f, 1, 1, 1, 1);
        ///背中ドア ///
        if (opendoor == 0) {
            // Drawn before the panel, so the panel is painted over it and the door shows only
            // through the panel's transparent parts.
            GraphicUtil.drawTexture(gl, 320, 427, 140, 280,
                    mainTexture, 0, 0, 0.13671875f, 0.2734375f, 1, 1, 1, 1);
        }
        /// 背景 ///

        /// パネル ///

        GraphicUtil.drawTexture(gl, 320, 360, 640, 720,
                mBgTexture, 0, 0, 0.625f, 0.703125f, 1, 1, 1, 1);
        /// パネル ///

        /// スイッチ枠 ///
        GraphicUtil.drawTexture(gl, 94, 60, 200, 120,
                mBgTexture, 0.78125f, 0, 0.1953125f, 0.1171875f, 1, 1, 1, 1);

        GraphicUtil.drawTexture(gl, 320, 60, 200, 120,
                mBgTexture, 0.78125f, 0, 0.1953125f, 0.1171875f, 1, 1, 1, 1);

        GraphicUtil.drawTexture(gl, 546, 60, 200, 120,
                mBgTexture, 0.78125f, 0, 0.1953125f, 0.1171875f, 1, 1, 1, 1);

        // The two wall frames are rotated ±90 degrees and centred at x = -30 and 670, so only half
        // of each is on screen.
        GraphicUtil.drawTexture_Rotate(gl, -30, 428, 200, 120,
                mBgTexture, 0.78125f, 0, 0.1953125f, 0.1171875f, 1, 1, 1, 1, -90);

        GraphicUtil.drawTexture_Rotate(gl, 670, 428, 200, 120,
                mBgTexture, 0.78125f, 0, 0.1953125f, 0.1171875f, 1, 1, 1, 1, 90);

        /// スイッチ枠 ///

        /// 画面ドア ///
        if (opendoor == 1) {
            GraphicUtil.drawTexture(gl, 228, 437, 80, 320,
                    mainTexture, 0.13769531f, 0, 0.078125f, 0.3125f, 1, 1, 1, 1);
        }
        /// 画面ドア ///

        /// スイッチ ///
        if (sw_state[0] == 1) {
            GraphicUtil.drawTexture(gl, 0, 427, 72, 72,
                    mainTexture, 0.21679688f, 0, 0.0703125f, 0.0703125f, 1, 1, 1, 1);
        }

        if (sw_state[1] == 1) {
            GraphicUtil.drawTexture(gl, 94, 90, 72, 72,
                    mainTexture, 0.21679688f, 0, 0.0703125f, 0.0703125f, 1, 1, 1, 1);
        }

        if (sw_state[2] == 1) {
            GraphicUtil.drawTexture(gl, 320, 90, 72, 72,
                    mainTexture, 0.21679688f, 0, 0.0703125f, 0.0703125f, 1, 1, 1, 1);
        }

        if (sw_state[3] == 1) {
            GraphicUtil.drawTexture(gl, 546, 90, 72, 72,
                    mainTexture, 0.21679688f, 0, 0.0703125f, 0.0703125f, 1, 1, 1, 1);
        }

        if (sw_state[4] == 1) {
            GraphicUtil.drawTexture(gl, 640, 427, 72, 72,
                    mainTexture, 0.21679688f, 0, 0.0703125f, 0.0703125f, 1, 1, 1, 1);
        }
        /// スイッチ ///

        /// 観葉植物 ///

        GraphicUtil.drawTexture(gl, 80, 420, 160, 360,
                mainTexture, 0.81640625f, 0, 0.15625f, 0.3515625f, 1, 1, 1, 1);
        GraphicUtil.drawTexture_REF(gl, 560, 420, 160, 360,
                mainTexture, 0.81640625f, 0, 0.15625f, 0.3515625f, 1, 1, 1, 1);

        /// 観葉植物 ///

        /// シグナル ///

        GraphicUtil.drawTexture(gl, 320, 640, 240, 120,
                mainTexture, 0, 0.6464844f, 0.234375f, 0.1171875f, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl, 320, 198, 68, 88,
                mainTexture, 0.23535156f, 0.6464844f, 0.06640625f, 0.0859375f, 1, 1, 1, 1);

        /// UFO ///
        if (UFO_pos[1] > 530) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.00000f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        } else if (UFO_pos[1] > 440 && UFO_pos[1] <= 530) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.11816406f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        } else if (UFO_pos[1] > 350 && UFO_pos[1] <= 440) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.23632812f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        } else if (UFO_pos[1] > 260 && UFO_pos[1] <= 350) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.35449219f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        } else if (UFO_pos[1] > 170 && UFO_pos[1] <= 260) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.47265625f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        } else if (UFO_pos[1] > 80 && UFO_pos[1] <= 170) {
            GraphicUtil.drawTexture(gl, UFO_pos[0], UFO_pos[1], 120, 80,
                    mainTexture, 0.59082031f, 0.5283203f, 0.1171875f, 0.078125f, 1, 1, 1, 1);
        }

        ///黒い空間///

        if (stage_state == 1) {
            // Drawn after the stage sprites, so it covers them while stage_state is 1.
            GraphicUtil.drawTexture(gl, 320, 360, 540, 540,
                    mainTexture, 0.28808594f, 0, 0.52734375f, 0.52734375f, 1, 1, 1, 1);

            if (UFO_state == 0) {
                GraphicUtil.drawTexture(gl, 320, 240, 120, 120,
                        mainTexture, 0.70898438f, 0.5283203f, 0.1171875f, 0.1171875f, 1, 1, 1, 1);
            }

            /// 壁 ///

            GraphicUtil.drawTexture(gl, 320, 360, 640, 720,
                    itembgTexture, 0, 0.23828125f, 0.625f, 0.703125f, 1, 1, 1, 1);

            /// 壁 ///

            /// アイテムパネル ///
            GraphicUtil.drawTexture(gl, 320, 670, 200, 100,
                    itembgTexture, 0.62890625f, 0.23828125f, 0.1953125f, 0.09765625f, 1, 1, 1, 1);
            /// アイテムパネル ///
        }

        // Particles are drawn with additive blending (SRC_ALPHA, ONE) so they brighten what is
        // under them; the premultiplied mode is restored afterwards.
        mParticleSystem.update();
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        mParticleSystem.draw(gl, mParticleTexture);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        ///黒い空間///

        ///下側 ///
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GraphicUtil.drawTexture(gl, 320, 840, 640, 240,
                itembgTexture, 0, 0, 0.625f, 0.234375f, 1, 1, 1, 1);

        // One call per item id; the count and the current selection are passed so the helper can
        // draw each slot's state.
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(13, item13, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(14, item14, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(15, item15, selectitem, itemALLTexture, gl);


        GraphicUtil.drawTexture(gl, 320, 910, 340, 36,
                mCopyrightTexture, 0.00000f, 0, 0.6640625f, 0.5625f, 1, 1, 1, 1);

        ///下側 ///

        gl.glDisable(GL10.GL_BLEND);
    }

    public void onDrawFrame(GL10 gl) {

        // The viewport uses the centred 2:3 rectangle that onSurfaceChanged stored in Global.
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped, so y = 0 is the top edge and y = 960 the bottom, matching
        // the layout coordinates.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);

        // Both flags are only set after renderMain returns, so they signal that at least one frame
        // was completed.
        loaded = 1;
        Global.loading = 0;
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int mHeight = 0;
        int mWidth = 0;
        // Largest 2:3 viewport that fits the surface
        while (mWidth + 2 <= width && mHeight + 3 <= height) {
            mWidth += 2;
            mHeight += 3;
        }
        // For a 1080×1920 surface the width limits the loop first: 540 steps give 1080×1620, and
        // the offsets below become 0 and 150.
        Global.mWidth = mWidth;
        Global.mHeight = mHeight;

        // Offsets centre the viewport, leaving equal bars on both sides of the longer axis.
        Global.mOffsetX = (width - mWidth) / 2;
        Global.mOffsetY = (height - mHeight) / 2;
        Global.gl = gl;

        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage52.getResources();

        // Frees the previous textures before reloading, so repeated surface changes do not leak
        // them; after onSurfaceCreated the names are 0, which GL ignores.
        gl.glDeleteTextures(7, new int[]{mBgTexture, mainTexture, signalTexture, itembgTexture,
                itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);

        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg6);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage52);
        signalTexture = GraphicUtil.loadTexture(gl, r, R.drawable.signal);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

        mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);
        // A newly created surface has a new context in which the old texture names are no longer
        // valid, so they are reset to 0.
        mBgTexture = mainTexture = signalTexture = itembgTexture = itemALLTexture = mCopyrightTexture = mParticleTexture = 0;
    }

    /**
     * The squared acceleration keeps the magnitude while the branch picks the sign: positive ax
     * pushes dx down and positive ay pushes dy up. For example, ax = 5 adds 25 × -0.0008 = -0.02
     * per call, reaching the -1.5 cap after 75 calls.
     */
    public void obj_move(float ax, float ay) {

            /// 上下左右 ///

        if (ax > 0) {
            dx = dx + ax * ax * -0.0008;

            if (dx < -1.5) {
                dx = -1.5;
            }

        } else {
            dx = dx + ax * ax * 0.0008;

            if (dx > 1.5) {
                dx = 1.5;
            }
        }

        if (ay > 0) {
            dy += ay * ay * 0.0008;

            if (dy > 1.5) {
                dy = 1.5;
            }

        } else {
            dy += ay * ay * -0.0008;

            if (dy < -1.5) {
                dy = -1.5;
            }
        }

        // After the move, each edge clamp also zeroes that axis's velocity, so the UFO stops
        // against the wall instead of building speed into it.
        UFO_pos[0] += dx;
        UFO_pos[1] += dy;

        if (UFO_pos[0] < 0) {
            UFO_pos[0] = 0;
            dx = 0;
        }

        if (UFO_pos[0] > 640) {
            UFO_pos[0] = 640;
            dx = 0;
        }

        if (UFO_pos[1] < 90) {
            UFO_pos[1] = 90;
            dy = 0;
        }

        if (UFO_pos[1] > 620) {
            UFO_pos[1] = 620;
            dy = 0;
        }

            /// 上下左右 ///

            /// スイッチ ///


        if (UFO_pos[0] > (0 - 36) && UFO_pos[0] < (0 + 36) &&
                UFO_pos[1] > (428 - 36) && UFO_pos[1] < (428 + 36) && sw_state[0] == 0) {
            sw_state[0] = 1;
            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
        }

        if (UFO_pos[0] > (94 - 36) && UFO_pos[0] < (94 + 36) &&
                UFO_pos[1] > (90 - 36) && UFO_pos[1] < (90 + 36) && sw_state[1] == 0) {
            sw_state[1] = 1;
            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
        }

        if (UFO_pos[0] > (320 - 36) && UFO_pos[0] < (320 + 36) &&
                UFO_pos[1] > (90 - 36) && UFO_pos[1] < (90 + 36) && sw_state[2] == 0) {
            sw_state[2] = 1;
            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
        }

        if (UFO_pos[0] > (546 - 36) && UFO_pos[0] < (546 + 36) &&
                UFO_pos[1] > (90 - 36) && UFO_pos[1] < (90 + 36) && sw_state[3] == 0) {
            sw_state[3] = 1;
            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
        }

        if (UFO_pos[0] > (640 - 36) && UFO_pos[0] < (640 + 36) &&
                UFO_pos[1] > (427 - 36) && UFO_pos[1] < (427 + 36) && sw_state[4] == 0) {
            sw_state[4] = 1;
            Assets.sp.play(Assets.onoff, 1, 1, 0, 0, 1);
        }

            /// スイッチ ///

    }
}
