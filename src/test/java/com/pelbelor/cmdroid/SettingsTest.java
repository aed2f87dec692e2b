/*
 * Checks the settings cells on the adjust tab. The thermal cell switches the app's screens to
 * Fahrenheit, and the currency cell changes the symbol. The rate cell refuses 1000 but accepts
 * 999, which then drives the expense. It also checks that drawTextInRect reports the box its
 * auto-sized text takes and returns when the text is blank.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The bounds are private Rect fields read by name, and the tap goes to their exact centre.
	 */
	static void tapCell(AdjustThermalAndCostView cells, String bounds) {
		Rect cell = ReflectionHelpers.getField(cells, bounds);
		Phone.tap(cells, cell.exactCenterX(), cell.exactCenterY());
	}

	@Test
	public void theUnitCurrencyAndRateCellsChangeWhatTheScreensShow() throws Exception {
		Phone phone = Phone.loggedIn("V1=230", "I1=2.5", "T=40");
		MainActivity main = (MainActivity) phone.top();
		AdjustThermalAndCostView cells = main.adjustThermalAndCostView;
		phone.tapTab(3);
		phone.run(500);

		tapCell(cells, "thermalBounds");
		// Item 1 is Fahrenheit, so 40 ℃ × 9/5 + 32 appears as 104 ℉.
		shadowOf((AlertDialog) Phone.dialog()).clickOnItem(1);
		phone.run(1000);
		assertTrue(Phone.drawn(main.thermalAndCostView).texts.contains("104 ℉"));
		assertEquals("104.0℉", ((Map) main.itemList.get(8)).get("value2"));
		// These axis labels are 10, 40 and 80 ℃ converted to Fahrenheit.
		assertTrue(Phone.drawn(main.adjustView).texts.containsAll(java.util.Arrays.asList("50", "104", "176")));

		tapCell(cells, "costBounds");
		// Item 9 of the currency list is USD.
		shadowOf((AlertDialog) Phone.dialog()).clickOnItem(9);
		phone.run(200);
		assertTrue(Phone.drawn(cells).texts.containsAll(java.util.Arrays.asList("USD", "US$0.00")));

		tapCell(cells, "kwhBounds");
		// A rate of 1000 is refused: the dialog stays open and the pool's rate is unchanged.
		Phone.enter("1000");
		assertNotNull(Phone.dialog());
		assertEquals("0.00", BtDataPool.getInstance().getElectricityRate());
		Phone.enter("999");
		assertNull(Phone.dialog());
		phone.run(200);
		// Each 0.5 s sample costs 575 W × 0.5 s ÷ 3600000 × 999 ≈ 0.08, so two samples make the
		// 0.16 checked next.
		assertTrue(Phone.drawn(cells).texts.contains("US$999.00"));
		// expense: two half-second samples of 230 V x 2.5 A at 999 a kWh
		assertTrue(Phone.drawn(main.thermalAndCostView).texts.containsAll(java.util.Arrays.asList("US$999.00", "US$0.16")));
	}

	@Test
	public void textOfAutomaticSizeReportsTheBoxItTakesAndBlankTextIsDrawnToo() throws Exception {
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		Rect cell = new Rect(0, 0, 200, 100);
		// In a 100-pixel-high cell with ratio 0.5, the automatically sized text must report a
		// height above 40 and at most 50.
		Rect text = CanvasDrawer.drawTextInRect(canvas, cell, false, 0, Typeface.DEFAULT, -1, Color.WHITE, "USD", 0.5f, false, 0, true);
		assertTrue(text.height() > 40 && text.height() <= 50);
		// Blank text is drawn on a daemon thread joined for at most 5 s, so a hang fails the
		// assertion instead of blocking the run or the JVM's exit.
		Thread blank = new Thread(() -> CanvasDrawer.drawTextInRect(canvas, cell, false, 0, Typeface.DEFAULT, -1, Color.WHITE, "   ", 0.5f, false, 0, true));
		blank.setDaemon(true);
		blank.start();
		blank.join(5000);
		assertFalse(blank.isAlive());
	}
}
