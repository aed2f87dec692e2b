/*
 * Click listener that closes the app by calling exitApp on its activity, whichever view was
 * clicked.
 */
package com.pelbelor.cmdroid;

import android.view.View;

class ActivityActionListener implements View.OnClickListener {
    final MainActivity activity;
    
    ActivityActionListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.exitApp();
    }
}
