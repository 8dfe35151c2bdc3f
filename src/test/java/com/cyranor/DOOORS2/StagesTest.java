/*
 * Stage 1's route, plus a check on the two door taps at 320 400 without the earlier steps. Those
 * taps leave the player on stage 1, count no clear and play the doaakanai sound.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StagesTest {
	@Test
	public void stage01() throws Exception {
		assertClears(Stage01.class, "tap 590 670; tap 76 790; tap 320 400; tap 320 400; wait 1000", Stage02.class);
	}

	@Test
	public void stage01DoorStaysLockedWithoutTheKey() throws Exception {
		Driver driver = new Driver(0).start(Stage01.class);
		// Emptying the played list means the assert sees only sounds from this route.
		shadowOf(Assets.sp).clearPlayed();
		driver.play("tap 320 400; tap 320 400; wait 1000");
		assertEquals(Stage01.class, driver.screen.getClass());
		assertEquals(0, driver.clearstage());
		assertTrue(shadowOf(Assets.sp).wasResourcePlayed(R.raw.doaakanai));
	}
}
