package com.cyranor.framework;

import javax.microedition.khronos.opengles.GL10;

/**
 * A fixed pool of particles (fire and sparks). Each one moves by its velocity every update and
 * fades out as its life runs down.
 */
public class ParticleSystem {

	protected final int lifeSpan;
	protected final float[] x, y, size, vx, vy, vz;
	protected final int[] life;
	/** Added to vy every update. */
	protected float gravity = 0;
	/** Colour the texture is tinted with. */
	protected float r = 1, g = 1, b = 1;

	/**
	 * capacity is how many particles can live at once; lifeSpan is how many updates each one
	 * lives. A particle added while all are alive is dropped.
	 */
	public ParticleSystem(int capacity, int lifeSpan) {
		this.lifeSpan = lifeSpan;
		x = new float[capacity];
		y = new float[capacity];
		size = new float[capacity];
		vx = new float[capacity];
		vy = new float[capacity];
		vz = new float[capacity];
		life = new int[capacity];
	}

	/**
	 * Position, size, and velocity per update.
	 */
	public void add(float x, float y, float size, float vx, float vy) {
		add(x, y, size, vx, vy, 0);
	}

	/**
	 * vz is the velocity toward the eye, shown as the size growing (or shrinking) by that much
	 * every update.
	 */
	public void add(float x, float y, float size, float vx, float vy, float vz) {
		for (int i = 0; i < life.length; i++) {
			if (life[i] <= 0) {
				this.x[i] = x;
				this.y[i] = y;
				this.size[i] = size;
				this.vx[i] = vx;
				this.vy[i] = vy;
				this.vz[i] = vz;
				life[i] = lifeSpan;
				return;
			}
		}
	}

	/**
	 * Moves and ages every live particle; one that shrinks to nothing dies.
	 */
	public void update() {
		for (int i = 0; i < life.length; i++) {
			if (life[i] <= 0) continue;
			vy[i] += gravity;
			x[i] += vx[i];
			y[i] += vy[i];
			size[i] += vz[i];
			life[i]--;
			if (size[i] <= 0) life[i] = 0;
		}
	}

	/**
	 * Draws each live particle with the whole texture, its alpha the share of life left.
	 */
	public void draw(GL10 gl, int texture) {
		for (int i = 0; i < life.length; i++) {
			if (life[i] <= 0) continue;
			GraphicUtil.drawTexture(gl, x[i], y[i], size[i], size[i], texture, 0, 0, 1, 1,
					r, g, b, (float) life[i] / lifeSpan);
		}
	}
}
