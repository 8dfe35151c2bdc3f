/*
 * Runs the ending screen: its renderer draws and launches the fireworks on the GL thread, and the
 * ending track starts once this screen's sounds are set up. After loading, each touch-down maps
 * its point into the 640x960 space, passes it to the renderer for a firework there, and plays the
 * firework sound.
 */
package com.cyranor.DOOORS2;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cyranor.DOOORS2.Renderer.Goal1R;
import com.cyranor.framework.Soundck;

/**
 * The ending after stage 60: fireworks rise by themselves, and where the player touches.
 */
public class Goal1 extends StageBase {
	private Goal1R mRenderer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRenderer = new Goal1R(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Addisplay();
		Soundck.soundcheck(-1, this);
		Assets.endsound.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while Global.loading is nonzero, so an early tap launches nothing.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && Global.loading == 0) {
			// タッチした位置に花火
			mRenderer.touched((event.getX() - Global.mOffsetX) / Global.mWidth * 640,
					(event.getY() - Global.mOffsetY) / Global.mHeight * 960);
			Assets.sp.play(Assets.hanabi, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		return true;
	}
}
