/*
 * Checks the monitor tab's ten charts, using a unit that cycles through four voltages. It reads
 * V-AC's history from the adapter rows and checks the last nine samples, newest first, as
 * fractions of 300 V. It also checks that the chart view draws its caption, and it squeezes the
 * tab view after layout to cover a resize.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	@Test
	public void theChartsShowTheLastNineSamplesNewestFirst() throws Exception {
		String[] voltages = { "230.1", "229.6", "230.4", "231.0" };
		// The unit reports these voltages in turn and starts over after the last one, which the
		// modulo check below relies on.
		Phone phone = Phone.loggedIn("V1=" + String.join(",", voltages));
		MainActivity main = (MainActivity) phone.top();
		// the tabs follow a resize after their first layout, as on a rotation
		TabView tabs = main.tabView;
		tabs.layout(tabs.getLeft(), tabs.getTop(), tabs.getLeft() + tabs.getWidth() / 2, tabs.getBottom());
		phone.tapTab(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvGraphs).getVisibility());
		// Six seconds of sampling fill the nine-entry history the assertions expect.
		phone.run(6000);

		List<Map> rows = main.itemList;
		assertEquals(10, rows.size());
		assertEquals("V-AC", rows.get(0).get("caption1"));
		assertEquals("COST", rows.get(9).get("caption1"));
		// V-AC's chart holds V1 over 300 V full scale, each sample the one before the next
		Vector history = GraphListAdapter.parseFloatVector((String) rows.get(0).get("ratio1"));
		assertEquals(9, history.size());
		// Which voltage is newest depends on timing, so it is found by matching the value instead
		// of being assumed.
		int newest = indexOf(voltages, (Float) history.get(0));
		assertEquals(voltages[newest] + "V", rows.get(0).get("value1"));
		// Stepping back through the cycle uses +36 to keep the operand positive; for example,
		// newest 1 and i 8 give 29 % 4 = 1.
		for (int i = 0; i < 9; i++)
			assertEquals(Float.parseFloat(voltages[(newest - i + 36) % 4]) / 300, (Float) history.get(i), 1e-4);

		LineChartView firstChart = (LineChartView) ((android.widget.ListView) main.findViewById(R.id.lvGraphs)).getChildAt(0);
		assertTrue(Phone.drawn(firstChart).texts.contains("V-AC"));
	}

	/**
	 * Returns the voltage whose value divided by 300 is within 1e-4 of the ratio, and fails with
	 * the ratio as the message otherwise.
	 */
	private static int indexOf(String[] voltages, float ratio) {
		for (int i = 0; i < voltages.length; i++)
			if (Math.abs(Float.parseFloat(voltages[i]) / 300 - ratio) < 1e-4)
				return i;
		throw new AssertionError(ratio);
	}
}
