package com.cyranor.framework;

/**
 * Green flames: fire particles tinted green.
 */
public class ParticleSystem_greenfire extends ParticleSystem {

	public ParticleSystem_greenfire(int capacity, int lifeSpan) {
		super(capacity, lifeSpan);
		r = 0.3f;
		b = 0.3f;
	}
}
