package com.pelbelor.cmdroid;

/**
 * Hides moreView's version text when run.
 */
class MainTaskRunnable implements Runnable {
    /**
     * Held so run can reach the activity's moreView whenever the task is posted.
     */
    final MainActivity activity;
    
    MainTaskRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.moreView.hideVersion();
    }
}
