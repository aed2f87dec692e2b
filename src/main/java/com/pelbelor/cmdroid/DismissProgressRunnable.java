/*
 * Closes the activity's progress dialog once ConnectWaitRunnable's wait ends. It is posted with
 * runOnUiThread, as dialogs are changed on the UI thread.
 */
package com.pelbelor.cmdroid;

class DismissProgressRunnable implements Runnable {
    final ConnectWaitRunnable task;
    
    DismissProgressRunnable(ConnectWaitRunnable task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        task.activity.progressDialog.hide();
        task.activity.progressDialog.dismiss();
    }
}
