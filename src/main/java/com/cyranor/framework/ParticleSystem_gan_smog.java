package com.cyranor.framework;

/**
 * Gun smoke: a tiny puff that billows out, growing by its first size every update.
 */
public class ParticleSystem_gan_smog extends ParticleSystem {

	public ParticleSystem_gan_smog(int capacity, int lifeSpan) {
		super(capacity, lifeSpan);
	}

	@Override
	public void add(float x, float y, float size, float vx, float vy) {
		super.add(x, y, size, vx, vy, size);
	}
}
