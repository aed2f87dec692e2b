/*
 * Same flow as PasswordChangeListener, but it goes through queryB3 and leaves the first-login flag
 * as it is. A failed query also shows a "Wrong password" error dialog while this dialog stays
 * open.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

class PasswordSetListener implements View.OnClickListener {
	final MainActivity activity;
	final EditText input;
	final AlertDialog dialog;
	
	PasswordSetListener(MainActivity activity, EditText input, AlertDialog dialog) {
		this.activity = activity;
		this.input = input;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
        String s = input.getText().toString();
        
        // Any 4 characters pass. Other lengths log and return without closing the dialog.
        if (s.length() != 4) {
            BtDataPool.getInstance().log("Length must be 4.");
            
            return;
        }
        
        if(BtDataPool.getInstance().queryB3(s)) {
            BtDataPool.getInstance().log("set successfully");
            
            // The password is stored only after queryB3 accepts it, before the session is reset.
            BtDataPool.getInstance().savePassword(activity.instance, s);
            
            activity.resetSession();
            
            dialog.cancel();
        }
        else {
            BtDataPool.getInstance().log("set failed");
            activity.showErrorDialog("Wrong password");
        }
    }
}
