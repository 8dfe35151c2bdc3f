/*
 * Checks StageBase behaviour on Stage02 and Moreinfo: the back key, item selection and use, the
 * button hit test and sound loading. Most tests go through Driver, which starts a screen at a
 * given cleared count and plays step words. The rest call StageBase methods directly and read item
 * state back with XMLManager, where a held item reads 1 and a used one reads 2.
 */
package com.cyranor.DOOORS2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyranor.framework.Soundck;
import com.cyranor.framework.XMLManager;

/** The rules that every stage rests on. */
@RunWith(RobolectricTestRunner.class)
public class StageBaseTest {
	private static StageBase stage() throws Exception {
		return (StageBase) new Driver(0).start(Stage02.class).screen;
	}

	@Test
	public void backOnADrawnStageReturnsToTheTitle() throws Exception {
		assertEquals(MainActivity.class, new Driver(0).start(Stage02.class).play("back").screen.getClass());
		assertEquals(MainActivity.class, new Driver(0).start(Moreinfo.class).play("back").screen.getClass());
	}

	@Test
	public void backInTheSecondAfterAClearStaysOnTheTitle() throws Exception {
		// These are the stage02 clearing steps with back placed before the closing wait 1000. The
		// clear is still counted (clearstage 2), yet the back press leaves the player on the
		// title, not on Stage03.
		Driver driver = new Driver(0).start(Stage02.class).play("tap 206 650; tap 520 430; tap 198 790; tap 120 506; tap 320 790;"
				+ " tap 520 354; tap 320 400; tap 320 400; back; wait 1000");
		assertEquals(MainActivity.class, driver.screen.getClass());
		assertEquals(2, driver.clearstage());
	}

	@Test
	public void backBeforeTheStageHasDrawnDoesNothing() {
		// Built directly with Robolectric rather than through Driver, so no frame has been drawn.
		// The back key is still consumed (true) but neither finishes the stage nor starts another
		// screen.
		Stage02 stage = Robolectric.buildActivity(Stage02.class).setup().get();
		assertTrue(stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(stage.isFinishing());
		assertEquals(null, shadowOf(stage).getNextStartedActivity());
	}

	@Test
	public void selectingAHeldItemAndTappingItAgainClearsTheSelection() throws Exception {
		StageBase stage = stage();
		// item 4's slot is x 392 to 492 of the bar at y 740 to 850
		stage.selectitem(440, 790, 4, 1, 0);
		assertEquals(4, XMLManager.read_xml("item", "selectitem", stage));
		stage.selectitem(440, 790, 4, 1, 4);
		assertEquals(0, XMLManager.read_xml("item", "selectitem", stage));
	}

	@Test
	public void anItemNotHeldOrTappedOutsideItsSlotIsNotSelected() throws Exception {
		StageBase stage = stage();
		// Each of these leaves the selection at 0: a held state of 0 or 2, x 300 left of the slot,
		// and y 860 below the bar.
		stage.selectitem(440, 790, 4, 0, 0);
		stage.selectitem(440, 790, 4, 2, 0);
		stage.selectitem(300, 790, 4, 1, 0);
		stage.selectitem(440, 860, 4, 1, 0);
		assertEquals(0, XMLManager.read_xml("item", "selectitem", stage));
	}

	@Test
	public void usingAnItemEndsItAndClearsTheSelection() throws Exception {
		StageBase stage = stage();
		assertEquals(1, stage.item_get_fn(3));
		assertEquals(1, XMLManager.read_xml("item", "item3", stage));
		XMLManager.write_xml("item", "selectitem", 3, stage);
		stage.item_end(3);
		assertEquals(2, XMLManager.read_xml("item", "item3", stage));
		assertEquals(0, XMLManager.read_xml("item", "selectitem", stage));
	}

	@Test
	public void buttonHitTestExcludesItsEdges() throws Exception {
		StageBase stage = stage();
		// The points test the edges of x 50 to 190 and y 290 to 560, which is 120 ± 70 and 425 ±
		// 135. Points 51 and 189 are inside; 50 and 560 are on an edge and count as outside.
		assertTrue(stage.tap_check_fn(51, 291, 120, 425, 140, 270));
		assertTrue(stage.tap_check_fn(189, 559, 120, 425, 140, 270));
		assertFalse(stage.tap_check_fn(50, 425, 120, 425, 140, 270));
		assertFalse(stage.tap_check_fn(120, 560, 120, 425, 140, 270));
	}

	@Test
	public void soundcheckLoadsTheStagesSoundsIntoAssets() throws Exception {
		StageBase stage = stage();
		// Emptying these first means the asserts can only pass if soundcheck filled them.
		Assets.endsound = null;
		Assets.hanabi = 0;
		Soundck.soundcheck(-1, stage);
		assertNotNull(Assets.endsound);
		assertNotEquals(0, Assets.hanabi);
		assertNotNull(Assets.clear);
	}
}
