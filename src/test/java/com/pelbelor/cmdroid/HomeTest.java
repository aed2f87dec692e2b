/*
 * Checks that the home tab shows the model named in the unit settings by sampling the colour at
 * the centre of the drawn home view.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void theHomeTabShowsThePictureOfTheReportedModel() throws Exception {
		Phone phone = Phone.loggedIn("model=F850");
		MainActivity main = (MainActivity) phone.top();
		phone.tapTab(0);
		assertEquals(View.VISIBLE, main.homeView.getVisibility());
		// The fullscreen home view stays gone while the in-tab home view is visible.
		assertEquals(View.GONE, main.findViewById(R.id.fullscreenHomeView).getVisibility());
		// the 1500 W picture's colour, in the middle of the view
		assertEquals(0xFFC06A1C, Phone.drawn(main.homeView).bitmap.getPixel(main.homeView.getWidth() / 2,
				main.homeView.getHeight() / 2));
	}
}
