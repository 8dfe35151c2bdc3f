/*
 * Same pattern for stages 11 to 19. Here repeat builds the long runs of steps, so the count passed
 * to repeat is part of the route.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages11To19Test {
	@Test
	public void stage11() throws Exception {
		// The finger goes down at 68 588 and swings between y 200 and 700 six times before
		// lifting.
		assertClears(Stage11.class, "down 68 588; " + "move 68 200; move 68 700; ".repeat(6)
				+ "up 68 700; tap 508 604; tap 76 790; tap 320 560; tap 320 400; tap 320 400; wait 1000", Stage12.class);
	}

	@Test
	public void stage12() throws Exception {
		assertClears(Stage12.class, "tap 520 428; tap 320 300; " + "tap 210 360; ".repeat(3) + "tap 320 360; ".repeat(4)
				+ "tap 430 360; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage13.class);
	}

	@Test
	public void stage13() throws Exception {
		// Two fingers start 280 apart on x 320. Each move widens the gap by 40, from 280 up to
		// 480, before the lift.
		assertClears(Stage13.class, "down 320 288; move 320 288 320 568; move 320 268 320 588; move 320 248 320 608; "
				+ "move 320 228 320 628; move 320 208 320 648; move 320 188 320 668; up 320 188; tap 320 400; wait 1000",
				Stage14.class);
	}

	@Test
	public void stage14() throws Exception {
		assertClears(Stage14.class, "accel 40 40 0; ".repeat(10) + "accel 0 0 0; ".repeat(50)
				+ "tap 160 610; tap 320 790; tap 108 332; tap 370 350; tap 320 670; tap 320 400; tap 320 400; wait 1000",
				Stage15.class);
	}

	@Test
	public void stage15() throws Exception {
		// The 30 frames after the tap at 320 60 give the stage time before four taps along y 648,
		// in the order 270, 470, 170, 370.
		assertClears(Stage15.class, "tap 46 482; tap 198 790; tap 320 60; frames 30; tap 270 648; tap 470 648; "
				+ "tap 170 648; tap 370 648; tap 320 400; tap 320 400; wait 1000", Stage16.class);
	}

	@Test
	public void stage16() throws Exception {
		// tap 120 508 520 508 puts two fingers down in one step, both on y 508.
		assertClears(Stage16.class, "tap 442 790; tap 386 348; tap 210 340; tap 320 670; frames 20; "
				+ "tap 386 508; tap 210 340; tap 320 670; frames 20; tap 120 508 520 508; frames 30; "
				+ "tap 320 400; tap 320 400; wait 1000", Stage17.class);
	}

	@Test
	public void stage17() throws Exception {
		assertClears(Stage17.class, "tap 570 670; " + "tap 74 344; ".repeat(2) + "tap 174 444; ".repeat(4)
				+ "tap 466 444; " + "tap 566 344; ".repeat(5) + "tap 320 400; tap 320 400; wait 1000", Stage18.class);
	}

	@Test
	public void stage18() throws Exception {
		assertClears(Stage18.class, "accel 0 -9.8 0; tap 320 400; tap 320 400; wait 1000", Stage19.class);
	}

	@Test
	public void stage19() throws Exception {
		assertClears(Stage19.class, "tap 564 790; tap 100 430; tap 540 430; tap 320 670; tap 320 400; tap 320 400; wait 1000",
				Stage20.class);
	}
}
