/*
 * Logs in with a password already saved and the first-login flag cleared, and expects no dialog to
 * be left showing.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedPasswordTest {
	@Test
	public void aLaterStartLogsInWithTheSavedPasswordAndAsksNothing() throws Exception {
		Phone.loggedIn("password=4321");
		assertNull(Phone.dialog());
	}
}
