/*
 * Runs the whole app as a demonstration rather than a check. It asserts nothing, so it passes
 * whatever the app does, and its only outputs are the printed log and the screenshot path.
 */
package com.pelbelor.cmdroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import psu.PowerSupply;

/**
 * The start, not a test: runs the app from its launcher activity for -Dseconds (30 by default),
 * with the power-supply stand-in in range unless -Dpsu=off, printing the app's log, then writes a
 * PNG of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Any value but "off", including no property at all, brings the unit in range before the
		// phone starts.
		if (!"off".equals(System.getProperty("psu")))
			PowerSupply.inRange(RuntimeEnvironment.getApplication());
		Phone phone = new Phone();
		phone.printLog = true;
		// Integer.getInteger falls back to 30 when the property is missing or not a number, which
		// gives 30000 ms of real time.
		phone.run(Integer.getInteger("seconds", 30) * 1000L);
		System.out.println("Screen: " + phone.screenshot("screen").getAbsolutePath());
	}
}
