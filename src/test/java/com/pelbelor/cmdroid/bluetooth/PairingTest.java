/*
 * Runs PairTask.doInBackground directly on the test thread, and calls the controller's
 * pairingReceiver with hand-made bond-state broadcasts. The tests then read the outcome from
 * Robolectric's shadow of one device at a fixed address.
 */
package com.pelbelor.cmdroid.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How pairing reads the unit's bond state. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final BluetoothController controller = new BluetoothController();
	private final BluetoothDevice unit = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);

	@Test
	public void aUnitAlreadyBondedCountsAsPaired() {
		shadowOf(unit).setBondState(BluetoothDevice.BOND_BONDED);
		// 0 is the result expected when the device is already bonded.
		assertEquals(0, (int) new PairTask(controller).doInBackground(new String[] { ADDRESS }));
	}

	@Test
	public void bondingInProgressIsNoFailureAndLeavesThePinRetryForOne() {
		// Makes this device the controller's pairingDevice, so the receiver's handling of the
		// broadcast below is expected to apply to it.
		controller.pairingDevice = unit;
		Intent changed = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, unit);
		shadowOf(unit).setBondState(BluetoothDevice.BOND_BONDING);
		controller.pairingReceiver.onReceive(RuntimeEnvironment.getApplication(), changed);
		// While the device is still BOND_BONDING, no PIN is set.
		assertNull(shadowOf(unit).getPin());
		shadowOf(unit).setBondState(BluetoothDevice.BOND_NONE);
		controller.pairingReceiver.onReceive(RuntimeEnvironment.getApplication(), changed);
		// Dropping back to BOND_NONE is expected to set the PIN 0000.
		assertArrayEquals("0000".getBytes(), shadowOf(unit).getPin());
	}
}
