package com.cyranor.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

/**
 * Drawing for every screen, in the 640x960 space that each renderer's glOrthof sets up (y grows
 * downward). Texture coordinates are fractions of the texture, from its top-left corner.
 */
public class GraphicUtil {
	// 描画は GL スレッドだけなので、頂点とテクスチャ座標のバッファは使い回す
	private static final FloatBuffer vertices = makeFloatBuffer(8);
	private static final FloatBuffer coords = makeFloatBuffer(8);

	// アイテム欄の枠 (StageBase.selectitem と同じ並び) の x 座標の中心。y は 790
	private static final float[] item_pos_X = {0f, 76f, 198f, 320f, 442f, 564f, 76f, 320f, 198f, 320f, 564f, 198f, 564f, 320f, 198f, 76f, 76f, 76f, 320f};
	// アイテム画像 (item1, 2048x2048) の 1 マス
	private static final float ITEM_CELL = 200f / 2048f;

	private static FloatBuffer makeFloatBuffer(int size) {
		ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}

	/**
	 * Draws the quad centred on (x, y), width x height, from the texture's sub-rectangle (u, v,
	 * tex_width, tex_height); u0 and u1 are its left and right edges, so swapping them mirrors it.
	 */
	private static void drawQuad(GL10 gl, float x, float y, float width, float height, int texture,
			float u0, float v, float u1, float tex_height, float r, float g, float b, float a) {
		float left = x - width / 2;
		float right = x + width / 2;
		float top = y - height / 2;
		float bottom = y + height / 2;
		vertices.put(new float[] {left, top, right, top, left, bottom, right, bottom}).position(0);
		coords.put(new float[] {u0, v, u1, v, u0, v + tex_height, u1, v + tex_height}).position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glColor4f(r, g, b, a);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	public static final void drawTexture(GL10 gl, float x, float y, float width, float height, int texture,
			float u, float v, float tex_width, float tex_height, float r, float g, float b, float a) {
		drawQuad(gl, x, y, width, height, texture, u, v, u + tex_width, tex_height, r, g, b, a);
	}

	/** The same, mirrored left to right. */
	public static final void drawTexture_REF(GL10 gl, float x, float y, float width, float height, int texture,
			float u, float v, float tex_width, float tex_height, float r, float g, float b, float a) {
		drawQuad(gl, x, y, width, height, texture, u + tex_width, v, u, tex_height, r, g, b, a);
	}

	/** The same, turned by angle degrees about its centre. */
	public static final void drawTexture_Rotate(GL10 gl, float x, float y, float width, float height, int texture,
			float u, float v, float tex_width, float tex_height, float r, float g, float b, float a, float angle) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glRotatef(angle, 0, 0, 1);
		drawTexture(gl, 0, 0, width, height, texture, u, v, tex_width, tex_height, r, g, b, a);
		gl.glPopMatrix();
	}

	public static final void drawTexture_alpha(GL10 gl, float x, float y, float width, float height, int texture,
			float u, float v, float tex_width, float tex_height, float alpha) {
		drawTexture(gl, x, y, width, height, texture, u, v, tex_width, tex_height, 1, 1, 1, alpha);
	}

	/**
	 * A held item (state 1) in its slot of the item bar; the selected one stands on a marked
	 * frame. Other states draw nothing.
	 */
	public static final void item_display(int itemNo, int state, int selectitem, int texture, GL10 gl) {
		if (state != 1) {
			return;
		}
		if (itemNo == selectitem) {
			drawTexture(gl, item_pos_X[itemNo], 790, 110, 110, texture, 2 * ITEM_CELL, 0, ITEM_CELL, ITEM_CELL, 1, 1, 1, 1);
		}
		drawTexture(gl, item_pos_X[itemNo], 790, 100, 100, texture,
				(itemNo % 10) * ITEM_CELL, (1 + itemNo / 10) * ITEM_CELL, ITEM_CELL, ITEM_CELL, 1, 1, 1, 1);
	}

	/** Stage 51's counter, two digits from the stage sheet, on the mailbox. */
	public static final void drawNumber_stage51(GL10 gl, int texture, int number) {
		int[] digits = {number / 10 % 10, number % 10};
		for (int i = 0; i < digits.length; i++) {
			drawTexture(gl, 300 + 40 * i, 212, 40, 60, texture, digits[i] * 40f / 1024f, 450f / 512f, 40f / 1024f, 60f / 512f, 1, 1, 1, 1);
		}
	}

	/** Decodes the resource unscaled, uploads it and returns the new texture id. */
	public static final int loadTexture(GL10 gl, Resources resources, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(resources, resId, options);
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bmp.recycle();
		return textures[0];
	}
}
