/*
 * When run, sets the activity's isConnected flag and shows a NO DEVICE FOUND error dialog.
 */
package com.pelbelor.cmdroid;

class NoDeviceRunnable implements Runnable {
	final MainActivity activity;

	NoDeviceRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isConnected = true;
		activity.showErrorDialog("NO DEVICE FOUND");
	}
}
