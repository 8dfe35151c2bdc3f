/*
 * Runs the more-info screen, which maps each touch into 640x960 space and tests it against three
 * button boxes. A touch-down records on the renderer which boxes it hit, so they show as pressed.
 * A touch-up acts only on a box that is both under the finger and flagged, then clears all three
 * flags. Delete resets the saved conf progress with a sound, website opens R.string.site_url in
 * another app, and done returns to the title.
 */
package com.cyranor.DOOORS2;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cyranor.DOOORS2.Renderer.MoreinfoR;
import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

/**
 * The more-info screen: a button shows pressed while a finger is on it, and acts when it lifts.
 * Delete clears the saved progress, website opens the site in a browser, done returns to the
 * title.
 */
public class Moreinfo extends StageBase {
	private MoreinfoR mRenderer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRenderer = new MoreinfoR(this);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(mRenderer);
		setContentView(view);
		Soundck.soundcheck(-2, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = (event.getX() - Global.mOffsetX) / Global.mWidth * 640;
		float y = (event.getY() - Global.mOffsetY) / Global.mHeight * 960;
		boolean delete = tap_check_fn(x, y, 320, 620, 400, 80);
		boolean website = tap_check_fn(x, y, 320, 710, 640, 80);
		boolean done = tap_check_fn(x, y, 320, 800, 640, 80);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mRenderer.delete_btn = delete ? 1 : 0;
			mRenderer.website_btn = website ? 1 : 0;
			mRenderer.done_btn = done ? 1 : 0;
			break;
		case MotionEvent.ACTION_UP:
			// The else-if chain acts on at most one button per lift.
			if (delete && mRenderer.delete_btn == 1) {
				// 進行状況を消す
				XMLManager.reset_xml("conf", this);
				Assets.sp.play(Assets.delete, 1.0f, 1.0f, 0, 0, 1.0f);
			} else if (website && mRenderer.website_btn == 1) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
			} else if (done && mRenderer.done_btn == 1) {
				startActivity(new Intent(getApplication(), MainActivity.class));
				finish();
			}
			// The flags are cleared on every lift, so a pressed look never outlasts the finger.
			mRenderer.delete_btn = 0;
			mRenderer.website_btn = 0;
			mRenderer.done_btn = 0;
			break;
		}
		return true;
	}
}
