/*
 * Runs the title screen, which ignores touches until the renderer reports it has loaded. A
 * finger's y, mapped into 640x960 space, picks one of three button bands. Touching down on a band
 * plays the select sound and highlights it through the renderer; lifting on the same band opens
 * its screen and finishes this one. onCreate also sets Global.tablet by comparing the display
 * rotation with the current orientation.
 */
package com.cyranor.DOOORS2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;

import com.cyranor.DOOORS2.Renderer.MyRenderer;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

/**
 * The title screen. Its three buttons, 640x80 each in the 640x960 space, open a new game, the
 * stage after the last one cleared, and the more-info screen.
 */
public class MainActivity extends Activity {
	private MyRenderer mRenderer;
	private GLSurfaceView mGLSurfaceView;
	/** The button the finger went down on (1 to 3), 0 for none. */
	private int touchbtn = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRenderer = new MyRenderer(this);
		GLSurfaceView view = new GLSurfaceView(this);
		mGLSurfaceView = view;
		view.setRenderer(mRenderer);
		setContentView(view);
		Soundck.soundcheck(0, this);

		// 本来の向きが横の端末 (タブレット) ではセンサーの軸が入れ替わる
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		// A 90 or 270 rotation with a portrait configuration, or a 0 or 180 rotation with a
		// landscape one, makes tablet 1.
		boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		Global.tablet = turned != landscape ? 1 : 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRenderer.loaded == 0) {
			return false;
		}
		float y = (event.getY() - Global.mOffsetY) / Global.mHeight * 960;
		// ボタンの中心は y 623, 713, 803
		int btn = 0;
		for (int i = 1; i <= 3; i++) {
			// The bands are 80 tall and centred at 533+90i; a y of 650 is 27 from 623, so it picks
			// button 1.
			if (Math.abs(y - (533 + 90 * i)) < 40) {
				btn = i;
			}
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchbtn = btn;
			if (btn != 0) {
				Assets.sp.play(Assets.sentaku, 1.0f, 1.0f, 0, 0, 1.0f);
				mRenderer.touched(btn);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a lift on the button that went down opens it, so sliding off cancels.
			if (btn != 0 && btn == touchbtn) {
				open(btn);
			}
			touchbtn = 0;
			break;
		}
		return true;
	}

	private void open(int btn) {
		Class<?> next;
		if (btn == 1) {
			next = Stage01.class;
		} else if (btn == 2) {
			// つづきから: クリアした次のステージ (全クリア後は 60)
			int clearstage = XMLManager.read_xml("conf", "clearstage", this);
			// A clearstage of 7 opens Stage08, and a clearstage of 60 opens Stage60 again.
			next = stageClass(Math.min(clearstage + 1, 60));
		} else {
			next = Moreinfo.class;
		}
		startActivity(new Intent(getApplication(), next));
		finish();
	}

	private Class<?> stageClass(int stage) {
		try {
			// The stage number is padded to two digits, so 8 names Stage08; a missing class is
			// rethrown unchecked.
			return Class.forName(String.format("com.cyranor.DOOORS2.Stage%02d", stage));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
