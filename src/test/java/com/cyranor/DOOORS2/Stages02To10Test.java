/*
 * Plays a known clearing route through each of stages 2 to 10 and passes Driver.assertClears the
 * starting stage, the step words and the stage expected next. Steps use points on the 640x960
 * surface: touches as down, move and up, tilt as accel, and frames or wait to let time pass. Most
 * routes end with two taps at 320 400, the door point in stage 1's locked-door test, and wait
 * 1000.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages02To10Test {
	@Test
	public void stage02() throws Exception {
		assertClears(Stage02.class, "tap 206 650; tap 520 430; tap 198 790; tap 120 506; tap 320 790; tap 520 354; tap 320 400; tap 320 400; wait 1000", Stage03.class);
	}

	@Test
	public void stage03() throws Exception {
		assertClears(Stage03.class, "down 320 400; move 260 400; move 210 400; up 210 400; tap 350 400; wait 1000", Stage04.class);
	}

	@Test
	public void stage04() throws Exception {
		assertClears(Stage04.class, "tap 520 390; tap 320 240; tap 342 384; tap 320 670; tap 120 390; tap 320 240; tap 442 790; tap 214 360; tap 426 360; tap 320 360; tap 320 360; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage05.class);
	}

	@Test
	public void stage05() throws Exception {
		assertClears(Stage05.class, "accel -9.8 0 0; tap 320 350; wait 1000", Stage06.class);
	}

	@Test
	public void stage06() throws Exception {
		// Three drags in turn, 100 at a time: left from 320 to the edge at 0, right to 630, then
		// up from y 500 to 280. A tap at 320 450 follows.
		assertClears(Stage06.class, "down 320 300; move 220 300; move 120 300; move 20 300; move 0 300; up 0 300; down 320 300; move 420 300; move 520 300; move 630 300; up 630 300; down 320 500; move 320 400; move 320 300; move 320 280; up 320 280; tap 320 450; wait 1000", Stage07.class);
	}

	@Test
	public void stage07() throws Exception {
		assertClears(Stage07.class, "tap 70 428; tap 70 428; tap 174 428; tap 174 428; tap 174 428; tap 174 428; tap 174 428; tap 174 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 320 400; tap 320 400; wait 1000", Stage08.class);
	}

	@Test
	public void stage08() throws Exception {
		// Each "wait 500; frames 2" steps the lamp once, from 5 round to 2, when the door opens.
		assertClears(Stage08.class, "tap 560 552; tap 320 320; tap 320 350; tap 320 670; tap 564 790; " + "wait 500; frames 2; ".repeat(11) + "tap 320 420; tap 320 420; tap 320 420; wait 1000", Stage09.class);
	}

	@Test
	public void stage09() throws Exception {
		assertClears(Stage09.class, "tap 120 428; tap 520 428; tap 520 428; tap 520 428; tap 320 400; tap 320 400; wait 1000", Stage10.class);
	}

	@Test
	public void stage10() throws Exception {
		// Eight swipes of 20 from the centre 320 427: left, up, right, right, down, down, left,
		// left. Each is followed by 40 frames, then a last tap lands on the centre.
		assertClears(Stage10.class, "down 320 427; move 300 427; up 300 427; frames 40; down 320 427; move 320 407; up 320 407; frames 40; down 320 427; move 340 427; up 340 427; frames 40; down 320 427; move 340 427; up 340 427; frames 40; down 320 427; move 320 447; up 320 447; frames 40; down 320 427; move 320 447; up 320 447; frames 40; down 320 427; move 300 427; up 300 427; frames 40; down 320 427; move 300 427; up 300 427; frames 40; tap 320 427; wait 1000", Stage11.class);
	}
}
