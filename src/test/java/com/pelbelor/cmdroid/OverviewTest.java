/*
 * Checks the overview panels against the unit's readings. The first test checks values the app
 * computes (input and output power, efficiency), the readings it formats, and the thermal and cost
 * panel. The second checks that the input and output panels can be built without attributes and
 * still draw their captions.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	@Test
	public void theOverviewShowsWhatTheAppComputesFromTheUnitsReadings() throws Exception {
		// The six voltage and current pairs feed the input and output panels, while R, P and T
		// feed fan speed, PFC and temperature.
		Phone phone = Phone.loggedIn("V1=230", "I1=2.5", "V2=5", "I2=10", "V3=3.3", "I3=10", "V4=5", "I4=1",
				"V5=12", "I5=20", "V6=12", "I6=10", "R=1500", "P=0.75", "T=40");
		MainActivity main = (MainActivity) phone.top();
		assertEquals(View.VISIBLE, main.inputView.getVisibility());
		// The input panel's texts are polled until the first reading arrives, and another second
		// then lets the rest arrive.
		assertTrue(phone.runUntil(() -> Phone.drawn(main.inputView).texts.contains("230.0V"), 5000));
		phone.run(1000);

		// P-IN = 230 x 2.5; P-OUT = 12 x 20 + 12 x 10 + 5 x 10 + 3.3 x 10 + 5 x 1; EFF = 448 / 575
		assertEquals(Arrays.asList("INPUT", "V-AC", "230.0V", "I-AC", "2.5A", "P-IN", "575W", "P-OUT", "448W",
				"PFC", "75%", "EFF", "77%"), Phone.drawn(main.inputView).texts);
		assertTrue(Phone.drawn(main.outputView).texts.containsAll(Arrays.asList("12V1", "12.0V", "20.0A", "12V2",
				"12.0V", "10.0A", "5V", "5.0V", "10.0A", "3.3V", "3.3V", "10.0A", "5VSB", "5.0V", "1.0A")));
		// With no rate set, both the per-kWh price and the expense stay zero in the default AUD
		// currency.
		assertEquals(Arrays.asList("THERMAL", "COST", "FAN", "1500 RPM", "TEMP", "40 ℃", "CURRENCY", "AUD", "1KWH",
				"AU$0.00", "EXPENSE", "AU$00.00"), Phone.drawn(main.thermalAndCostView).texts);
	}

	@Test
	public void panelsBuiltWithADefaultStyleDrawTheirNames() {
		Context context = RuntimeEnvironment.getApplication();
		// The panels are built with null attributes and style 0, then laid out by hand because
		// they have no parent.
		View input = new InputView(context, null, 0), output = new OutputView(context, null, 0);
		input.layout(0, 0, 480, 200);
		output.layout(0, 0, 480, 300);
		assertTrue(Phone.drawn(input).texts.containsAll(Arrays.asList("V-AC", "EFF")));
		assertTrue(Phone.drawn(output).texts.containsAll(Arrays.asList("12V1", "5VSB")));
	}
}
