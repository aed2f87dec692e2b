package com.pelbelor.cmdroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app from its launcher activity for -Dseconds (30 by default),
 * printing the app's log, then writes a PNG of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		phone.printLog = true;
		phone.run(Integer.getInteger("seconds", 30) * 1000L);
		System.out.println("Screen: " + phone.screenshot("screen").getAbsolutePath());
	}
}
