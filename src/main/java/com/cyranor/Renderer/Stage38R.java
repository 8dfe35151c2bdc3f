/*
 * Draws one puzzle room of the game every frame with the fixed-function OpenGL ES 1.x pipeline, in
 * a 640x960 logical space fitted into a 2:3 viewport. Public int fields hold the puzzle state:
 * which close-up is open, the two lock flags, handle counts, and the door and gear state.
 * renderMain reads these fields each frame and itself only changes dooor_pos, door_state,
 * lock_state and haguruma_rotate. Each frame it reloads the item flags through XMLManager, moves
 * the door, emits fire particles while the gear turns, and draws the room, any close-up and the
 * item bar. onSurfaceChanged must run before the first frame, because it sets the viewport globals
 * and loads every texture handle that renderMain uses.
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
import com.cyranor.framework.ParticleSystem_greenfire;
import com.cyranor.framework.XMLManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView.Renderer for this room; the GL thread calls onSurfaceCreated, then
 * onSurfaceChanged, then onDrawFrame repeatedly.
 */
public class Stage38R implements GLSurfaceView.Renderer {

	private Context Stage38;
	private FPSClass fps;

	// とりま、その階のstage画像枚数分だけ、用意する。
	private int mBgTexture;
	private int mainTexture;
	private int mainTexture2;
	private int Stage32_40_windowbg;

	private int itembgTexture;
	private int itemALLTexture;
	private int mCopyrightTexture;

	/**
	 * Pixel offsets in the atlases are divided by these to get 0..1 texture coordinates, e.g. the
	 * door region 140/1024 ≈ 0.137 wide.
	 */
	private float textureX = 1024;
	private float textureY = 1024;

	// 画像のロードが完了したらループ停止する為のフラグ
	public int loaded = 0;
	public int opendoor = 0;

	// 取得したアイテム、など
	public int selectitem = 0;
	/**
	 * Overwritten from XML at the start of every renderMain, so these initial 1s only hold until
	 * the first frame.
	 */
	public int item4 = 1;
	public int item6 = 1;
	public int item9 = 1;
	public int item11 = 1;
	public int item12 = 1;

	// 持ち達
	public int stage_state = 0;// 0→何も表示してない状態 1→左側 2→右側

	public int left_open_state = 0;// 左側open
	public int right_open_state = 0;// 右側open

	public int lock_state_left = 0;// 左側lock
	public int lock_state_right = 0;// 右側lock

	/**
	 * Each count turns the left handle sprite by 45 degrees.
	 */
	public int left_sw_cnt = 0;// 左側取っ手回転
	/**
	 * Seven right-side handles; each count turns its sprite by 60 degrees on top of a fixed base
	 * angle.
	 */
	public int[] right_sw_cnt = new int[7];// 右側取っ手回転

	/**
	 * 0 idle, 1 door moving down to 430, 2 moving back up to 332. Screen y grows downward because
	 * of the projection in onDrawFrame.
	 */
	public int door_state = 0;// door上下

	/**
	 * Centre y of the door sprite; rests at 332 and slides up to about 50 once both locks are
	 * released.
	 */
	public float dooor_pos = 332;

	/**
	 * Set to 1 once the opening door has reached y 50 or less.
	 */
	public int lock_state = 0;

	// ここからパーティクル
	private ParticleSystem_greenfire mParticleSystem;

	/**
	 * 0 keeps the gear turning and the fire emitting; 1 freezes both and draws the extra overlay
	 * sprites.
	 */
	public int haguruma_state = 0;// 歯車止まる

	public float haguruma_rotate = 0;// 歯車回転

	/**
	 * Centre x of the four fire emitters. One particle per emitter is added each frame.
	 */
	private float[] fire_value_X = { 170, 270, 370, 470 };

	Random rand = Global.rand;

	public Stage38R(Context context) {

		Stage38 = context;
		fps = new FPSClass(10);

		mParticleSystem = new ParticleSystem_greenfire(300, 40);

	}

	/**
	 * Draws back to front, so a later drawTexture covers an earlier one. Blend modes are switched
	 * between layers.
	 */
	public void renderMain(GL10 gl) {

		// Item state is read from XML every frame, so changes saved elsewhere show up on the next
		// frame.
		selectitem = XMLManager.read_xml("item", "selectitem", Stage38);

		item4 = XMLManager.read_xml("item", "item4", Stage38);
		item6 = XMLManager.read_xml("item", "item6", Stage38);
		item9 = XMLManager.read_xml("item", "item9", Stage38);
		item11 = XMLManager.read_xml("item", "item11", Stage38);
		item12 = XMLManager.read_xml("item", "item12", Stage38);

		fps.calcFPS();

		if (door_state == 1) {

			// Step scales with frame rate: 8 units per frame at 60 fps and 16 at 30 fps, so the
			// speed stays 480 units per second.
			dooor_pos += (60.f / fps.getFPS()) * 8;

			// Clamps at 430 and reverses, which gives a single down-and-back bounce.
			if (dooor_pos > 430) {
				dooor_pos = 430;
				door_state = 2;
			}

		} else if (door_state == 2) {

			dooor_pos -= (60.f / fps.getFPS()) * 8;

			if (dooor_pos < 332) {
				dooor_pos = 332;
				door_state = 0;
			}

		}

		// Slides the door open only when both locks are released, no close-up is shown and no
		// bounce is running.
		if (door_state == 0 && stage_state == 0 && lock_state_left == 1
				&& lock_state_right == 1) {

			// ガー
			if (dooor_pos == 332) {
				Assets.gaa.start();
			}

			if (dooor_pos > 50) {

				// 5 units per 60 fps frame, i.e. 300 per second. The last step can end a little
				// below 50 before the else branch sets lock_state.
				dooor_pos -= (60.f / fps.getFPS()) * 5;

			} else {

				if (lock_state == 0) {
					lock_state = 1;
				}

			}

		}

		gl.glEnable(GL10.GL_BLEND);
		// Source is added unscaled and the destination is scaled by 1 minus source alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// 背景表示
		GraphicUtil.drawTexture(gl, 320, 360, 160, 420, mBgTexture,
				644.f / 1024, 0, 160.f / 1024,
				420.f / 1024, 1, 1, 1, 1);

		// Door is drawn before the full-screen frame, so the frame covers it wherever the frame
		// texture is opaque.
		GraphicUtil.drawTexture(gl, 320, dooor_pos, 140, 320, mainTexture, 0
				/ textureX, 0 / textureY, 140 / textureX, 320 / textureY, 1, 1,
				1, 1);

		GraphicUtil
				.drawTexture(gl, 320, 360, 640, 720, mBgTexture, 0, 0,
						640.f / 1024, 720.f / 1024,
						1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 320, 368, 640, 20, mainTexture, (364 + 0.f)
				/ textureX, (324 + 0.f) / textureY, 640 / textureX,
				20 / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 120, 368, 120, 120, mainTexture, (144 + 0.f)
				/ textureX, (0 + 0.f) / textureY, 120 / textureX, 120 / textureY,
				1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 520, 368, 120, 120, mainTexture, (144 + 0.f)
				/ textureX, (0 + 0.f) / textureY, 120 / textureX, 120 / textureY,
				1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 120, 280, 100, 20, mainTexture, (864 + 0.f)
				/ textureX, (408 + 0.f) / textureY, 100.f / textureX,
				20.f / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 520, 280, 100, 20, mainTexture, (864 + 0.f)
				/ textureX, (408 + 0.f) / textureY, 100.f / textureX,
				20.f / textureY, 1, 1, 1, 1);

		// The released-lock sprite is drawn over the plate at the same position and size.
		if (lock_state_left == 1) {
			GraphicUtil.drawTexture(gl, 120, 280, 100, 20, mainTexture,
					(0 + 0.f) / textureX, (692 + 0.f) / textureY, 100.f / textureX,
					20.f / textureY, 1, 1, 1, 1);
		}

		if (lock_state_right == 1) {
			GraphicUtil.drawTexture(gl, 520, 280, 100, 20, mainTexture,
					(0 + 0.f) / textureX, (692 + 0.f) / textureY, 100.f / textureX,
					20.f / textureY, 1, 1, 1, 1);
		}

		GraphicUtil.drawTexture(gl, 320, 680, 360, 80, mainTexture, (0 + 0.f)
				/ textureX, (324 + 0.f) / textureY, 360 / textureX,
				80 / textureY, 1, 1, 1, 1);

		GraphicUtil.drawTexture(gl, 320, 680, 500, 80, mainTexture, (268 + 0.f)
				/ textureX, (0 + 0.f) / textureY, 500 / textureX, 80 / textureY,
				1, 1, 1, 1);

		// パーティクル

		if (haguruma_state == 0) {

			// Jitter (nextFloat-0.5)*5 spans -2.5..2.5 units around each emitter. Size spans
			// 30..70 and accY spans -15..-16.
			for (int i = 0; i < 4; i++) {
				// 識別しやすいよう、個別にもっていたい
				float accX = 0;
				float accY = (-15 - rand.nextFloat() * 1.0f);
				float accZ = -1.2f;
				float positionX = fire_value_X[i]
						+ (rand.nextFloat() - 0.5f) * 5;
				float positionY = (660 + (rand.nextFloat() - 0.5f) * 5);
				float size = 30.0f + rand.nextFloat() * 40.0f;
				mParticleSystem.add(positionX, positionY, size, accX, accY,
						accZ);
			}

			// 3 degrees per frame, not scaled by fps. The wrap keeps the angle within 0..360; for
			// example 360 stays, then 363 becomes 3.
			haguruma_rotate += 3;

			if (haguruma_rotate > 360) {
				haguruma_rotate -= 360;
			}
		}

		mParticleSystem.update();

		// Additive blending for particles, so overlapping particles brighten each other.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		mParticleSystem.draw(gl, mParticleTexture);

		// Restores the blend mode used by the room sprites.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		GraphicUtil.drawTexture(gl, 60, 580, 120, 280, mainTexture, 0
				/ textureX, 408 / textureY, 120 / textureX, 280 / textureY, 1,
				1, 1, 1);

		if (haguruma_state == 1) {
			GraphicUtil.drawTexture(gl, 60, 660, 120, 120, mainTexture, 740
					/ textureX, 408 / textureY, 120 / textureX, 120 / textureY,
					1, 1, 1, 1);
		}

		// Push/pop keeps this translate and rotate from affecting later sprites. The two gear
		// layers pivot at slightly different centres, (63,597) and (60,600).
		gl.glPushMatrix();
		gl.glTranslatef(63, 597, 0);
		gl.glRotatef(haguruma_rotate, 0, 0, 1);
		GraphicUtil.drawTexture(gl, 0, 0, 200, 200, mainTexture, 208 / textureX,
				408 / textureY, 200 / textureX, 200 / textureY, 1, 1, 1, 1);
		gl.glPopMatrix();

		gl.glPushMatrix();
		gl.glTranslatef(60, 600, 0);
		gl.glRotatef(haguruma_rotate, 0, 0, 1);
		GraphicUtil.drawTexture(gl, 0, 0, 200, 200, mainTexture, 412 / textureX,
				408 / textureY, 200 / textureX, 200 / textureY, 1, 1, 1, 1);
		gl.glPopMatrix();

		GraphicUtil.drawTexture(gl, 40, 590, 80, 260, mainTexture, 124
				/ textureX, 408 / textureY, 80 / textureX, 260 / textureY, 1, 1,
				1, 1);

		if (haguruma_state == 1) {
			GraphicUtil.drawTexture(gl, 60, 660, 120, 120, mainTexture, 616
					/ textureX, 408 / textureY, 120 / textureX, 120 / textureY,
					1, 1, 1, 1);
		}

		// Draws the left pillar regions again at the right edge through drawTexture_REF.
		GraphicUtil.drawTexture_REF(gl, 600, 580, 120, 280, mainTexture, 0
				/ textureX, 408 / textureY, 120 / textureX, 280 / textureY, 1,
				1, 1, 1);

		GraphicUtil.drawTexture_REF(gl, 620, 590, 80, 260, mainTexture, 124
				/ textureX, 408 / textureY, 80 / textureX, 260 / textureY, 1,
				1, 1, 1);

		// Left close-up: a closed cover until left_open_state is 1, then the bottom strip and the
		// handle turned by left_sw_cnt*45.
		if (stage_state == 1) {

			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, Stage32_40_windowbg,
					0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
					1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, 320, 360, 540, 420, mainTexture2,
					0 / textureX, 0 / textureY, 540 / textureX, 420 / textureY,
					1, 1, 1, 1);

			if (left_open_state == 0) {
				GraphicUtil.drawTexture(gl, 320, 360, 420, 420, mainTexture2,
						544 / textureX, 0 / textureY, 420 / textureX,
						420 / textureY, 1, 1, 1, 1);
			}

			if (left_open_state == 1) {
				GraphicUtil.drawTexture(gl, 320, 570, 540, 120, mainTexture2,
						0 / textureX, 424 / textureY, 540 / textureX,
						120 / textureY, 1, 1, 1, 1);
			}

			if (left_open_state == 1) {
				gl.glPushMatrix();
				gl.glTranslatef(320, 360, 0);
				gl.glRotatef(left_sw_cnt * 45, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 300, 300, mainTexture2,
						544 / textureX, 424 / textureY, 300 / textureX,
						300 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();
			}

		}

		// Right close-up, built the same way as the left one but with seven handles.
		if (stage_state == 2) {

			GraphicUtil.drawTexture(gl, 320, 360, 540, 540, Stage32_40_windowbg,
					0 / textureX, 0 / textureY, 540 / textureX, 540 / textureY,
					1, 1, 1, 1);

			GraphicUtil.drawTexture(gl, 320, 360, 540, 420, mainTexture2,
					0 / textureX, 0 / textureY, 540 / textureX, 420 / textureY,
					1, 1, 1, 1);

			if (right_open_state == 0) {
				GraphicUtil.drawTexture(gl, 320, 360, 420, 420, mainTexture2,
						544 / textureX, 0 / textureY, 420 / textureX,
						420 / textureY, 1, 1, 1, 1);
			}

			if (right_open_state == 1) {
				GraphicUtil.drawTexture(gl, 320, 570, 540, 120, mainTexture2,
						0 / textureX, 424 / textureY, 540 / textureX,
						120 / textureY, 1, 1, 1, 1);
			}

			if (right_open_state == 1) {

				gl.glPushMatrix();
				gl.glTranslatef(266, 266, 0);
				// Base angles differ per handle, e.g. handle 0 at count 2 shows 2*60+60 = 180
				// degrees.
				gl.glRotatef(right_sw_cnt[0] * 60 + 60, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(848) / textureX, 424 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				// The six outer pivots sit about 108 units from the centre handle at (320,360);
				// for example (266,266) is 54 across and 94 down, sqrt(54²+94²) ≈ 108.
				gl.glTranslatef(212, 360, 0);
				gl.glRotatef(right_sw_cnt[1] * 60, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(848) / textureX, 424 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				gl.glTranslatef(428, 360, 0);
				gl.glRotatef(right_sw_cnt[2] * 60 + 180, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(848) / textureX, 424 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				gl.glTranslatef(374, 454, 0);
				gl.glRotatef(right_sw_cnt[3] * 60 - 120, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(848) / textureX, 424 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				gl.glTranslatef(266, 454, 0);
				gl.glRotatef(right_sw_cnt[4] * 60 + 120, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(0) / textureX, 728 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				gl.glTranslatef(374, 266, 0);
				gl.glRotatef(right_sw_cnt[5] * 60 - 60, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(0) / textureX, 728 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

				gl.glPushMatrix();
				gl.glTranslatef(320, 360, 0);
				gl.glRotatef(right_sw_cnt[6] * 60, 0, 0, 1);
				GraphicUtil.drawTexture(gl, 0, 0, 108, 108, mainTexture2,
						(112) / textureX, 728 / textureY, 108 / textureX,
						108 / textureY, 1, 1, 1, 1);
				gl.glPopMatrix();

			}

		}

		// Any open close-up adds these two itembg regions on top of it.
		if (stage_state != 0) {
			GraphicUtil
					.drawTexture(gl, 320, 360, 640, 720, itembgTexture, 0,
							244.f / 1024,
							640.f / 1024, 720.f / 1024, 1,
							1, 1, 1);

			GraphicUtil
					.drawTexture(gl, 320, 670, 200, 100, itembgTexture,
							644.f / 1024,
							244.f / 1024, 200.f / 1024, 100.f / 1024, 1,
							1, 1, 1);
		}

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// itembgを描画
		GraphicUtil
				.drawTexture(gl, 320, 840, 640, 240, itembgTexture,
						0, 0,
						640.f / 1024, 240.f / 1024,
						1, 1, 1, 1);

		// Slot numbers are passed in this call order, so later calls draw over earlier ones.
		GraphicUtil.item_display(6, item6, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(11, item11, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(9, item9, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(4, item4, selectitem, itemALLTexture, gl);
		GraphicUtil.item_display(12, item12, selectitem, itemALLTexture, gl);

		GraphicUtil.drawTexture(gl, 320, 910, 340, 36, mCopyrightTexture,
				0, 0, 680.f / 1024, 576.f / 1024, 1, 1, 1, 1);

		gl.glDisable(GL10.GL_BLEND);

	}

	@Override
	public void onDrawFrame(GL10 gl) {

		// Uses the letterbox size and offsets computed in onSurfaceChanged.
		gl.glViewport(Global.mOffsetX, Global.mOffsetY, Global.mWidth,
				Global.mHeight);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps x 0..640 left to right and y 0..960 top to bottom, so larger y is lower on screen.
		gl.glOrthof(0.0f, 640.0f, 960.0f, 0.0f, 0.50f, -0.50f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		renderMain(gl);

		// Both flags are cleared after each drawn frame, not only the first.
		loaded = 1;// \ロ\ーディング終了
		Global.loading = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Grows in 2:3 steps while both still fit; e.g. 1080x1920 ends at 1080x1620 with offsets 0
		// and 150.
		int w = 0, h = 0;
		// 2:3 の比率のまま、画面からはみ出すまで広げる
		for (; w + 2 <= width && h + 3 <= height; w += 2, h += 3) {
		}
		Global.mWidth = w;
		Global.mHeight = h;
		Global.mOffsetX = (width - w) / 2;
		Global.mOffsetY = (height - h) / 2;

		// Shares the GL handle through Global for other code.
		Global.gl = gl;

		// Textures are reloaded on every surface change, after the old handles are deleted.
		loadTextures(gl);

	}

	private void loadTextures(GL10 gl) {
		Resources r = Stage38.getResources();
		// All eight handles are zero on the first call, and glDeleteTextures ignores zero names.
		gl.glDeleteTextures(8, new int[]{mBgTexture, mainTexture, mainTexture2, Stage32_40_windowbg, itembgTexture, itemALLTexture, mCopyrightTexture, mParticleTexture}, 0);
		mBgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stagebg4);
		mainTexture = GraphicUtil.loadTexture(gl, r, R.drawable.stage38_1);

		mainTexture2 = GraphicUtil.loadTexture(gl, r, R.drawable.stage38_2);
		Stage32_40_windowbg = GraphicUtil.loadTexture(gl, r,
				R.drawable.stage31_40_windowbg);

		itembgTexture = GraphicUtil.loadTexture(gl, r, R.drawable.itembg);
		itemALLTexture = GraphicUtil.loadTexture(gl, r, R.drawable.item1);

		mCopyrightTexture = GraphicUtil
				.loadTexture(gl, r, R.drawable.copyright);
		mParticleTexture = GraphicUtil.loadTexture(gl, r, R.drawable.particle);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Flat shading; the sprites are drawn with uniform colour 1,1,1,1.
		gl.glShadeModel(GL10.GL_FLAT);

	}

	/**
	 * Particle texture handle, loaded in loadTextures and drawn by the particle system.
	 */
	private int mParticleTexture;

}
