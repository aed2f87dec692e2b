/*
 * Cancels the dialog and clears the activity's dialog flag; if the activity was locked, it unlocks
 * it, marks it connected and posts connectTask again on the UI handler.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final AlertDialog dialog;
	final MainActivity activity;

	CancelClickListener(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
		activity.isDialogShowing = false;
		if (activity.isLocked) {
			activity.isLocked = false;
			activity.isConnected = true;
			MainActivity.sleep(200);
			MainActivity.uiHandler.postDelayed(activity.connectTask, 10);
		}
	}
}
