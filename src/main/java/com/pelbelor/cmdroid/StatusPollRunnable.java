/*
 * Periodic status loop on the UI handler that keeps the main screen in step with BtDataPool's
 * connection. Each pass handles one state: locked, connecting, disconnected, the first connected
 * pass after a disconnect (isReady), or connected. It shares flags with the activity: a disconnect
 * sets isReady and isLocked, and the next connected pass clears isReady and checks the password.
 * Readings, graphs, thermal settings and mode views are refreshed only while logged in.
 */
package com.pelbelor.cmdroid;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

/**
 * One pass of the status loop, and every path re-posts statusPollTask. The delay is 3000 ms when
 * locked, 1000 ms while a connect is under way, and 5000 ms after a disconnect. Otherwise it is 500
 * ms.
 */
class StatusPollRunnable implements Runnable {
    final MainActivity activity;
    
    StatusPollRunnable(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // While locked nothing else is checked, so the screen stays as it is until isLocked is
        // cleared.
        if (activity.isLocked) {
            MainActivity.uiHandler.postDelayed(activity.statusPollTask, 3000);
            
            return;
        }
        // While a connect is under way the screen is left untouched.
        if (BtDataPool.getInstance().isConnecting())
        {
            MainActivity.uiHandler.postDelayed(activity.statusPollTask, 1000);
        }
        else {
            if (!BtDataPool.getInstance().isConnected()) {
                // All tabs go to state 2. Once a connection has been seen, so isFirstRun is false,
                // tab 0 is set back to state 0.
                activity.tabView.setAllTabStates(2);
                
                if (!activity.isFirstRun) {
                    activity.tabView.setTabState(0,0);
                }
                
                // isReady makes the next connected pass verify the password. isLocked sends later
                // passes to the 3000 ms branch.
                activity.isReady = true;
                activity.isLocked = true;
                
                MainActivity.uiHandler.postDelayed(activity.statusPollTask, 5000);
                
                MainActivity.uiHandler.postDelayed(activity.noDeviceTask, 10);
                
                BtDataPool.getInstance().log("will reconnect 5 seconds later...");
                
                return;
            }
            else {
                // Setting isConnected also ends ConnectWaitRunnable's polling loop.
                activity.isConnected = true;
                activity.isFirstRun = false;
                
            }
            
            if (activity.isReady) {
                activity.isReady = false;
                
                // The session is reset only when the password check passes. Either way the loop
                // continues in 500 ms.
                if(activity.verifyPassword()) {
                    activity.resetSession();
                }
                
                MainActivity.uiHandler.postDelayed(activity.statusPollTask, 500);
            }
            else {
                if (activity.isLoggedIn) {
                    activity.updateRailReadings();
                    activity.updateAcPowerReadings();
                    activity.updateFanTemp();
                    
                    activity.updateGraphList();
                    
                    activity.refreshAdjustThermal();
                    
                    // Tab 0 leaves modeView alone. Tab 3 passes false and every other tab passes
                    // true, each with the current mode.
                    if (activity.tabView.getCurrentTab() == 0) {
                        ;
                    }
                    else if (activity.tabView.getCurrentTab() == 3){
                        activity.modeView.setState(false, BtDataPool.getInstance().getMode());
                    }
                    else {
                        activity.modeView.setState(true, BtDataPool.getInstance().getMode());
                    }
                    
                    // Mode 4 clears adjustView's selection mark, and every other mode sets it.
                    if (BtDataPool.getInstance().getMode() == 4) {
                        activity.adjustView.markSelected(false);
                    }
                    else {
                        activity.adjustView.markSelected(true);
                    }
                    
                    MainActivity.uiHandler.postDelayed(activity.statusPollTask, 500);
                }
                else {
                    MainActivity.uiHandler.postDelayed(activity.statusPollTask, 500);
                }
            }
        }
    }
}
