/*
 * Checks the mode buttons: a tapped mode is sent to the unit and only shown once the pool reports
 * it back. Each mode also changes how many curve segments the adjust view draws. The helpers
 * locate buttons by a fixed layout of five equal slots inside 15-pixel side margins.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
	/** The x of mode button i's middle (0 standard, 1 silent, 2 gaming, 3 overclock, 4 custom). */
	private static float modeX(ModeView modes, int i) {
		// For example, a width of 330 gives 60-pixel slots, so the middle of button 3 is at 15 +
		// 60 × 3.5 = 225.
		return 15 + (modes.getWidth() - 30) / 5f * (i + 0.5f);
	}

	/** Taps mode button i. */
	static void tapMode(ModeView modes, int i) {
		// Buttons are hit at three quarters of the view's height, the same row that activePixels
		// samples.
		Phone.tap(modes, modeX(modes, i), modes.getHeight() * 0.75f);
	}

	/** How many of the button's pixels are the active colour. */
	private static int activePixels(ModeView modes, int i) {
		Bitmap screen = Phone.drawn(modes).bitmap;
		// Integer division here can make the slot up to four pixels narrower than the float slot
		// modeX uses, so the scan stays inside the button.
		int width = (modes.getWidth() - 30) / 5, active = 0;
		for (int x = 15 + width * i; x < 15 + width * (i + 1); x++)
			if (screen.getPixel(x, (int) (modes.getHeight() * 0.75f)) == 0xFF00C7B1)
				active++;
		return active;
	}

	private static long curveSegments(AdjustView2 curve) {
		// Segments are told apart from other lines by their stroke width of 8.
		return Phone.drawn(curve).lines.stream().filter(line -> line[4] == 8).count();
	}

	@Test
	public void aTappedModeIsSentAndShownOnceTheUnitEchoesIt() throws Exception {
		Phone phone = Phone.loggedIn("mode=1");
		MainActivity main = (MainActivity) phone.top();
		phone.tapTab(3);
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().getMode() == 1, 2000));

		// the tapped button is drawn again as soon as the finger lifts
		float x = modeX(main.modeView, 3), y = main.modeView.getHeight() * 0.75f;
		// Press and release are separated by 100 ms so the test can see that lifting the finger
		// alone marks the view for redraw.
		Phone.touch(main.modeView, MotionEvent.ACTION_DOWN, x, y);
		phone.run(100);
		Phone.touch(main.modeView, MotionEvent.ACTION_UP, x, y);
		assertTrue(main.modeView.isDirty());
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().getMode() == 3, 3000));
		// The unit receives 4 for app mode 3 and 2 for app mode 0, so the two numberings differ.
		assertEquals(4, phone.unit.mode);
		phone.run(700);
		assertTrue(activePixels(main.modeView, 3) > 0);
		assertEquals(0, activePixels(main.modeView, 1));
		// Overclock draws a single segment, while standard mode below draws nine.
		assertEquals(1, curveSegments(main.adjustView));

		tapMode(main.modeView, 0);
		assertTrue(phone.runUntil(() -> BtDataPool.getInstance().getMode() == 0, 3000));
		assertEquals(2, phone.unit.mode);
		assertEquals(9, curveSegments(main.adjustView));
	}
}
