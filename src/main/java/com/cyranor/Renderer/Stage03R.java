/*
 * Draws the third stage with the same 640x960 letterbox, texture reload and frame sequence as the
 * other stages. It adds a door whose x position comes from the public doorposition field and two
 * large door images, the second drawn through drawTexture_REF. Only selectitem is read from
 * XMLManager each frame, and all three inventory slots are shown with the constant 2.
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

public class Stage03R implements GLSurfaceView.Renderer{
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

    private Context stage03;

    /**
     * The door's x centre in the 640-wide space; 320 puts the 140 px door in the middle. The door
     * is drawn before the background, so the background covers it wherever the background is
     * opaque.
     */
    public float doorposition=320f;
    private static float[] item_pos_X={0.0f,76.0f,198.0f,320.0f,442.0f,564.0f};


    public Stage03R(Context stage){
        stage03=stage;
    }

    public void renderMain(GL10 gl) {

        selectitem=XMLManager.read_xml("item","selectitem",stage03);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);

        // MagicMirror Frame
        GraphicUtil.drawTexture(gl, 320, 360, 160, 420,
                mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1f, 1f, 1f, 1f);

        // Door
        GraphicUtil.drawTexture(gl, doorposition, 427, 140, 280,
                    mainTexture, (0.0f / textureX), 0f / textureY, (140.0f / textureX), 280.0f / textureY, 1f, 1f, 1f, 1f);


        // BackGround
        GraphicUtil.drawTexture(gl, 320, 360, 640, 720,
                mBgTexture, 0.0f, 0.0f, 0.625f, 0.703125f, 1f, 1f, 1f, 1f);

        //doors
        GraphicUtil.drawTexture(gl, 140, 380, 280, 460,
                    mainTexture, (144.0f / textureX), 0f / textureY, (280.0f / textureX), 460.0f / textureY, 1f, 1f, 1f, 1f);
        // Both large images use the same 280x460 region of the sheet (280/1024 = 0.2734375). The
        // left one sits at (140, 380), and this one sits at (500, 392) through drawTexture_REF.
        GraphicUtil.drawTexture_REF(gl, 500, 392, 280, 460,
                    mainTexture, (144.0f / textureX), 0f / textureY, (280.0f / textureX), 460.0f / textureY, 1f, 1f, 1f, 1f);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        //ITEM BACKGROUND
        GraphicUtil.drawTexture(gl,320,840,640,240,
                itembgTexture,0f,0f,0.625f,0.234375f,1f,1f,1f,1f);

        // All three slots receive the constant 2 instead of stored item values, so the inventory
        // here changes only with selectitem.
        GraphicUtil.item_display(1, 2, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(2, 2, selectitem, itemALLTexture, gl);
        GraphicUtil.item_display(3, 2, selectitem, itemALLTexture, gl);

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
        // Largest 2:3 area in 2x3 steps; for example, 720x1280 ends at x 720, y 1080, with offsets
        // (0, 100).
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
        Resources res=stage03.getResources();
        // Deleting before reloading keeps repeated size changes from piling up textures; names
        // still 0 on the first call are ignored by GL.
        gl.glDeleteTextures(5, new int[]{mBgTexture, mainTexture, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stagebg1);
        // The stage03 sheet supplies both the door and the large door images.
        mainTexture = GraphicUtil.loadTexture(gl, res, R.drawable.stage03);
        itembgTexture = GraphicUtil.loadTexture(gl, res, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, res, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, res, R.drawable.copyright);

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glShadeModel(GL10.GL_FLAT);

    }
}
