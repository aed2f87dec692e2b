package com.pelbelor.cmdroid;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

/**
 * Sleeps while polling, so it must not run on the UI thread. It checks every 50 ms and gives up
 * after about 202 sleeps (about 10 s), scheduling noDeviceTask.
 */
class ConnectWaitRunnable implements Runnable {
    final MainActivity activity;
    final boolean isRefresh;
    
    ConnectWaitRunnable(MainActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }
    
    @Override
    public void run() {
        if (isRefresh) {
            BtDataPool.getInstance().start(activity.instance);
        }
        else {
            BtDataPool.getInstance().connect();
        }
        
        int counter = 0;
        
        while(!activity.isConnected) {
            MainActivity.sleep(50);
            
            if (counter > 200) {
                MainActivity.uiHandler.postDelayed(activity.noDeviceTask, 100);
                
                break;
            }
            
            counter++;
        }
        
        // Runs whether or not the connection came up.
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }
}
