/*
 * Follows a first connection from the loading screen: a connecting dialog, Bluetooth switched on,
 * a bond with the unit, a connected data pool, then the new-password prompt. The tabs only become
 * usable once that password is entered.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import psu.PowerSupply;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Test
	public void findsPairsAndConnectsToTheUnitThenEnablesTheTabsAfterLogIn() throws Exception {
		PowerSupply unit = PowerSupply.inRange(RuntimeEnvironment.getApplication());
		Phone phone = new Phone();
		MainActivity main = phone.main();
		assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains("Connecting..."));
		// Ten seconds of real time are allowed for discovery, bonding and the connection together.
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().isConnected(), 10000));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(BluetoothDevice.BOND_BONDED, unit.device.getBondState());
		assertTrue(phone.runUntilDialog("Enter new bluetooth password:", 10000));
		phone.tapTab(2);
		// Before the password is entered, a tap on tab 2 leaves the tab view at index 5 instead of
		// 2.
		assertEquals(5, main.tabView.getCurrentTab());
		Phone.enter("1234");
		// Accepting the password moves to tab 1, the same tab that Phone.loggedIn waits for, and
		// after that tab taps take effect.
		assertEquals(1, main.tabView.getCurrentTab());
		phone.tapTab(2);
		assertEquals(2, main.tabView.getCurrentTab());
	}
}
