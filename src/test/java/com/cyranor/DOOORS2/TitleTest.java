/*
 * Drives the title screen, MainActivity, through Driver. Tapping 320 623 opens stage 1, and
 * tapping 320 713 continues from the given cleared count.
 */
package com.cyranor.DOOORS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyranor.DOOORS2.Renderer.MyRenderer;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@Test
	public void touchedButtonIsHighlightedWithTheSelectSound() throws Exception {
		Driver driver = new Driver(0).start(MainActivity.class);
		shadowOf(Assets.sp).clearPlayed();
		driver.play("down 320 713");
		// The highlighted button is read by reflection from the screen's private renderer and its
		// startmenuselect field. A value of 2 goes with the 320 713 button.
		Field renderer = MainActivity.class.getDeclaredField("mRenderer");
		renderer.setAccessible(true);
		Field select = MyRenderer.class.getDeclaredField("startmenuselect");
		select.setAccessible(true);
		assertEquals(2, select.getInt(renderer.get(driver.screen)));
		assertTrue(shadowOf(Assets.sp).wasResourcePlayed(R.raw.sentaku));
	}

	@Test
	public void newGameOpensStageOne() throws Exception {
		Driver driver = new Driver(0).start(MainActivity.class).play("tap 320 623");
		assertEquals(Stage01.class, driver.screen.getClass());
	}

	@Test
	public void continueOpensTheStageAfterTheLastCleared() throws Exception {
		// Five cleared continues on stage 6, but sixty cleared stays on stage 60, whose route
		// leads to Goal1.
		assertEquals(Stage06.class, new Driver(5).start(MainActivity.class).play("tap 320 713").screen.getClass());
		assertEquals(Stage60.class, new Driver(60).start(MainActivity.class).play("tap 320 713").screen.getClass());
	}

	@Test
	public void continueWithNothingClearedOpensStageOne() throws Exception {
		assertEquals(Stage01.class, new Driver(0).start(MainActivity.class).play("tap 320 713").screen.getClass());
	}
}
