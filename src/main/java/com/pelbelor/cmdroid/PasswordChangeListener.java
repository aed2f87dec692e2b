/*
 * Handles the confirm click of a password-change dialog. It reads the typed text, requires exactly
 * 4 characters and sends it through BtDataPool's queryB1. On success it saves the password, clears
 * the first-login flag, resets the session and closes the dialog. On failure it only logs, so the
 * dialog stays open for another try.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

class PasswordChangeListener implements View.OnClickListener {
	final MainActivity activity;
	final EditText input;
	final AlertDialog dialog;
	
	PasswordChangeListener(MainActivity activity, EditText input, AlertDialog dialog) {
		this.activity = activity;
		this.input = input;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
        String s = input.getText().toString();
        
        // Length counts characters, so any 4 characters pass. A wrong length logs and leaves the
        // dialog open.
        if (s.length() != 4) {
            BtDataPool.getInstance().log("Password length must be 4.");
            return;
        }
        
        if(BtDataPool.getInstance().queryB1(s)) {
            BtDataPool.getInstance().log("Set successfully");
            
            // Saving and clearing the flag happen only after queryB1 succeeds, and both come
            // before resetSession.
            BtDataPool.getInstance().savePassword(activity.instance, s);
            BtDataPool.getInstance().saveFirstLoginFlag(activity.instance, false);
            
            activity.resetSession();
            
            dialog.cancel();
        }
        else {
            BtDataPool.getInstance().log("Set failed");
        }
    }
}
