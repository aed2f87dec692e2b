/*
 * Click listener that cancels its dialog, clears the activity's isDialogShowing flag and then
 * exits the app.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
	final MainActivity activity;
	final AlertDialog dialog;
	
    CancelDialogListener(MainActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancel();
		
		// Cleared once the dialog is cancelled, so the activity's flag matches what is on screen.
		activity.isDialogShowing = false;
        
        activity.exitApp();
	}
}
