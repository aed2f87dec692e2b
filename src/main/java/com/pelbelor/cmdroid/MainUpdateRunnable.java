package com.pelbelor.cmdroid;

/**
 * Calls connectBluetooth with false when run. It differs from MainRefreshRunnable only in that
 * flag.
 */
class MainUpdateRunnable implements Runnable {
    final MainActivity activity;
    
    MainUpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.connectBluetooth(false);
    }
}
