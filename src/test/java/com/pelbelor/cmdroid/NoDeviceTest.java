/*
 * Checks that the no-device dialog comes back after a reconnect attempt while no unit is around.
 * It then checks that once the unit is in range the same reconnect button connects and leads to
 * the new-password prompt.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import psu.PowerSupply;

@RunWith(RobolectricTestRunner.class)
public class NoDeviceTest {
	@Test
	public void noDeviceFoundUntilTheUnitIsInRangeThenReconnectConnects() throws Exception {
		Phone phone = new Phone();
		phone.main();
		assertTrue(phone.runUntilDialog("NO DEVICE FOUND", 20000));
		// The negative button retries the search, which fails again and shows the dialog anew.
		Phone.tapButton(AlertDialog.BUTTON_NEGATIVE);
		phone.run(500);
		assertTrue(phone.runUntilDialog("NO DEVICE FOUND", 20000));
		assertFalse(BtDataPool.getInstance().isConnected());

		// The unit appears while the dialog is still open, so this second retry finds it.
		PowerSupply.inRange(RuntimeEnvironment.getApplication());
		Phone.tapButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().isConnected(), 20000));
		assertTrue(phone.runUntilDialog("Enter new bluetooth password:", 10000));
	}
}
