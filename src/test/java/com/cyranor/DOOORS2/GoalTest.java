/*
 * Checks the ending screen through Driver on Robolectric: a tap launches fireworks at its point
 * with their sound, fireworks launch with no touch, and the back key returns to the title.
 * sparksNear reads the renderer's particle pool by reflection, because the pool's arrays are
 * protected and the renderer field is private.
 */
package com.cyranor.DOOORS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyranor.DOOORS2.Renderer.Goal1R;
import com.cyranor.framework.ParticleSystem;

@RunWith(RobolectricTestRunner.class)
public class GoalTest {
	/** How many live fireworks sparks are within 10 of (x, y). */
	private static int sparksNear(Driver driver, float x, float y) throws Exception {
		// The helper goes from screen to renderer to particle system by field name, so renaming
		// any of those fields breaks it.
		Object renderer = field(Goal1.class, "mRenderer").get(driver.screen);
		Object particles = field(Goal1R.class, "mParticleSystem").get(renderer);
		float[] px = (float[]) field(ParticleSystem.class, "x").get(particles);
		float[] py = (float[]) field(ParticleSystem.class, "y").get(particles);
		int[] life = (int[]) field(ParticleSystem.class, "life").get(particles);
		int count = 0;
		for (int i = 0; i < life.length; i++) {
			if (life[i] > 0 && Math.abs(px[i] - x) < 10 && Math.abs(py[i] - y) < 10) {
				count++;
			}
		}
		return count;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void aTouchLaunchesFireworksWhereItLandsWithTheirSound() throws Exception {
		Driver driver = new Driver(0).start(Goal1.class);
		assertTrue(Assets.endsound.isPlaying());
		shadowOf(Assets.sp).clearPlayed();
		driver.play("tap 100 200");
		// Expects 60 live sparks within 10 of the tap after the frame that Driver runs once the
		// tap is done.
		assertEquals(60, sparksNear(driver, 100, 200));
		assertTrue(shadowOf(Assets.sp).wasResourcePlayed(R.raw.hanabi));
	}

	@Test
	public void fireworksRiseByThemselves() throws Exception {
		Driver driver = new Driver(0).start(Goal1.class);
		shadowOf(Assets.sp).clearPlayed();
		// The test expects that setting this counter to 1500 makes the next frame launch a
		// firework with its sound and leaves the counter at 0.
		Goal1R.PARTICLE_COUNT = 1500;
		driver.play("frames 1");
		assertTrue(shadowOf(Assets.sp).wasResourcePlayed(R.raw.hanabi));
		assertEquals(0, Goal1R.PARTICLE_COUNT);
	}

	@Test
	public void backReturnsToTheTitle() throws Exception {
		assertEquals(MainActivity.class, new Driver(0).start(Goal1.class).play("back").screen.getClass());
	}
}
