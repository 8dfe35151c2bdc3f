/*
 * Routes for stages 54 to 60. The last of these leads on to Goal1 instead of another stage.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages54To60Test {
	@Test
	public void stage54() throws Exception {
		// After 124 400, taps go round 478 360, 320 202 and 162 360 two at a time. The route then
		// ends with four taps at 478 360 and one at 320 670.
		assertClears(Stage54.class, "tap 124 400; tap 478 360; tap 478 360; tap 320 202; tap 320 202; tap 162 360; tap 162 360; tap 320 202; tap 320 202; tap 478 360; tap 478 360; tap 478 360; tap 478 360; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage55.class);
	}

	@Test
	public void stage55() throws Exception {
		// The item bar tap at 564 790 falls between door taps at 320 400, so the door is tried
		// once before it and twice after.
		assertClears(Stage55.class, "tap 70 428; tap 70 428; tap 70 428; tap 70 428; tap 174 428; tap 174 428; tap 174 428; tap 466 428; tap 570 428; tap 570 428; tap 320 400; tap 564 790; tap 320 400; tap 320 400; wait 1000", Stage56.class);
	}

	@Test
	public void stage56() throws Exception {
		assertClears(Stage56.class, "tap 125 425; tap 320 200; tap 320 200; tap 320 200; tap 320 200; tap 320 200; tap 320 200; tap 460 280; tap 460 280; tap 460 280; tap 460 280; tap 460 280; tap 460 280; tap 460 280; tap 460 280; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 460 440; tap 180 440; tap 180 440; tap 180 280; tap 180 280; tap 180 280; tap 180 280; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage57.class);
	}

	@Test
	public void stage57() throws Exception {
		assertClears(Stage57.class, "tap 68 214; tap 68 214; tap 68 214; tap 68 214; tap 68 214; tap 68 314; tap 68 314; tap 68 314; tap 68 414; tap 68 514; tap 68 514; tap 68 514; tap 68 514; tap 68 614; tap 68 614; tap 320 400; tap 320 400; wait 1000", Stage58.class);
	}

	@Test
	public void stage58() throws Exception {
		// Two fingers pinch on x 320, one moving from y 300 to 380 while the other stays at 420.
		// Later, taps at 120 390 are spaced 6 frames apart. After runs of 10, 3 and 5 of them
		// comes a tap at 120 596, followed by 20 frames.
		assertClears(Stage58.class, "tap 120 380; tap 76 790; tap 500 180; down 320 300 320 420; move 320 310 320 420; move 320 380 320 420; up 320 380 320 420; frames 30; tap 320 400; tap 320 670; tap 76 790; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 596; frames 20; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 596; frames 20; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 390; frames 6; tap 120 596; frames 20; tap 320 400; tap 320 400; wait 1000", Stage59.class);
	}

	@Test
	public void stage59() throws Exception {
		assertClears(Stage59.class, "tap 320 790; tap 60 600; tap 320 790; tap 320 640; tap 320 360; tap 320 390; tap 320 670; tap 442 790; tap 120 380; tap 140 300; tap 320 670; tap 76 790; tap 510 380; tap 380 180; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage60.class);
	}

	@Test
	public void stage60() throws Exception {
		// The frames after each tap, 45 four times and 127 at the end, give the stage time before
		// the next step.
		assertClears(Stage60.class, "tap 520 425; frames 45; tap 120 425; frames 45; tap 320 425; frames 45; tap 320 425; frames 45; tap 120 425; frames 127; tap 320 400; tap 320 400; wait 1000", Goal1.class);
	}
}
