package com.pelbelor.cmdroid;

/**
 * Calls connectBluetooth with true when run. MainUpdateRunnable makes the same call with false.
 */
class MainRefreshRunnable implements Runnable {
    final MainActivity activity;
    
    MainRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.connectBluetooth(true);
    }
}
