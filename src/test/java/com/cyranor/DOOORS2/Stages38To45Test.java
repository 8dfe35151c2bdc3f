/*
 * Routes for stages 38 to 45. Long frames counts such as 100, 120 and 214 let stage time pass
 * between taps.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages38To45Test {
	@Test
	public void stage38() throws Exception {
		// This route ends with frames 100 and a single tap at 320 400, not the usual two.
		assertClears(Stage38.class, "tap 320 800; tap 60 600; tap 120 368; tap 320 200; tap 320 360; tap 320 360; tap 320 360; tap 320 670;"
				+ " tap 520 368; tap 320 200; tap 320 360; tap 320 360; tap 212 360; tap 428 360; tap 320 670; frames 100; tap 320 400; wait 1000",
				Stage39.class);
	}

	@Test
	public void stage39() throws Exception {
		assertClears(Stage39.class, "tap 70 428; tap 70 428; tap 70 428; tap 70 428; tap 70 428; tap 460 428; tap 570 428; tap 570 428;"
				+ " tap 570 428; tap 320 400; tap 320 400; wait 1000", Stage40.class);
	}

	@Test
	public void stage40() throws Exception {
		assertClears(Stage40.class, "down 320 400; move 360 400; up 360 400; tap 564 800; tap 124 576; tap 124 286; down 400 400;"
				+ " move 800 400; up 800 400; tap 490 490; tap 442 800; tap 240 240; tap 400 240; tap 320 670; tap 490 490; tap 198 800;"
				+ " tap 320 590; frames 120; tap 76 800; tap 320 590; tap 320 400; tap 320 400; wait 1000", Stage41.class);
	}

	@Test
	public void stage41() throws Exception {
		assertClears(Stage41.class, "tap 64 400; tap 64 400; tap 460 400; tap 576 400; tap 576 400; tap 576 400; tap 320 400; "
				+ "accel 100 100 0; ".repeat(50) + "tap 320 400; wait 1000", Stage42.class);
	}

	@Test
	public void stage42() throws Exception {
		// The finger starts at 400 100 and traces the eight points back to 400 100, five times
		// over, before lifting.
		assertClears(Stage42.class, "down 400 100; move 400 100; "
				+ "move 240 100; move 100 300; move 100 500; move 240 700; move 400 700; move 600 500; move 600 200; move 400 100; ".repeat(5)
				+ "up 400 100; tap 320 400; wait 1000", Stage43.class);
	}

	@Test
	public void stage43() throws Exception {
		assertClears(Stage43.class, "tap 320 660; tap 320 660; tap 520 330; tap 520 330; tap 520 330; tap 120 470; tap 120 470;"
				+ " tap 520 470; tap 320 400; tap 320 400; wait 1000", Stage44.class);
	}

	@Test
	public void stage44() throws Exception {
		// First one finger drags 100 left on y 400. Then two fingers 100 apart drag the same 100
		// left. Each drag is followed by 35 frames.
		assertClears(Stage44.class, "down 400 400; move 400 400; move 300 400; up 300 400; frames 35; down 400 400 500 400;"
				+ " move 400 400 500 400; move 300 400 400 400; up 300 400 400 400; frames 35; tap 320 400; tap 320 400; wait 1000",
				Stage45.class);
	}

	@Test
	public void stage45() throws Exception {
		// The frames between taps, 16, 29, 214 and 80, set when each tap lands. tap 198 800 falls
		// in the item bar, which spans y 740 to 850.
		assertClears(Stage45.class, "tap 80 330; tap 560 330; tap 170 470; tap 470 470; frames 16; tap 198 800; frames 29; tap 320 580;"
				+ " frames 214; tap 320 580; frames 80; tap 320 400; tap 320 400; wait 1000", Stage46.class);
	}
}
