/*
 * Drives the app from launch through the Phone helper. The first test expects the loading screen
 * to give way to MainActivity within 5000 ms, and then every listed view to be laid out at a
 * non-zero size. The second expects back on the loading screen to finish it and kill the app's
 * process.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void splashFadesInThenStartsTheMainScreenWithAllItsViews() {
		Phone phone = new Phone();
		assertTrue(phone.top() instanceof LoadingActivity);
		assertTrue(phone.runUntil(() -> phone.top() instanceof MainActivity, 5000));
		// Runs 300 ms more before sizes are read, because a view that has not been laid out yet
		// has width and height 0 and would fail the loop below.
		phone.run(300);
		assertEquals(1, phone.running.size());
		int[] ids = { R.id.tabView, R.id.modeView, R.id.dataLayout, R.id.inPutView, R.id.outPutView,
				R.id.thermalAndCostView, R.id.lvGraphs, R.id.homeView, R.id.settingLayout, R.id.adjustView2,
				R.id.adjustThermalAndCostView, R.id.blankView, R.id.moreView, R.id.fullscreenHomeView };
		for (int id : ids) {
			View view = phone.top().findViewById(id);
			assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
		}
	}

	@Test
	public void backOnTheSplashEndsTheApp() {
		Phone phone = new Phone();
		phone.top().onBackPressed();
		assertTrue(phone.top().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
