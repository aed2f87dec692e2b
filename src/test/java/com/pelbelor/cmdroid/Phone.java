package com.pelbelor.cmdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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
 * and ends the ones that finish.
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

	/** The latest dialog, if it is showing. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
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
