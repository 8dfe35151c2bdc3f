package com.cyranor.framework;

import android.os.SystemClock;

/**
 * Measures the frame rate over a number of calcFPS calls, so callers can scale motion by 60/fps.
 */
public class FPSClass {

	private final int frames;
	private int count = 0;
	private long start = -1;
	private float fps = 60;

	/**
	 * frames is how many calcFPS calls one measurement averages over.
	 */
	public FPSClass(int frames) {
		this.frames = frames;
	}

	/**
	 * Call once a frame. The first call only starts the clock; a span with no time passed keeps
	 * counting, so the result is never 0.
	 */
	public void calcFPS() {
		long now = SystemClock.uptimeMillis();
		if (start < 0) {
			start = now;
			return;
		}
		count++;
		if (count >= frames && now > start) {
			fps = count * 1000f / (now - start);
			count = 0;
			start = now;
		}
	}

	/**
	 * 60 until the first measurement is done.
	 */
	public float getFPS() {
		return fps;
	}
}
