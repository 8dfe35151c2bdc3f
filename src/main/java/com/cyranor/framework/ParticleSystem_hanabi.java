package com.cyranor.framework;

/**
 * Fireworks: sparks fly out from where they are added with their own velocity, and gravity pulls
 * them down as they fade.
 */
public class ParticleSystem_hanabi extends ParticleSystem {

	public ParticleSystem_hanabi(int capacity, int lifeSpan) {
		super(capacity, lifeSpan);
		gravity = 0.05f;
	}
}
