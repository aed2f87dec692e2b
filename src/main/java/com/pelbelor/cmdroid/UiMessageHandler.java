package com.pelbelor.cmdroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UiMessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		Bundle received;
		MainActivity myObj;
		// msg.obj must be the MainActivity. Code 1 toasts the "content" string, 2 asks for the
		// password, 3 calls showPasswordDialog(true).
		switch (msg.what) {
		case 1:
			received = msg.getData();
			myObj = (MainActivity) msg.obj;
			String receivedString = received.getString("content");
			Toast.makeText(myObj, receivedString, 0).show();
			break;
		case 2:
			myObj = (MainActivity) msg.obj;
			myObj.showEnterPasswordDialog();
			break;
		case 3:
			myObj = (MainActivity) msg.obj;
			myObj.showPasswordDialog(true);
			break;
		}
		super.handleMessage(msg);
	}
}
