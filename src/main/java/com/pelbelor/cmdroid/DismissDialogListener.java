/*
 * Click listener that only cancels its dialog, leaving the activity's isDialogShowing flag and app
 * state unchanged.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final MainActivity activity;
    final AlertDialog dialog;
    
    DismissDialogListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
