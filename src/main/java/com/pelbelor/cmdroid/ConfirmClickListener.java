/*
 * Dialog button handler that, only for the positive button, stops the shared BtDataPool and then
 * exits the app. Any other button does nothing.
 */
package com.pelbelor.cmdroid;

import android.content.DialogInterface;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // The pool is stopped first, so the Bluetooth side is shut down before exitApp
                // runs.
                BtDataPool.getInstance().stop();
                
                activity.exitApp();
                
                break;
    
            default:
                break;
        }
    }
}
