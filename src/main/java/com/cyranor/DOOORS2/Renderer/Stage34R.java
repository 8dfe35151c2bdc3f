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

public class Stage34R implements GLSurfaceView.Renderer {
    private Context Stage34;
    private FPSClass fps;

    private float textureX = 1024.0f;
    private float textureY = 1024.0f;

    /**
     * OpenGL texture names; they stay 0 until loadTextures runs from onSurfaceChanged, and each is
     * deleted and replaced on every surface change.
     */
    private int mainTexture, mainTexture2, mBgTexture, itemALLTexture, itembgTexture, mCopyrightTexture;

    public int loaded = 0;
    public int opendoor = 0;

    public int selectitem = 0;
    public int item4 = 1;
    public int item6 = 1;
    public int item9 = 1;
    public int item11 = 1;
    public int item12 = 1;

    public int[] sw_state = new int[2];
    public int[] sw_cnt = new int[2];

    public float[] sw_alpha = {0.0f, 0.0f};

    /**
     * Pixel offsets in mainTexture of the LED frames, indexed by sw_cnt, so each sw_cnt entry must
     * stay within 0..9 or the lookup throws; for example sw_cnt[1] = 5 selects the 120x120 cell at
     * (124, 324).
     */
    public float[] sw_pos_X = {516, 640, 768, 888, 0 ,124, 248, 372, 496,620};
    public float[] sw_pos_Y = {0, 0, 0, 0, 324, 324, 324, 324, 324,324};

    public float left_door_pos = -100.0f;
    public float right_door_pos = 740;
    private float panel_pos = 360;

    private float panel_rotate = 0.0f;

    private float panel_move_speed = 3;
    private int panel_state = 0; //0,落下中　1,停止

    /**
     * An entry of 0 draws its screw over the panel; once both entries are 1 the panel starts to
     * fall.
     */
    public int[] neji_state = new int[2];


    public Stage34R(Context context) {
        Stage34 = context;
        fps = new FPSClass(10);
    }

    public void renderMain(GL10 gl){

        //選択アイテム取得
        selectitem = XMLManager.read_xml("item","selectitem",Stage34);

        //所持アイテム取得
        item4 = XMLManager.read_xml("item","item4",Stage34);
        item6 = XMLManager.read_xml("item","item6",Stage34);
        item9 = XMLManager.read_xml("item","item9",Stage34);
        item11 = XMLManager.read_xml("item","item11",Stage34);
        item12 = XMLManager.read_xml("item","item12",Stage34);

        //α値修正
        for(int i=0;i<2;i++){
            // A lit highlight drops by 0.05 per frame, so 1.0 fades out in 20 frames whatever the
            // frame rate, and the clamp keeps it from going negative.
            if(sw_alpha[i] > 0.0f){
                sw_alpha[i] -= 0.05;
                if(sw_alpha[i] < 0 ) sw_alpha[i] = 0;
            }
        }

        fps.calcFPS();

        if(neji_state[0] == 1 && neji_state[1] == 1 && panel_state == 0){
            // Scaling by 60 / FPS keeps the on-screen fall speed steady: at 30 FPS each frame
            // moves twice as far as at 60. The speed itself grows by 0.3 per frame, so at 60 FPS
            // the steps are 3, 3.3, 3.6 and so on.
            panel_pos += panel_move_speed * (60 / fps.getFPS());
            panel_move_speed += 0.3;

            panel_rotate += 1.0f * (60 / fps.getFPS());

            // 960 is the bottom of the 640x960 projection; clamping there and setting panel_state
            // to 1 stops both the fall and the rotation for good.
            if(panel_pos > 960){
                panel_pos = 960;
                panel_state = 1;
            }
        }

        gl.glEnable(GL10.GL_BLEND);
        // Source factor ONE with ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending for the stage
        // art; the later glBlendFunc call switches to ordinary alpha blending before the item bar.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);


        //背景
        GraphicUtil.drawTexture(gl,320,360,160,420,mBgTexture,644/1024.0f,0,100/640.0f,420/1024.0f,1,1,1,1);

        // This piece is painted before the full background, so it only shows through transparent
        // parts of it; when opendoor is 1 it is skipped and the open-door piece is drawn after the
        // switches instead.
        if(opendoor == 0) GraphicUtil.drawTexture(gl,320,427,140,280,mainTexture,0/textureX,0/textureY,140/textureX,280/textureY,1,1,1,1);

        //背景
        GraphicUtil.drawTexture(gl,320,360,640,720,mBgTexture,0,0,400/640.0f,720/1024.0f,1,1,1,1);

        //スイッチ
        GraphicUtil.drawTexture(gl,120,368,140,140,mainTexture,228/textureX,0/textureY,140/textureX,140/textureY,1,1,1,1);
        // The overlay covers the same 140x140 spot as the base switch, so sw_alpha sets how
        // strongly the lit version shows.
        GraphicUtil.drawTexture_alpha(gl, 120, 368, 140, 140, mainTexture, 372/textureX, 0/textureY, 140/textureX, 140/textureY,sw_alpha[0]);
        GraphicUtil.drawTexture(gl,520,368,140,140,mainTexture,228/textureX,0/textureY,140/textureX,140/textureY,1,1,1,1);
        GraphicUtil.drawTexture_alpha(gl, 520, 368, 140, 140, mainTexture, 372/textureX, 0/textureY, 140/textureX, 140/textureY,sw_alpha[1]);

        //スイッチLED
        GraphicUtil.drawTexture(gl,120,368,120,120,mainTexture,sw_pos_X[sw_cnt[0]]/textureX,sw_pos_Y[sw_cnt[0]]/textureY,120/textureX,120/textureY,1,1,1,1);
        GraphicUtil.drawTexture(gl,520,368,120,120,mainTexture,sw_pos_X[sw_cnt[1]]/textureX,sw_pos_Y[sw_cnt[1]]/textureY,120/textureX,120/textureY,1,1,1,1);

        if(opendoor == 1) GraphicUtil.drawTexture(gl,228,437,80,320,mainTexture,144/textureX,0/textureY,80/textureX,320/textureY,1,1,1,1);
        GraphicUtil.drawTexture(gl, left_door_pos, 360, 320, 720, mainTexture2, 0 / textureX, 0 / textureY, 320 / textureX, 720 / textureY, 1, 1, 1, 1);

        GraphicUtil.drawTexture(gl, right_door_pos, 360, 320, 720, mainTexture2, 324 / textureX, 0 / textureY, 320 / textureX, 720 / textureY, 1, 1, 1, 1);

        // The strip, the panel and both screws are placed relative to right_door_pos, so they move
        // with the right door.
        GraphicUtil.drawTexture(gl, 30 + right_door_pos, 360, 20, 260, mainTexture, 988 / textureX, 324 / textureY, 20 / textureX, 260 / textureY, 1, 1, 1, 1);


        // Push and pop keep the translate and rotate local to the panel; the quad is drawn at the
        // origin, so it spins about its own center, and adding panel_rotate to x makes it drift
        // right as it turns.
        gl.glPushMatrix();
        gl.glTranslatef(right_door_pos + 30 + panel_rotate, panel_pos, 0);
        gl.glRotatef(panel_rotate,0,0,1);
        GraphicUtil.drawTexture(gl, 0, 0, 240, 300, mainTexture, 744 / textureX, 324 / textureY, 240 / textureX, 300 / textureY, 1, 1, 1, 1);
        gl.glPopMatrix();

        // Drawn after the panel so the screws sit on top of it.
        if(neji_state[0] == 0) GraphicUtil.drawTexture(gl, 30 + right_door_pos, 237, 100, 100, mainTexture, 0 / textureX, 628 / textureY, 100 / textureX, 100 / textureY, 1, 1, 1, 1);
        if(neji_state[1] == 0) GraphicUtil.drawTexture(gl,30 + right_door_pos,482,100,100,mainTexture,0/textureX,628/textureY,100/textureX,100/textureY,1,1,1,1);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //itembg
        GraphicUtil.drawTexture(gl,320,840,640,240,itembgTexture,0,0,400/640.0f,150/640.0f,1,1,1,1);

        //item
        GraphicUtil.item_display(6,item6,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(11,item11,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(9,item9,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(4,item4,selectitem,itemALLTexture,gl);
        GraphicUtil.item_display(12,item12,selectitem,itemALLTexture,gl);

        //copyright
        GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture, 0, 0, 425 / 640.0f, 360 / 640.0f, 1, 1, 1, 1);

        gl.glDisable(GL10.GL_BLEND);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glViewport(Global.mOffsetX ,Global.mOffsetY, Global.mWidth, Global.mHeight);

        // The projection maps 0..640 by 0..960 with the top at 0, so y grows downward and
        // renderMain works in this fixed space on any device resolution.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        //平行投影
        gl.glOrthof(0f, 640f, 960, 0, 0.5f, -0.5f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        renderMain(gl);

        // Set only after a full frame has been drawn, so loaded = 1 means the textures are in
        // place and the scene has been shown once.
        loaded = 1;
        Global.loading = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 gl,int width,int height){

        //縦横の比率を調整
        int tmpWidth = 0;
        int tmpHeight = 0;
        // Finds the largest 2:3 area that fits, in steps of 2x3. For 1080x1920 it gives 1080x1620
        // with offsets (0, 150).
        while (tmpWidth + 2 <= width && tmpHeight + 3 <= height) {
            tmpWidth += 2;
            tmpHeight += 3;
        }

        //結果を変数に格納
        Global.mWidth = tmpWidth;
        Global.mHeight = tmpHeight;
        // Halving the leftover centers the 2:3 area; an odd leftover loses one pixel to integer
        // division.
        Global.mOffsetX = (width - tmpWidth) / 2;
        Global.mOffsetY = (height - tmpHeight) / 2;

        Global.gl = gl;

        // Textures are reloaded here rather than in onSurfaceCreated, so every size change deletes
        // and recreates them.
        loadTextures(gl);
    }

    private void loadTextures(GL10 gl){
        Resources res = Stage34.getResources();

        //テクスチャのロード
        gl.glDeleteTextures(6, new int[]{mBgTexture, mainTexture, mainTexture2, itembgTexture, itemALLTexture, mCopyrightTexture}, 0);
        mBgTexture = GraphicUtil.loadTexture(gl,res, R.drawable.stagebg4);
        mainTexture = GraphicUtil.loadTexture(gl,res,R.drawable.stage34_1);
        mainTexture2 = GraphicUtil.loadTexture(gl,res,R.drawable.stage34_2);

        itembgTexture = GraphicUtil.loadTexture(gl,res,R.drawable.itembg);
        itemALLTexture= GraphicUtil.loadTexture(gl,res,R.drawable.item1);

        mCopyrightTexture = GraphicUtil.loadTexture(gl,res, R.drawable.copyright);
    }

    /**
     * Only sets flat shading; the viewport and textures come from onSurfaceChanged, which
     * GLSurfaceView calls before the first onDrawFrame.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        //シェーディングモデルの設定
        gl.glShadeModel(GL10.GL_FLAT);


    }
}
