/*
 * Saves the password 0000 while the unit holds 2468, so the saved password is refused. The test
 * expects the app to ask for a password, to ask again after the five-digit 24680, and to show
 * Wrong password after 1357. It also expects the saved 0000 to be kept and tab 5 to be selected.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import psu.PowerSupply;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {
	@Test
	public void aRefusedSavedPasswordAsksForItAndAWrongEntryIsRefused() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BtDataPool.getInstance().savePassword(app, "0000");
		BtDataPool.getInstance().saveFirstLoginFlag(app, false);
		// Set on the unit before the Phone starts, so that the unit's answer to the password check
		// is [B20] for 0000 and for 1357.
		PowerSupply.inRange(app).password = "2468";
		Phone phone = new Phone();
		MainActivity main = phone.main();
		assertTrue(phone.runUntilDialog("Enter password:", 20000));

		Phone.enter("24680");
		assertTrue(phone.runUntilDialog("Enter password:", 100));
		Phone.enter("1357");
		assertTrue(phone.runUntilDialog("Wrong password", 1000));
		assertEquals("0000", BtDataPool.getInstance().getPassword(app));
		assertEquals(5, main.tabView.getCurrentTab());
	}
}
