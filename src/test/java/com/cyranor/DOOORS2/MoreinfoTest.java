/*
 * Drives the title and more-info screens through Driver to check each button. The third title
 * button opens more-info, delete clears saved progress with its sound, and website sends a browse
 * intent while the screen stays. Done returns to the title and keeps progress, and a finger lifted
 * off a button does nothing.
 */
package com.cyranor.DOOORS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreinfoTest {
	@Test
	public void titleButtonThreeOpensMoreinfo() throws Exception {
		// A y of 803 is the centre of the third title band, 533 + 90 * 3.
		assertEquals(Moreinfo.class, new Driver(0).start(MainActivity.class).play("tap 320 803").screen.getClass());
	}

	@Test
	public void deleteClearsProgressWithTheDeleteSound() throws Exception {
		// Saved progress starts at stage 7, so the reset to 0 is visible.
		Driver driver = new Driver(7).start(Moreinfo.class);
		shadowOf(Assets.sp).clearPlayed();
		driver.play("tap 320 620");
		assertEquals(0, driver.clearstage());
		assertTrue(shadowOf(Assets.sp).wasResourcePlayed(R.raw.delete));
	}

	@Test
	public void websiteOpensTheSiteInABrowser() throws Exception {
		Driver driver = new Driver(0).start(Moreinfo.class).play("tap 320 710");
		assertEquals(Intent.ACTION_VIEW, driver.external.getAction());
		assertEquals(driver.screen.getString(R.string.site_url), driver.external.getDataString());
		assertEquals(Moreinfo.class, driver.screen.getClass());
	}

	@Test
	public void doneReturnsToTheTitleAndKeepsProgress() throws Exception {
		Driver driver = new Driver(7).start(Moreinfo.class).play("tap 320 800");
		assertEquals(MainActivity.class, driver.screen.getClass());
		assertEquals(7, driver.clearstage());
	}

	@Test
	public void aFingerLiftedOffTheButtonDoesNothing() throws Exception {
		// The finger goes down on delete but lifts at y 900, outside every box, so progress stays
		// at 7.
		Driver driver = new Driver(7).start(Moreinfo.class).play("down 320 620; up 320 900");
		assertEquals(7, driver.clearstage());
	}
}
