package com.cyranor.DOOORS2;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;

/**
 * Values shared by every screen: the GL surface and its 2:3 viewport, the loading flag, the
 * device's orientation and one Random.
 */
public class Global {
	public static GL10 gl;
	// 640x960 の表示領域の大きさと位置
	public static int mWidth;
	public static int mHeight;
	public static int mOffsetX;
	public static int mOffsetY;
	/** 1 from a screen's create until its renderer has drawn a frame. */
	public static int loading = 0;
	public static Activity stage;
	/** 1 where the device's natural orientation is landscape; set by the title screen. */
	public static int tablet = 0;
	public static int tablet_rotate = 0;
	public static Random rand = new Random();
}
