/*
 * Switches on msg.what: 1 shows a short Toast of the bundle's "content" string, 2 opens the
 * enter-password dialog and 3 calls showPasswordDialog(true); each case casts msg.obj to
 * MainActivity.
 */
package com.pelbelor.cmdroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UiMessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		Bundle received;
		MainActivity activity;
		switch (msg.what) {
		case 1:
			received = msg.getData();
			activity = (MainActivity) msg.obj;
			String receivedString = received.getString("content");
			Toast.makeText(activity, receivedString, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			activity = (MainActivity) msg.obj;
			activity.showEnterPasswordDialog();
			break;
		case 3:
			activity = (MainActivity) msg.obj;
			activity.showPasswordDialog(true);
			break;
		}
		super.handleMessage(msg);
	}
}
