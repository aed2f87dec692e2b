/*
 * Click listener whose action is fixed at construction: with exitFlag true it exits the app,
 * otherwise it only cancels the dialog it holds. Neither path changes isDialogShowing.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;

class ConditionalClickListener implements View.OnClickListener {
	final MainActivity activity;
    final boolean flag;
    final AlertDialog dialog;
	
    ConditionalClickListener(MainActivity activity, boolean exitFlag, AlertDialog dialog) {
		this.activity = activity;
        this.flag = exitFlag;
        this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
        if (flag)
            activity.exitApp();
        else
            dialog.cancel();
    }
}
