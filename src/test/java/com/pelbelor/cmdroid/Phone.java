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
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part under Robolectric: starts the launcher activity with window focus, keeps the
 * main looper going in real time, creates each activity of this app that is started by intent,
 * ends the ones that finish, and says when Bluetooth discovery has finished.
 */
class Phone {
	final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	boolean printLog = false;
	private int logged = 0;

	Phone() {
		launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
	}

	/** The activity on top. */
	Activity top() {
		return running.get(running.size() - 1).get();
	}

	/** Runs the main looper for the given real time. */
	void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			MainActivity.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			startAndEndActivities();
			finishDiscovery();
			if (printLog)
				printNewLog();
		}
	}

	/** Runs until the condition holds, for at most the given real time; says whether it held. */
	boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			run(50);
		return condition.getAsBoolean();
	}

	/** Runs until the main screen is on top, and returns it. */
	MainActivity main() {
		assertTrue(runUntil(() -> top() instanceof MainActivity, 8000));
		return (MainActivity) top();
	}

	/** Runs until a showing dialog holds the text; says whether one did. */
	boolean runUntilDialog(String text, long millis) {
		return runUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text), millis);
	}

	/** The latest dialog, if it is showing. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Types the text into the showing dialog's field and taps its OK button. */
	static void enter(String text) {
		AlertDialog dialog = (AlertDialog) dialog();
		field(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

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

	/** A finger's tap on the view at the given point, in fractions of its size. */
	static void tap(View view, float x, float y) {
		long time = android.os.SystemClock.uptimeMillis();
		x *= view.getWidth();
		y *= view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The texts that a view and those in it show, one a line. */
	static String texts(View view) {
		String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	private void launch(Intent intent) {
		try {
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
		for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
			if (controller.get().isFinishing()) {
				running.remove(controller);
				controller.pause().stop().destroy();
			}
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null
					&& intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				launch(intent);
		}
	}

	/** Once discovery is off, the system tells those who wait for its end that it has finished. */
	private static void finishDiscovery() {
		Intent finished = new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()
				&& shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(finished))
			RuntimeEnvironment.getApplication().sendBroadcast(finished);
	}

	private void printNewLog() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("BTDataPool");
		for (; logged < items.size(); logged++)
			System.out.println(items.get(logged).msg);
	}

	/** Writes a PNG of the top activity's window with its showing dialog over it. */
	File screenshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View view = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
			view.draw(canvas);
		}
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
