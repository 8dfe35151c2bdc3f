package com.cyranor.DOOORS2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher: starts the app at its title and plays the steps of -Dplay, from the progress of
 * -Dclearstage. See the README for the step words.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Driver driver = new Driver(Integer.getInteger("clearstage", 0)).start(MainActivity.class);
		driver.play(System.getProperty("play", ""));
		System.out.println("progress: clearstage=" + driver.clearstage());
	}
}
