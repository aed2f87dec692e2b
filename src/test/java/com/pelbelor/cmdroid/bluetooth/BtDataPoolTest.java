/*
 * Feeds raw text to the shared BtDataPool with onDataReceived and checks the values it keeps, the
 * unit conversions and the power ratios, with no connection involved. Each test pins one parsing
 * rule with a reply that should count and a reply that should not.
 */
package com.pelbelor.cmdroid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which the pool reads the unit's replies; the pool itself is not started. */
@RunWith(RobolectricTestRunner.class)
public class BtDataPoolTest {
	private final BtDataPool pool = BtDataPool.getInstance();

	@Test
	public void commandsSplitAcrossReadsAreJoinedAndABadStartDropsTheBuffer() {
		pool.onDataReceived("[V1100]");
		pool.onDataReceived("[V1230");
		assertEquals(100f, pool.getVoltage(), 0);
		pool.onDataReceived(".5]  [I1");
		assertEquals(230.5f, pool.getVoltage(), 0);
		// "2.5]" completes [I12.5], so current 1 becomes 2.5. The stray x is a bad start that
		// drops the rest of this read, so [V1120] and [I13] never apply and the voltage stays
		// 230.5.
		pool.onDataReceived("2.5]x[V1120][I13]");
		assertEquals(2.5f, pool.getCurrent1(), 0);
		assertEquals(230.5f, pool.getVoltage(), 0);
	}

	@Test
	public void aMalformedReplyIsDroppedAndTheNextOneCounts() {
		// [T1] has a key but no value and is expected to change nothing, while [T140] sets 40.
		pool.onDataReceived("[T1]");
		pool.onDataReceived("[T140]");
		assertEquals(40f, pool.getTemperature(), 0);
	}

	@Test
	public void voltsAndAmpsWithOtherThanUpToTwoDecimalsAreIgnored() {
		// Only [V25.01] changes voltage 2. The three-decimal 5.001, the non-numeric abc and the .5
		// all leave it at 5.01.
		pool.onDataReceived("[V25.01][V25.001][V2abc][I2-1][V2.5]");
		assertEquals(5.01f, pool.getVoltage2(), 0);
		pool.onDataReceived("[I27.25]");
		assertEquals(7.25f, pool.getCurrent2(), 0);
	}

	@Test
	public void modeEchoesAreOffsetAsSelectModeSendsThem() {
		// The expected offsets are [M1] to mode 1, [M2] to 0, [M3] to 2 and [M4] to 3.
		int[] modes = { 1, 0, 2, 3 };
		for (int i = 0; i < modes.length; i++) {
			pool.onDataReceived("[M" + (i + 1) + "]");
			assertEquals(modes[i], pool.getMode());
		}
	}

	@Test
	public void theModelReplyOfFourCharactersPicksTheModel() {
		// A model reply split over two reads still selects 1500 W. A following 650 selects 1200 W,
		// and X650 is expected to leave that choice as it is.
		pool.onDataReceived("F8");
		pool.onDataReceived("50C");
		assertEquals(ModelType.MODEL1500W, pool.getModel());
		pool.onDataReceived("650");
		assertEquals(ModelType.MODEL1200W, pool.getModel());
		pool.onDataReceived("X650");
		assertEquals(ModelType.MODEL1200W, pool.getModel());
	}

	@Test
	public void curvePointRepliesNeedFourDigits() {
		// Point 3 is stored at index 2, and the four digits 5005 are expected to give level 50 and
		// duty 50. The three-digit [m3600] leaves level at 50.
		pool.onDataReceived("[m35005]");
		assertEquals(50f, pool.getFanTempRanges()[2].level, 0);
		assertEquals(50f, pool.getFanTempRanges()[2].duty, 0);
		pool.onDataReceived("[m3600]");
		assertEquals(50f, pool.getFanTempRanges()[2].level, 0);
	}

	@Test
	public void fahrenheitConvertsEveryReadingButZero() {
		// 25 °C reads as 25 × 9/5 + 32 = 77 °F, but a reading of 0 stays 0 rather than 32.
		pool.setTempUnit("℉");
		pool.onDataReceived("[T125]");
		assertEquals(77f, pool.getTemperature(), 0);
		pool.onDataReceived("[T10]");
		assertEquals(0f, pool.getTemperature(), 0);
		// Puts Celsius back, because the pool is one instance shared by the other tests.
		pool.setTempUnit("℃");
	}

	@Test
	public void outputPowerIsSmoothedOverTwoReadingsAndRatiosStopAt99Percent() {
		// Output 2 is 12 V × 10 A = 120 W, and outputs 3 to 6 are zeroed. The first
		// getFilteredPower call records 120 W. After I2 becomes 20 the power is 240 W, the next
		// call averages (120 + 240) / 2 = 180, and the call after that gives 240.
		pool.onDataReceived("[V212][I210][V30][V40][V50][V60]");
		pool.getFilteredPower();
		pool.onDataReceived("[I220]");
		assertEquals((120 + 240) / 2f, pool.getFilteredPower(), 0);
		assertEquals(240f, pool.getFilteredPower(), 0);
		// 5.4 lies above the 5.3 top and stops at 0.99. 5.0 gives (5.0 − 4.7) / (5.3 − 4.7) = 0.5.
		assertEquals(0.99f, pool.ratio(5.4f, 5.3f, 4.7f), 0);
		assertEquals(0.5f, pool.ratio(5.0f, 5.3f, 4.7f), 1e-5);
	}

	@Test
	public void anUnknownCurrencyFallsBackToTheFirst() {
		// Lower-case usd is still expected to match. The unknown XYZ falls back to the first
		// currency, AUD.
		pool.setCurrency("usd");
		assertEquals("US$", pool.getCurrencySymbol());
		pool.setCurrency("XYZ");
		assertEquals("AUD", pool.getCurrencyCode());
	}

	@Test
	public void onlyASavedFlagOfOneOrNoneCountsAsFirstLogin() {
		Context app = RuntimeEnvironment.getApplication();
		// A fresh application has no saved flag, which counts as a first login, and a saved true
		// counts as one too.
		assertTrue(pool.isFirstTimeLogin(app));
		pool.saveFirstLoginFlag(app, false);
		assertFalse(pool.isFirstTimeLogin(app));
		pool.saveFirstLoginFlag(app, true);
		assertTrue(pool.isFirstTimeLogin(app));
	}
}
