package com.cyranor.framework;

/**
 * Small helpers for values that change a little every frame.
 */
public class AnimationClass {

	/**
	 * Raises alpha by 1/frames, so it reaches 1 after that many frames, and stays there.
	 */
	public static float fadeIn(float alpha, int frames) {
		alpha += 1.0f / frames;
		return alpha > 1 ? 1 : alpha;
	}
}
