/*
 * Checks the custom fan curve end to end. Starting from a unit curve in settings, the test
 * switches to custom mode, compares the app's four points and drawn segments with it, then drags
 * points. It checks that a legal drag is sent to the unit and an illegal one is refused. It also
 * checks that the tooltip follows the Fahrenheit setting.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.graphics.Point;
import android.view.MotionEvent;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;
import com.pelbelor.cmdroid.bluetooth.FanTempRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanCurveTest {
	/** Where the curve view draws a point of the given temperature and fan duty. */
	private static Point at(AdjustView2 curve, int temperature, int duty) {
		// Both values are cut to whole tens before scaling, so temperature 45 lands on the same
		// column as 40. Duty rows count upward from the bottom margin, and the margins are
		// truncated to int before the offset is added.
		return new Point((int) ((int) curve.leftMargin + temperature / 10 * curve.columnWidth),
				(int) ((int) (curve.getHeight() - curve.bottomMargin) - duty / 10 * curve.rowHeight));
	}

	/**
	 * The press, one move straight to the target and the release all happen at the same instant,
	 * with no looper time between them.
	 */
	private static void drag(AdjustView2 curve, Point from, Point to) {
		Phone.touch(curve, MotionEvent.ACTION_DOWN, from.x, from.y);
		Phone.touch(curve, MotionEvent.ACTION_MOVE, to.x, to.y);
		Phone.touch(curve, MotionEvent.ACTION_UP, to.x, to.y);
	}

	/**
	 * The pool's first four curve points as "level:duty" strings with fractions truncated, for
	 * example "70:80".
	 */
	private static String[] curveOfTheApp() {
		String[] points = new String[4];
		for (int i = 0; i < 4; i++) {
			FanTempRange range = BtDataPool.getInstance().getFanTempRanges()[i];
			points[i] = (int) range.level + ":" + (int) range.duty;
		}
		return points;
	}

	@Test
	public void theCustomModeDrawsTheUnitsCurveAndADraggedPointIsSentWithinItsRange() throws Exception {
		// Each curve entry is temperature then duty in two digits each, so 2002 becomes 20:20 and
		// 7008 becomes 70:80, as the later array check shows.
		Phone phone = Phone.loggedIn("mode=1", "curve=2002,4004,6006,7008");
		MainActivity main = (MainActivity) phone.top();
		AdjustView2 curve = main.adjustView;
		phone.tapTab(3);
		// Index 4 is the custom button, which is the mode that shows an editable curve.
		ModesTest.tapMode(main.modeView, 4);
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().getMode() == 4, 3000));
		// The extra second after the mode change gives the app time to have the unit's curve
		// before it is compared.
		phone.run(1000);
		assertArrayEquals(new String[] { "20:20", "40:40", "60:60", "70:80" }, curveOfTheApp());
		Point first = at(curve, 20, 20);
		// A stroke width of 8 marks curve segments, and one of them has to start exactly at the
		// first point's pixel.
		assertTrue(Phone.drawn(curve).lines.stream().anyMatch(line -> line[4] == 8 && line[0] == first.x && line[1] == first.y));

		drag(curve, at(curve, 40, 40), at(curve, 50, 50));
		phone.run(500);
		// The unit now holds the second point as "5005", which is 50 degrees at 50 percent.
		assertEquals("5005", phone.unit.curve[1]);
		assertEquals("50:50", curveOfTheApp()[1]);

		// past the next point's temperature: refused, nothing sent
		phone.run(500);
		// The target of 70 degrees lies beyond the third point's 60, so both the unit and the app
		// must keep 50:50.
		drag(curve, at(curve, 50, 50), at(curve, 70, 50));
		phone.run(500);
		assertEquals("5005", phone.unit.curve[1]);
		assertEquals("50:50", curveOfTheApp()[1]);

		// in Fahrenheit the tooltip converts the point's temperature, as the axis does
		SettingsTest.tapCell(main.adjustThermalAndCostView, "thermalBounds");
		// Item 1 of the thermal-unit list is Fahrenheit, and 50 ℃ × 9/5 + 32 gives the 122 ℉
		// expected in the tooltip.
		shadowOf((AlertDialog) Phone.dialog()).clickOnItem(1);
		phone.run(500);
		assertTrue(Phone.drawn(curve).texts.contains("122℉, 50%"));
	}
}
