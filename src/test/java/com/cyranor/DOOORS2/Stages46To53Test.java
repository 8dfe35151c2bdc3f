/*
 * Routes for stages 46 to 53. Taps at y 790 fall in the item bar, where x 442 sits in item 4's
 * slot (392 to 492).
 */
package com.cyranor.DOOORS2;

import static com.cyranor.DOOORS2.Driver.assertClears;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Stages46To53Test {
	@Test
	public void stage46() throws Exception {
		assertClears(Stage46.class, "tap 410 660; tap 198 790; tap 70 440; tap 320 490; tap 320 670; tap 570 440; tap 76 790; tap 320 490; tap 320 670; tap 320 400; tap 320 400; wait 1000", Stage47.class);
	}

	@Test
	public void stage47() throws Exception {
		// One accel step of 20 on x before the door tap is the whole route.
		assertClears(Stage47.class, "accel 20 0 0; tap 320 400; wait 1000", Stage48.class);
	}

	@Test
	public void stage48() throws Exception {
		assertClears(Stage48.class, "tap 119 412; tap 519 412; tap 591 412; tap 320 400; tap 320 400; wait 1000", Stage49.class);
	}

	@Test
	public void stage49() throws Exception {
		// Taps repeat on four points along y 428: three, one, five and one times.
		assertClears(Stage49.class, "tap 70 428; tap 70 428; tap 70 428; tap 174 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 466 428; tap 570 428; tap 320 400; tap 320 400; wait 1000", Stage50.class);
	}

	@Test
	public void stage50() throws Exception {
		// Four points along y 324 take three, four, one and two taps, then 20 frames pass before
		// the rest.
		assertClears(Stage50.class, "tap 152 324; tap 152 324; tap 152 324; tap 236 324; tap 236 324; tap 236 324; tap 236 324; tap 404 324; tap 488 324; tap 488 324; frames 20; tap 320 470; tap 76 790; tap 320 630; tap 320 630; frames 15; tap 320 400; tap 320 400; wait 1000", Stage51.class);
	}

	@Test
	public void stage51() throws Exception {
		assertClears(Stage51.class, "tap 128 390; frames 152; tap 512 390; tap 320 400; tap 320 400; wait 1000", Stage52.class);
	}

	@Test
	public void stage52() throws Exception {
		// The counts matter: 210 tilted steps, one step back, 355 level, 420 tilted the other way,
		// one step back, 224 level, then the door.
		assertClears(Stage52.class, "tap 320 620; tap 442 790; tap 320 240; tap 320 670; " + "accel 50 50 0; ".repeat(210) + "accel -43.30127 -43.30127 0; "
				+ "accel 0 0 0; ".repeat(355) + "accel -50 -50 0; ".repeat(420) + "accel 43.30127 43.30127 0; " + "accel 0 0 0; ".repeat(224)
				+ "tap 320 400; tap 320 400; wait 1000", Stage53.class);
	}

	@Test
	public void stage53() throws Exception {
		assertClears(Stage53.class, "tap 120 280; tap 120 280; tap 120 280; tap 120 280; tap 120 280; tap 520 280; tap 520 280; tap 520 280; tap 520 440; tap 520 440; tap 320 400; tap 320 400; wait 1000", Stage54.class);
	}
}
