/*
 * With no unit in range the app shows its no-device dialog, and the test checks that its positive
 * button kills the process.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NoDeviceExitTest {
	@Test
	public void exitOnTheNoDeviceDialogEndsTheApp() {
		Phone phone = new Phone();
		phone.main();
		assertTrue(phone.runUntilDialog("NO DEVICE FOUND", 20000));
		// The process is already reported killed right after the click, with no looper time in
		// between.
		Phone.tapButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
