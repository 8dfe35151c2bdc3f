/*
 * Routes for stages 20 to 28, plus a second stage 22 route that puts two fingers down together.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages20To28Test {
	@Test
	public void stage20() throws Exception {
		assertClears(Stage20.class, "tap 560 660; tap 590 670; tap 48 414; tap 48 414; tap 120 414; tap 192 414; tap 192 414; tap 520 414; tap 520 414; tap 612 414; tap 320 400; tap 320 400; wait 1000", Stage21.class);
	}

	@Test
	public void stage21() throws Exception {
		// Two fingers, 20 apart on y, slide together from x 320 to 450 and lift there. The first
		// move is 10 and the rest are 20 each.
		assertClears(Stage21.class, "down 320 400 320 420; move 330 400 330 420; move 350 400 350 420; move 370 400 370 420; move 390 400 390 420; move 410 400 410 420; move 430 400 430 420; move 450 400 450 420; up 450 400 450 420; tap 320 400; wait 1000", Stage22.class);
	}

	@Test
	public void stage22() throws Exception {
		assertClears(Stage22.class, "tap 108 438;" + " tap 532 438;".repeat(6) + " tap 320 400; tap 320 400; wait 1000", Stage23.class);
	}

	@Test
	public void stage22SecondFingerLandingLeavesTheHeldSwitch() throws Exception {
		// Reaches the same end as stage22, but the first step taps 108 438 and 532 438 at once.
		// Only five more 532 438 taps follow, not six.
		assertClears(Stage22.class, "tap 108 438 532 438;" + " tap 532 438;".repeat(5) + " tap 320 400; tap 320 400; wait 1000", Stage23.class);
	}

	@Test
	public void stage23() throws Exception {
		// One hard tilt of -104 -104, then nine level readings, before the drag from x 400 to 630.
		assertClears(Stage23.class, "accel -104 -104 0;" + " accel 0 0 0;".repeat(9) + " down 400 400; move 500 400; move 600 400; move 630 400; up 630 400; tap 330 400; tap 330 400; wait 1000", Stage24.class);
	}

	@Test
	public void stage24() throws Exception {
		assertClears(Stage24.class, "tap 520 640; tap 198 795; tap 320 310; tap 370 360; tap 320 670;" + " tap 70 364;".repeat(2) + " tap 174 364;".repeat(8) + " tap 466 364;".repeat(7) + " tap 570 364;".repeat(4) + " tap 320 400; tap 320 400; wait 1000", Stage25.class);
	}

	@Test
	public void stage25() throws Exception {
		// Forty-five steps tilted -120 on x, then 10 frames, then sixty steps at 120, then 40
		// frames before the door taps.
		assertClears(Stage25.class, "accel -120 0 0; ".repeat(45) + "frames 10; " + "accel 120 0 0; ".repeat(60) + "frames 40; tap 320 400; tap 320 400; wait 1000", Stage26.class);
	}

	@Test
	public void stage26() throws Exception {
		// Each of the five taps at 180 650 is followed by 11 frames before the next step.
		assertClears(Stage26.class, "tap 180 650; frames 11; ".repeat(5) + "tap 480 650; tap 320 400; tap 320 400; wait 1000", Stage27.class);
	}

	@Test
	public void stage27() throws Exception {
		assertClears(Stage27.class, "tap 520 364; down 320 400; move 320 400; move 320 350; move 320 300; up 320 300; tap 320 404; tap 320 670; tap 198 795; tap 320 650; tap 84 610; tap 200 550; tap 556 610; tap 76 795; tap 320 650; tap 200 550; tap 556 610; tap 198 795; tap 320 650; tap 200 550; tap 460 550; tap 556 610; tap 320 400; tap 320 400; wait 1000", Stage28.class);
	}

	@Test
	public void stage28() throws Exception {
		assertClears(Stage28.class, "accel 0 25 0; accel 0 10 0; accel 0 10 0; accel 0 10 0; ".repeat(10) + "tap 320 400; tap 320 400; wait 1000", Stage29.class);
	}
}
