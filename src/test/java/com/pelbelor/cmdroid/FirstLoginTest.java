/*
 * Checks the first log-in against a unit that still has its default password. A five-digit entry
 * is refused and the dialog stays open. A four-digit one is sent to the unit, saved in the app's
 * preferences, and clears the first-login flag.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import psu.PowerSupply;

@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {
	@Test
	public void firstLoginChecksTheDefaultPasswordThenSetsAndSavesANewOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PowerSupply unit = PowerSupply.inRange(app);
		Phone phone = new Phone();
		phone.main();
		// Twenty seconds cover discovery, bonding and connecting before the prompt appears.
		assertTrue(phone.runUntilDialog("Enter new bluetooth password:", 20000));

		Phone.enter("12345");
		assertNotNull(Phone.dialog());
		// After the refused entry the unit still holds its original "0000".
		assertEquals("0000", unit.password);

		Phone.enter("4321");
		assertNull(Phone.dialog());
		assertEquals("4321", unit.password);
		assertEquals("4321", BtDataPool.getInstance().getPassword(app));
		assertFalse(BtDataPool.getInstance().isFirstTimeLogin(app));
	}
}
