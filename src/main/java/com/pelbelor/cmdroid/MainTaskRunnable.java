package com.pelbelor.cmdroid;

/**
 * Refreshes moreView when run.
 */
class MainTaskRunnable implements Runnable {
    final MainActivity activity;
    
    MainTaskRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.moreView.refresh();
    }
}
