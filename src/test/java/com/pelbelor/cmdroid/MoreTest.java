/*
 * Checks the More tab's buttons. The first five each send one view intent for a web page, and the
 * sixth changes the password on the unit and in preferences. It also checks that a tap below the
 * buttons shows the version text, which is gone after a few seconds.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Test
	public void theButtonsOpenTheirPagesAndChangeThePasswordAndATapElsewhereShowsTheVersion() throws Exception {
		Phone phone = Phone.loggedIn();
		MainActivity main = (MainActivity) phone.top();
		MoreView more = main.moreView;
		phone.tapTab(4);
		// The button rectangles are read by reflection; entries 0 to 4 are the page links and
		// entry 5 is the password button.
		Rect[] buttons = ReflectionHelpers.getField(more, "buttonRects");
		String[] pages = { "https://account.vendor.example/LogOn.aspx", "http://www.vendor.example/fanzone/",
				"http://www.vendor.example/service/whereToBuy.html",
				"http://www.vendor.example/power-supply-calculator/", "http://www.vendor.example/" };
		for (int i = 0; i < 5; i++) {
			Phone.tap(more, buttons[i].exactCenterX(), buttons[i].exactCenterY());
			phone.run(50);
			// These intents name no component of this app, so Phone collects them instead of
			// launching them, one per tap in order.
			Intent page = phone.otherIntents.get(i);
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}

		Phone.tap(more, buttons[5].exactCenterX(), buttons[5].exactCenterY());
		assertTrue(phone.runUntilDialog("Enter new bluetooth password:", 1000));
		Phone.enter("8642");
		assertEquals("8642", phone.unit.password);
		assertEquals("8642", BtDataPool.getInstance().getPassword(RuntimeEnvironment.getApplication()));

		phone.tapTab(4);
		// The tap lands midway between the sixth button's bottom edge and the bottom of the view,
		// where the version appears.
		Phone.tap(more, more.getWidth() / 2f, (buttons[5].bottom + more.getHeight()) / 2f);
		// Right after the tap more than 20 pixels near the version colour must be drawn, and 3.5 s
		// later there must be none.
		assertTrue(versionPixels(more, buttons[5].bottom) > 20);
		phone.run(2000);
		assertTrue(Phone.drawn(more).texts.contains("1.0"));
		phone.run(1500);
		assertEquals(0, versionPixels(more, buttons[5].bottom));
	}

	/** The pixels near the version's colour drawn in the view between the given row and its bottom. */
	private static int versionPixels(MoreView more, int top) {
		// Scans every pixel from the given row down to the bottom of a fresh drawing, using colour
		// thresholds instead of an exact value.
		Bitmap drawn = Phone.drawn(more).bitmap;
		int count = 0;
		for (int y = top; y < drawn.getHeight(); y++)
			for (int x = 0; x < drawn.getWidth(); x++) {
				int pixel = drawn.getPixel(x, y);
				if (Color.red(pixel) < 60 && Color.green(pixel) > 150 && Color.blue(pixel) > 130)
					count++;
			}
		return count;
	}
}
