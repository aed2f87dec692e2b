package com.pelbelor.cmdroid;

/**
 * Runnable whose run does nothing. It only holds the activity it was built with.
 */
class EmptyRunnable implements Runnable {
    final MainActivity activity;
    
    EmptyRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        
    }
}
