/*
 * Drives the app the way a phone would, for every test. The constructor launches LoadingActivity,
 * and each run step advances the main looper by the real time that passed. Each step then launches
 * this app's started activities, tears down finishing ones, answers finished discovery, redraws
 * the top window if needed and echoes the log. runUntil and runUntilDialog poll that loop. The
 * static helpers find and tap dialogs, views and tabs, and Drawn records what a view draws so
 * assertions can inspect it.
 */
package com.pelbelor.cmdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import psu.PowerSupply;

/**
 * The phone's part under Robolectric: starts the launcher activity with window focus, keeps the
 * main looper going in real time, creates each activity of this app that is started by intent,
 * ends the ones that finish, draws the top window when it has changed, and says when Bluetooth
 * discovery has finished.
 */
class Phone {
	/**
	 * Controllers of this app's live activities in launch order; the last one is the top that
	 * tapTab, display and screenshot use.
	 */
	final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	/**
	 * Started intents aimed at another package or naming no component, kept in order instead of
	 * being launched.
	 */
	final List<Intent> otherIntents = new ArrayList<>();
	/**
	 * Only loggedIn sets this, so it is null for a Phone built directly.
	 */
	PowerSupply unit;
	boolean printLog = false;
	/**
	 * Created at the first redraw with the decor view's size at that moment, then reused.
	 */
	private Canvas display;
	/**
	 * Count of BTDataPool log entries already printed, so each one is printed once.
	 */
	private int logged = 0;

	Phone() {
		// A new Phone therefore already holds a set-up, focused loading activity.
		launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
	}

	/** The activity on top. */
	Activity top() {
		// Throws when every activity has finished and been removed.
		return running.get(running.size() - 1).get();
	}

	/** Runs the main looper for the given real time. */
	void run(long millis) {
		// Each step sleeps about 10 ms, then idles the looper for exactly the real time since the
		// previous step, so posted delays follow wall time; with zero or negative millis nothing
		// runs.
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			MainActivity.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Activities start before drawing so that a newly launched one is the top that gets
			// drawn.
			startAndEndActivities();
			finishDiscovery();
			display();
			if (printLog)
				printNewLog();
		}
	}

	/** Runs until the condition holds, for at most the given real time; says whether it held. */
	boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			run(50);
		// The condition is checked once more after the deadline so a late success still counts;
		// since each wait is a run(50), the deadline can be passed by about 50 ms.
		return condition.getAsBoolean();
	}

	/**
	 * Brings the power-supply stand-in in range with its settings file changed by the given
	 * key=value lines.
	 */
	static PowerSupply unitInRange(String... settings) throws IOException {
		// Reads stubs/psu.properties relative to the working directory and writes the merged
		// result into target, which must already exist.
		Properties properties = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/psu.properties"), StandardCharsets.UTF_8)) {
			properties.load(in);
		}
		// Splits at the first '=', so a value may itself contain '='; a setting without '=' makes
		// substring(0, -1) throw, and a repeated key keeps its last value.
		for (String setting : settings)
			properties.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		File file = new File("target", "psu-test.properties");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			properties.store(out, null);
		}
		// The property names the merged file and is set before inRange is called.
		System.setProperty("psu.settings", file.getPath());
		return PowerSupply.inRange(RuntimeEnvironment.getApplication());
	}

	/**
	 * Starts the app with the stand-in in range (see unitInRange) and its password saved from an
	 * earlier run, and runs until it has logged in.
	 */
	static Phone loggedIn(String... settings) throws IOException {
		PowerSupply unit = unitInRange(settings);
		// The password and the cleared first-login flag are saved before the Phone exists, so the
		// app starts as if it had logged in before.
		BtDataPool.getInstance().savePassword(RuntimeEnvironment.getApplication(), unit.password);
		BtDataPool.getInstance().saveFirstLoginFlag(RuntimeEnvironment.getApplication(), false);
		Phone phone = new Phone();
		phone.unit = unit;
		MainActivity main = phone.main();
		// Tab 1 becoming current marks a finished log-in, with up to 20 s for discovery and
		// connecting.
		assertTrue(phone.runUntil(() -> main.tabView.getCurrentTab() == 1, 20000));
		return phone;
	}

	/** Runs until the main screen is on top, and returns it. */
	MainActivity main() {
		// Allows 8 s of real time for the loading screen to hand over to MainActivity, and fails
		// the assertion otherwise.
		assertTrue(runUntil(() -> top() instanceof MainActivity, 8000));
		return (MainActivity) top();
	}

	/** Runs until a showing dialog holds the text; says whether one did. */
	boolean runUntilDialog(String text, long millis) {
		// The text may match part of any TextView line, because texts joins all of them.
		return runUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text), millis);
	}

	/** The latest dialog, if it is showing. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Robolectric still returns a dialog after it is dismissed, hence the isShowing check;
		// null therefore means nothing is showing, which tests use to see that a dialog closed.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Types the text into the showing dialog's field and taps its OK button. */
	static void enter(String text) {
		// Throws if no dialog is showing, if the dialog is not an AlertDialog, or if it has no
		// EditText.
		AlertDialog dialog = (AlertDialog) dialog();
		field(dialog.getWindow().getDecorView()).setText(text);
		tapButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the showing dialog's button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	static void tapButton(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null when there is
	 * none.
	 */
	private static EditText field(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText field = field(((ViewGroup) view).getChildAt(i));
			if (field != null)
				return field;
		}
		return null;
	}

	/** A finger's tap on the view at the given point of it. */
	static void tap(View view, float x, float y) {
		// Down and up come at the same instant with no movement, which is what a view treats as a
		// click.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void touch(View view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		// Both the down time and the event time are now, with meta state 0; going through
		// dispatchTouchEvent lets the view's listeners and onTouchEvent handle the event as a real
		// touch.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** A tap on the main screen's tab of the given index. */
	void tapTab(int tab) {
		TabView tabs = ((MainActivity) top()).tabView;
		// The tabs are five equal columns hit in the middle, so a width of 500 and tab 2 give x =
		// 250; the 100 ms run lets the switch be processed.
		tap(tabs, tabs.getWidth() * (tab + 0.5f) / 5, tabs.getHeight() / 2f);
		run(100);
	}

	/** The texts that a view and those in it show, one a line. */
	static String texts(View view) {
		// Buttons and EditTexts are TextViews too, so their labels and contents are included.
		String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	private void launch(Intent intent) {
		try {
			// Only explicit intents reach this point because the class comes from the component;
			// setup takes the activity through to resumed and visible before focus is given.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			running.add(controller);
			controller.windowFocusChanged(true);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void startAndEndActivities() {
		// Iterates over a copy so finishing controllers can be removed during the loop.
		for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
			if (controller.get().isFinishing()) {
				running.remove(controller);
				// Finishing activities go through pause, stop and destroy so their teardown code
				// runs.
				controller.pause().stop().destroy();
			}
		}
		Intent intent;
		// Drains every recorded start, including any recorded while launching, which the same loop
		// picks up.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null
					&& intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				launch(intent);
			else
				otherIntents.add(intent);
		}
	}

	/** The display: the top window is drawn again once something in it has changed. */
	private void display() {
		View root = top().getWindow().getDecorView();
		// A clean window is skipped, and so is one not yet laid out, because a zero-size bitmap
		// cannot be created.
		if (!root.isDirty() || root.getWidth() == 0)
			return;
		if (display == null)
			display = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing clears the dirty state, so later steps skip the window until something
		// invalidates it again.
		root.draw(display);
	}

	/** What the view shows when drawn: its texts and its lines (x0, y0, x1, y1, stroke width). */
	static Drawn drawn(View view) {
		// Always a fresh bitmap, independent of the display canvas; a view of zero width or height
		// makes createBitmap throw.
		Drawn drawn = new Drawn(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(drawn);
		return drawn;
	}

	/**
	 * Only these two overloads are recorded, so anything drawn through other Canvas calls is
	 * missing from the lists even though it is in the bitmap.
	 */
	static class Drawn extends Canvas {
		final Bitmap bitmap;
		final List<String> texts = new ArrayList<>();
		final List<float[]> lines = new ArrayList<>();

		Drawn(Bitmap bitmap) {
			super(bitmap);
			this.bitmap = bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			// The stroke width is kept as the fifth entry, which the tests use to tell curve
			// segments from axes.
			lines.add(new float[] { x0, y0, x1, y1, paint.getStrokeWidth() });
			super.drawLine(x0, y0, x1, y1, paint);
		}
	}

	/** Once discovery is off, the system tells those who wait for its end that it has finished. */
	private static void finishDiscovery() {
		Intent finished = new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Sent on every step while discovery is off and someone listens, so a receiver can get it
		// many times.
		if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()
				&& shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(finished))
			RuntimeEnvironment.getApplication().sendBroadcast(finished);
	}

	private void printNewLog() {
		// Only entries under the BTDataPool tag are printed.
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("BTDataPool");
		for (; logged < items.size(); logged++)
			System.out.println(items.get(logged).msg);
	}

	/** Writes a PNG of the top activity's window with its showing dialog over it. */
	File screenshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Drawn screen = drawn(root);
		Dialog dialog = dialog();
		if (dialog != null) {
			View view = dialog.getWindow().getDecorView();
			// The dialog is centred on the activity's window by shifting the same canvas before
			// drawing it.
			screen.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
			view.draw(screen);
		}
		// An existing file with the same name in target is overwritten.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
