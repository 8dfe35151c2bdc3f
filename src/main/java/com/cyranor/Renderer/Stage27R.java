/*
 * Draws one puzzle scene with OpenGL ES 1.x as a GLSurfaceView renderer: a room with a door, five
 * braziers, a three-step lock indicator, flame particles, optional close-up panels and the item
 * bar. Each frame, renderMain rereads item flags through XMLManager, advances the lock if the lit
 * braziers match the next pattern, then draws back to front. The public fields opendoor,
 * fire_state, stage_state and obj_pos_left/right are read on every frame, so a change to them
 * appears on the next frame. GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, which
 * sets the viewport and loads textures, before onDrawFrame.
 */
package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.ParticleSystem;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage27R implements GLSurfaceView.Renderer{
    /**
     * Context used both for the XML item reads and for the resources that textures load from.
     */
    private Context Stage27;
    private int mainTexture, mBgTexture, itembgTexture, itemALLTexture, mCopyrightTexture;
    private int mainTexture2;
    /**
     * Atlas sizes in pixels, used to turn pixel rectangles into texture coordinates; the
     * mainTexture2 regions divide by textureX for width and textureY2 for height.
     */
    private float textureX = 1024f, textureY = 512f, textureY2 = 1024f;
    private int mParticleTexture;
    private boolean mTexturesLoaded = false;
    private ParticleSystem mParticleSystem;
    public int loaded = 0, opendoor = 0, selectitem =0, item4 = 1, item6=1, item9=1, item10=1, item11=0, stage_state=0;
    /**
     * One flag per brazier, where 1 means lit; index i matches row i of fire_value.
     */
    public int[] fire_state = {0,0,0,0,0};
    public int fire_lock = 0;
    /**
     * Vertical centres of the sliding pieces in the stage_state 1 and 2 panels.
     */
    public float obj_pos_left = 306, obj_pos_right = 360;
    /**
     * Each row is x, y and a flame scale. For row 0, with scale 10, a particle gets a size from 10
     * to 40 and a vertical speed from -2 to 0.
     */
    private float[][] fire_value = {{320,592,10},{84,556,7},{206,510,4},{433,510,4},{556,556,7}};
    Random rand = Global.rand;
    public Stage27R(Context context){
        Stage27 = context;
        mParticleSystem = new ParticleSystem(300,20);
    }

    public void renderMain(GL10 gl){
        // These values are reread on every frame, so the item bar follows the stored state without
        // any separate refresh call.
        selectitem = XMLManager.read_xml("item","selectitem",Stage27);
        item4 = XMLManager.read_xml("item","item4",Stage27);
        item6 = XMLManager.read_xml("item","item6",Stage27);
        item9 = XMLManager.read_xml("item","item9",Stage27);
        item10 = XMLManager.read_xml("item","item10",Stage27);
        item11 = XMLManager.read_xml("item","item11",Stage27);
        // The lock advances one step each time the fires match the next pattern in the sequence
        if(fire_lock == 0) {
            // A pattern that does not match leaves the lock at its current step rather than
            // resetting it. Step 3 is final, and the sound plays once per step because the step
            // changes at once.
            if (fire_state[0] == 1 && fire_state[1] == 1 && fire_state[2] == 1 && fire_state[3] == 0 && fire_state[4] == 1) {
                fire_lock = 1;
                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
            }
        }else if(fire_lock == 1){
            if (fire_state[0] == 0 && fire_state[1] == 1 && fire_state[2] == 0 && fire_state[3] == 0 && fire_state[4] == 0) {
                fire_lock = 2;
                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
            }
        }else if(fire_lock == 2){
            if (fire_state[0] == 1 && fire_state[1] == 1 && fire_state[2] == 1 && fire_state[3] == 1 && fire_state[4] == 1) {
                fire_lock = 3;
                Assets.sp.play(Assets.kacya, 1, 1, 0, 0, 1);
            }
        }
        gl.glEnable(GL10.GL_BLEND);
        // These blend factors treat source colours as already multiplied by alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The closed door is drawn after this back area but before the full-screen frame at 68, so
        // the frame covers its edges; the open door is drawn after the frame and sits on top of
        // it.
        GraphicUtil.drawTexture(gl, 320f, 360f, 160f, 420f, mBgTexture, 0.62890625f, 0, 0.15625f, 0.41015625f,1.0f, 1, 1,1);
        if(opendoor == 0)GraphicUtil.drawTexture(gl, 320f, 427f, 140f, 280f, mainTexture, 0f/textureX, 0f/textureY, 140f/textureX, 280f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, mBgTexture, 0, 0, 0.625f, 0.703125f,1.0f, 1, 1,1);
        if(opendoor == 1)GraphicUtil.drawTexture(gl, 228f, 437f, 80f, 320f, mainTexture, 144f/textureX, 0f/textureY, 80f/textureX, 320f/textureY,1.0f, 1,1,1);

        GraphicUtil.drawTexture(gl, 120f, 364f, 140f, 100f, mainTexture, 228f/textureX, 0f/textureY, 140f/textureX, 100f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 520f, 364f, 140f, 100f, mainTexture, 372f/textureX, 0f/textureY, 140f/textureX, 100f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 320f, 650f, 500f, 140f, mainTexture, 516f/textureX, 0f/textureY, 500f/textureX, 140f/textureY,1.0f, 1,1,1);

        GraphicUtil.drawTexture(gl, 320f, 650f, 120f, 140f, mainTexture, 0f/textureX, 324f/textureY, 120f/textureX, 140f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 84f, 610f, 100f, 140f, mainTexture, 124f/textureX, 324f/textureY, 100f/textureX, 140f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 200f, 550f, 100f, 120f, mainTexture, 228f/textureX, 324f/textureY, 100f/textureX, 120f/textureY,1.0f, 1,1,1);
        // Same atlas region as the brazier at 200, drawn with drawTexture_REF at the mirrored x
        // position.
        GraphicUtil.drawTexture_REF(gl, 440f, 550f, 100f, 120f, mainTexture, 228f/textureX, 324f/textureY, 100f/textureX, 120f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 556f, 610f, 100f, 140f, mainTexture, 124f/textureX, 324f/textureY, 100f/textureX, 140f/textureY,1.0f, 1,1,1);

        // Three empty lock slots; the lit bars below fill them from the bottom (260) upward, with
        // fire_lock 1 lighting one bar and 3 lighting all three.
        GraphicUtil.drawTexture(gl, 320f, 220f, 100f, 20f, mainTexture, 332f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 320f, 240f, 100f, 20f, mainTexture, 332f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);
        GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 332f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);

        if(fire_lock > 2)GraphicUtil.drawTexture(gl, 320f, 220f, 100f, 20f, mainTexture, 436f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);
        if(fire_lock > 1)GraphicUtil.drawTexture(gl, 320f, 240f, 100f, 20f, mainTexture, 436f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);
        if(fire_lock > 0)GraphicUtil.drawTexture(gl, 320f, 260f, 100f, 20f, mainTexture, 436f/textureX, 324f/textureY, 100f/textureX, 20f/textureY,1.0f, 1,1,1);


        // Emits one new particle per lit brazier on each frame, jittered by up to 2.5 units around
        // its fire_value position.
        for(int i =0; i<5; i++){
            if(fire_state[i] == 1) {
                float moveY = -rand.nextFloat()*0.2f*fire_value[i][2];
                float x = fire_value[i][0] + (rand.nextFloat() - 0.5f) * 5;
                float y = fire_value[i][1] + (rand.nextFloat() - 0.5f) * 5;
                float size = rand.nextFloat()*3*fire_value[i][2] + 10f;

                mParticleSystem.add(x, y, size, 0,moveY);
            }
        }

        // Updating before drawing means particles added this frame are already advanced when they
        // are drawn.
        mParticleSystem.update();

        // Additive blending makes overlapping flame particles brighten; the premultiplied mode is
        // restored right after for the panels.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        mParticleSystem.draw(gl,mParticleTexture);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Close-up panels: state 1 and state 2 share a backing strip and an outer frame, which is
        // drawn last so it covers the edges of the sliding piece.
        if(stage_state == 1){
            GraphicUtil.drawTexture(gl, 320f, 360f, 360f, 160f, mainTexture2, 544f/textureX, 0f/textureY2, 360f/textureX, 160f/textureY2,1.0f, 1,1,1);
            GraphicUtil.drawTexture(gl, 320f, obj_pos_left, 340f, 300f, mainTexture2, 0f/textureX, 544f/textureY2, 340f/textureX, 300f/textureY2,1.0f, 1,1,1);
            GraphicUtil.drawTexture(gl, 320f, 360f, 540f, 540f, mainTexture2, 0f/textureX, 0f/textureY2, 540f/textureX, 540f/textureY2,1.0f, 1,1,1);
        }
        if(stage_state == 2){
            GraphicUtil.drawTexture(gl, 320f, 360f, 360f, 160f, mainTexture2, 544f/textureX, 0f/textureY2, 360f/textureX, 160f/textureY2,1.0f, 1,1,1);
            // The item piece is drawn only while item11 is 0.
            if(item11 == 0) GraphicUtil.drawTexture(gl, 320f, 404f, 120f, 100f, mainTexture2, 688f/textureX, 544f/textureY2, 120f/textureX, 100f/textureY2,1.0f, 1,1,1);
            GraphicUtil.drawTexture(gl, 320f, obj_pos_right, 340f, 200f, mainTexture2, 344f/textureX, 544f/textureY2, 340f/textureX, 200f/textureY2,1.0f, 1,1,1);
            GraphicUtil.drawTexture(gl, 320f, 360f, 540f, 540f, mainTexture2, 0f/textureX, 0f/textureY2, 540f/textureX, 540f/textureY2,1.0f, 1,1,1);
        }

        // The dim overlay and the strip at y 670 appear whenever any panel is open.
        if(stage_state!=0)GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, itembgTexture, 0f, 0.23828125f, 0.625f, 0.703125f,1.0f, 1, 1,1);
        if(stage_state!=0)GraphicUtil.drawTexture(gl, 320f,670,200,100, itembgTexture, 0.62890625f, 0.23828125f, 0.1953125f, 0.09765625f,1.0f, 1,1,1);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

        GraphicUtil.drawTexture(gl, 320f, 840f, 640f, 240f, itembgTexture, 0f, 0f, 0.625f, 0.234375f,1.0f, 1, 1,1);

        // Slot layout is left to item_display, which receives each item's index, its stored flag
        // and the current selection.
        GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(10, item10, selectitem, itemALLTexture, gl);

        GraphicUtil.drawTexture(gl, 320.0f, 910f, 340f, 36f, mCopyrightTexture,  0, 0, 0.6640625f, 0.5625f,1.0f, 1,1,1);

        gl.glDisable(GL10.GL_BLEND);


    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Viewport values come from onSurfaceChanged, so the 640x960 scene keeps a 2:3 shape
        // inside a centred letterbox.
        gl.glViewport(Global.mOffsetX,Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped so y grows downward from the top-left corner, which matches
        // the pixel coordinates used by the draw calls.
        gl.glOrthof(0, 640, 960, 0, 0.5f, -0.5f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);
        // Set after the first full draw, together with the global loading flag being cleared.
        loaded = 1;
        Global.loading = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Grow the viewport in 2:3 steps until it reaches the surface size, then center it
        int mWidth = 0, mHeight = 0;
        // Example: on a 1080x1920 surface, width allows 540 steps and height allows 640, so the
        // loop stops at 1080x1620, giving offsets 0 and 150.
        while(mWidth + 2 <= width && mHeight + 3 <= height){
            mWidth+=2;
            mHeight+=3;
        }
        Global.mWidth = mWidth;
        Global.mHeight = mHeight;
        Global.mOffsetX = (width - Global.mWidth) / 2;
        Global.mOffsetY = (height - Global.mHeight) /2;
        // Stores this GL handle globally.
        Global.gl = gl;
        // Textures are loaded once per GL context, after the viewport values are stored.
        if(!mTexturesLoaded){
            loadTextures(gl);
            mTexturesLoaded = true;
        }
    }

    /**
     * The handles stored here are what renderMain draws with, so they must be set before the first
     * onDrawFrame; GLSurfaceView calls onSurfaceChanged before drawing.
     */
    private void loadTextures(GL10 gl){
        Resources r = Stage27.getResources();

        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg3);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage27_1);
        mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage27_2);

        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);

        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);
        mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);
        // A new surface means a new EGL context, and the textures from the old one are gone, so
        // clearing the flag makes the next onSurfaceChanged load them again.
        mTexturesLoaded = false;
    }
}
