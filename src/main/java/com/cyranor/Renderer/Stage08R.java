package com.cyranor.Renderer;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.cyranor.DOOORS2.Assets;
import com.cyranor.DOOORS2.Global;
import com.cyranor.DOOORS2.R;
import com.cyranor.framework.GraphicUtil;
import com.cyranor.framework.XMLManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Stage08R implements GLSurfaceView.Renderer {
    private int mainTexture;
    private int mainTexture2;
    private int mBgTexture;
    private int itemALLTexture;
    private int mCopyrightTexture;
    private int itembgTexture;
    /**
     * Pixel sizes of the two texture atlases, used to turn pixel rectangles into 0..1 texture
     * coordinates, e.g. 392f / 1024f = 0.3828125.
     */
    private float textureX = 1024f;
    private float textureY = 512f;
    private float textureX2 = 1024f;
    private float textureY2 = 1024f;

    public int loaded = 0;

    public int opendoor = 0;
    public int selectitem = 0;
    public int item4 = 1;
    public int item5 = 0;
    public int stage_state = 0;
    /**
     * Index of the lit lamp, kept in 0..13 so it can index switch_pos_X.
     */
    public int number_count = 4;
    /**
     * Milliseconds since the last lamp step, measured from number_count_prev_time.
     */
    public long number_count_time;
    public long number_count_prev_time;
    public int box_open_state = 0;
    public int obake_state = 0;
    private float obake_alpha = 1f;
    private float obake_pos = 320f;
    /**
     * X centres of the 14 lamps, 48 px apart to match their 48 px width.
     */
    private float[] switch_pos_X = {8f, 56f, 104f, 152f, 200f, 248f, 296f, 344f, 392f, 440f, 488f, 536f, 584f, 632f};
    private Context Stage08;


    public Stage08R(Context context) { //初始化
        Stage08 = context;
    }

    public void renderMain(GL10 gl) { //描画する
        // Read on every frame, so item changes written elsewhere appear on the next frame.
        selectitem = XMLManager.read_xml("item","selectitem", Stage08);
        item4 = XMLManager.read_xml("item","item4", Stage08);
        item5 = XMLManager.read_xml("item","item5", Stage08);

        if(opendoor == 0){
            // The check runs before the update, so a step fires on the first frame after the
            // elapsed time reaches 480 ms.
            if(number_count_time < 480f){
                number_count_time = System.currentTimeMillis() - number_count_prev_time;
            }else{
                number_count_prev_time =  System.currentTimeMillis();
                number_count_time = 0;

                Assets.sp.play(Assets.pi_pi,1,1,0,0,1);
                // Moves from 13 back to 0, so the lit lamp cycles through all 14 positions.
                if(number_count < 13){ number_count++;}else{ number_count = 0;}
            }
        }
        obake();

        //背景
        gl.glEnable(GL10.GL_BLEND);
        // GL_ONE source blending for the background, door and frame.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GraphicUtil.drawTexture(gl, 320f, 360f, 160f, 420f, mBgTexture, 0.62890625f, 0f, 0.15625f, 0.41015625f, 1, 1, 1, 1);

        //お化け
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Drawn under source-alpha blending, so obake_alpha fades it. It is drawn before the door
        // and the frame, so both cover it.
        GraphicUtil.drawTexture(gl, obake_pos, 420f, 140f, 140f, mainTexture, 392f / textureX, 0f / textureY, 140f / textureX, 140f / textureY, 1, 1, 1, obake_alpha);

        //扉
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        if(opendoor == 0) {
            // The closed door is drawn only while opendoor is 0. States 1 and 2 draw the narrow
            // strip further down instead.
            GraphicUtil.drawTexture(gl, 320f, 427f, 140f, 280f, mainTexture, 0f / textureX, 0f / textureY, 140f / textureX, 280f / textureY, 1, 1, 1, 1);
        }
        //白縁
        GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, mBgTexture, 0f,0f,0.625f,0.703125f,1, 1, 1, 1);

        //スイッチ
        GraphicUtil.drawTexture(gl, 560f, 525f,160f, 140f, mainTexture, 228f / textureX, 0f / textureY, 160f / textureX, 140f / textureY, 1, 1, 1, 1);
        GraphicUtil.drawTexture(gl,104f, 246f, 60f, 60f, mainTexture, 536f / textureX, 0f / textureY, 60f / textureX, 60f / textureY, 1, 1, 1, 1);

        //ナンバー
        for (int i = 0; i < 14; i++) {
            // All 14 lamps are drawn unlit first. The lit one is then drawn over them at
            // number_count.
            GraphicUtil.drawTexture(gl,switch_pos_X[i], 195f, 48f, 48f, mainTexture, 600f / textureX, 0f / textureY, 48f / textureX, 48f / textureY, 1, 1, 1, 1);
        }
        GraphicUtil.drawTexture(gl, switch_pos_X[number_count], 195f, 48f, 48f, mainTexture, 652f / textureX, 0f / textureY, 48f / textureX, 48f / textureY, 1, 1, 1, 1);

        // Both opendoor 1 and 2 draw the opening-door strip.
        if(opendoor == 1 || opendoor == 2) { //扉開閉中描画
            GraphicUtil.drawTexture(gl, 228f, 437f, 80f, 320f, mainTexture, 144f / textureX, 0f / textureY, 80f / textureX, 320f / textureY, 1, 1, 1, 1);
        }

        //箱崩れ
        if(stage_state == 1){
            // The box overlay uses the 1024x1024 atlas, so its coordinates divide by textureX2 and
            // textureY2.
            GraphicUtil.drawTexture(gl, 320f, 360f, 540f, 540f, mainTexture2, 0f / textureX2, 0f / textureY2, 540f / textureX2, 540f / textureY2, 1, 1, 1, 1);
            // The key is shown inside the box only while item5 is still 0.
            if(item5 == 0){ //鍵
                GraphicUtil.drawTexture(gl, 320f, 350f, 180f, 120f, mainTexture2, 364f / textureX2, 544f / textureY2, 180f / textureX2, 120f / textureY2, 1, 1, 1, 1);
            }

            if(box_open_state == 0){
                GraphicUtil.drawTexture(gl, 320f, 320f, 440f, 260f, mainTexture2, 544f / textureX2, 0f / textureY2, 440f / textureX2, 260f / textureY2, 1, 1, 1, 1); //箱
            } else {
                GraphicUtil.drawTexture(gl, 390f, 200f, 360f, 220f, mainTexture2, 0f / textureX2, 544f / textureY2, 360f / textureX2, 220f / textureY2, 1, 1, 1, 1); //開いた箱
            }
        }

        //白縁 アイテム取得時
        if(stage_state != 0) {
            // Any stage_state other than 0 adds the item frame and the close button.
            GraphicUtil.drawTexture(gl, 320f, 360f, 640f, 720f, itembgTexture, 0f, 0.23828125f, 0.625f, 0.703125f, 1, 1, 1, 1);
            GraphicUtil.drawTexture(gl, 320f, 670f, 200f, 100f, itembgTexture, 0.62890625f, 0.23828125f, 0.1953125f, 0.09765625f, 1, 1, 1, 1); //閉じるボタン
        }
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The item bar sits at the bottom. With the flipped projection, y 840 is near the lower
        // edge of 960.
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
    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth, Global.mHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are passed as 960 and 0, so y grows downward across a fixed 640x960
        // space.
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
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int renderWidth = 0;
        int renderHeight = 0;

        // 2:3の比率で描画領域を決める
        while (renderWidth + 2 <= width && renderHeight + 3 <= height) {
            // Grows in 2:3 steps until either side is reached. For example, 1080x1920 stops at
            // 1080x1620 with 150 px bars. An odd width like 1081 ends at 1080, and the offset
            // 1/2 rounds to 0.
            renderWidth += 2;
            renderHeight += 3;
        }
        Global.mWidth = renderWidth;
        Global.mHeight = renderHeight;
        Global.mOffsetX = (width - renderWidth) / 2;
        Global.mOffsetY = (height - renderHeight) / 2;

        Global.gl = gl;

        loadTextures(gl);
    }

    private void loadTextures(GL10 gl) {
        Resources r = Stage08.getResources();

        // Old names are freed first, so a repeated surface change does not pile up textures. On
        // the first call every field is still 0, which GL ignores.
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg1);
        mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage08_1);
        mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage08_2);
        itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
        itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);
        mCopyrightTexture = GraphicUtil.loadTexture(gl, r, R.drawable.copyright);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Textures are not loaded here. onSurfaceChanged, which GLSurfaceView calls after
        // creation, does that.
        gl.glShadeModel(GL10.GL_FLAT);
    }

    public void obake(){
        if(obake_state == 1) {
            // At 0.03 per frame, alpha goes negative on the 34th frame, having moved the ghost
            // from x 320 to 354. It is then clamped to 0 and obake_state becomes 2, which stops
            // further updates.
            obake_alpha -= 0.03;
            obake_pos += 1;

            if (obake_alpha < 0f) { //アルファ値がマイナスなら0に
                obake_alpha = 0f;
                obake_state = 2;
            }
        }
    }
}
