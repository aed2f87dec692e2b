/*
 * Checks the exit confirmation. Cancelling it keeps the process and the Bluetooth connection
 * alive, while confirming it kills the process, clears the link and ends the data pool's worker
 * thread.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Process;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void backAsksFirstThenOkStopsTheDataPoolAndEndsTheApp() throws Exception {
		Phone phone = Phone.loggedIn();
		MainActivity main = (MainActivity) phone.top();
		main.onBackPressed();
		assertTrue(phone.runUntilDialog("Are you sure you want to exit?", 500));
		// The negative button cancels, and half a second of looper time follows so that a delayed
		// shutdown would have time to show.
		Phone.tapButton(AlertDialog.BUTTON_NEGATIVE);
		phone.run(500);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(BtDataPool.getInstance().isConnected());

		// OK is tapped without waiting, so the confirmation dialog must already be showing when
		// onBackPressed returns.
		main.onBackPressed();
		Phone.tapButton(AlertDialog.BUTTON_POSITIVE);
		phone.run(100);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(BtDataPool.getInstance().connection.link);
		// The worker thread is private, so it is read by reflection through its field name
		// "worker".
		assertFalse(((Thread) ReflectionHelpers.getField(BtDataPool.getInstance(), "worker")).isAlive());
	}
}
