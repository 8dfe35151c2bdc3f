/*
 * Routes for stages 29 to 37, plus a check that stage 34 copes with eight fingers on the screen in
 * one tap step.
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages29To37Test {
	@Test
	public void stage29() throws Exception {
		// Tilt 50 50 for 88 steps, then nine taps at 520 368, then 160 more steps of the same
		// tilt, then two taps at 120 368, then 80 steps of the opposite tilt.
		assertClears(Stage29.class, "accel 50 50 0;".repeat(88) + "tap 520 368;".repeat(9) + "accel 50 50 0;".repeat(160)
				+ "tap 120 368; tap 120 368;" + "accel -50 -50 0;".repeat(80) + "tap 320 400; tap 320 400; wait 1000", Stage30.class);
	}

	@Test
	public void stage30() throws Exception {
		assertClears(Stage30.class, "tap 320 630; frames 48; tap 220 25; tap 420 25; tap 320 125; tap 220 225; tap 420 225; frames 80;"
				+ " tap 320 400; tap 320 400; wait 1000", Stage31.class);
	}

	@Test
	public void stage31() throws Exception {
		assertClears(Stage31.class, "tap 535 510; tap 442 795; tap 415 415; tap 564 795; tap 325 365; tap 325 365; tap 320 670;"
				+ " tap 564 795; tap 35 360; frames 150; tap 76 795; tap 320 450; tap 320 450; wait 1000", Stage32.class);
	}

	@Test
	public void stage32() throws Exception {
		// magnet sets a field reading first. The accel steps then swing y between -10 and 10
		// across z values of 1, 10 and -10.
		assertClears(Stage32.class, "magnet 30 0 0; accel 0 -10 1; accel 0 10 1; accel 0 -10 10; accel 0 -0.5 10; accel 0 10 10;"
				+ " accel 0 -10 -10; accel 0 10 -10; accel 0 -0.5 -10; tap 320 400; tap 320 400; wait 1000", Stage33.class);
	}

	@Test
	public void stage33() throws Exception {
		// Three fingers in one tap step, 121 415, 517 415 and the door at 320 400, then one more
		// door tap.
		assertClears(Stage33.class, "tap 121 415 517 415 320 400; tap 320 400; wait 1000", Stage34.class);
	}

	@Test
	public void stage34() throws Exception {
		assertClears(Stage34.class, "tap 120 368;".repeat(7) + "tap 520 368;".repeat(3) + "tap 320 400; tap 320 400; wait 1000", Stage35.class);
	}

	@Test
	public void stage34TakesEightFingersAtOnce() throws Exception {
		// There is no assert: the test passes as long as eight x y pairs on y 100, 70 apart from x
		// 40 to 530, play without an exception.
		new Driver(0).start(Stage34.class).play("tap 40 100 110 100 180 100 250 100 320 100 390 100 460 100 530 100");
	}

	@Test
	public void stage35() throws Exception {
		assertClears(Stage35.class, "accel 50 50 0;".repeat(60) + "tap 200 340; tap 200 340; tap 140 220; tap 60 430;"
				+ "accel -50 -50 0;".repeat(110) + "tap 560 260; tap 560 260; tap 320 400; tap 320 400; wait 1000", Stage36.class);
	}

	@Test
	public void stage36() throws Exception {
		assertClears(Stage36.class, "tap 120 326;".repeat(7) + "tap 520 326;".repeat(3) + "tap 320 400; tap 320 400; wait 1000", Stage37.class);
	}

	@Test
	public void stage37() throws Exception {
		assertClears(Stage37.class, "tap 120 280;".repeat(4) + "tap 120 440;".repeat(5) + "tap 520 280;".repeat(7) + "tap 520 440;".repeat(2)
				+ "tap 320 400; tap 320 400; wait 1000", Stage38.class);
	}
}
