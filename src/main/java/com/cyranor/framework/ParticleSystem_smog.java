package com.cyranor.framework;

/**
 * Smoke: each puff starts at half the given size and grows to it as it drifts and fades.
 */
public class ParticleSystem_smog extends ParticleSystem {

	public ParticleSystem_smog(int capacity, int lifeSpan) {
		super(capacity, lifeSpan);
	}

	@Override
	public void add(float x, float y, float size, float vx, float vy) {
		super.add(x, y, size / 2, vx, vy, size / 2 / lifeSpan);
	}
}
