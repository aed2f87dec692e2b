package com.pelbelor.cmdroid;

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
public class SavedPasswordTest {
	@Test
	public void aLaterStartLogsInWithTheSavedPassword() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BtDataPool.getInstance().savePassword(app, "4321");
		BtDataPool.getInstance().saveFirstLoginFlag(app, false);
		PowerSupply.inRange(app).password = "4321";
		Phone phone = new Phone();
		MainActivity main = phone.main();
		assertTrue(phone.runUntil(() -> main.tabView.getCurrentTab() == 1, 20000));
		assertNull(Phone.dialog());
	}
}
