package com.pelbelor.cmdroid;

/**
 * Posted 10 ms after the first animation end, once the fade settings are set. When run it calls
 * notifyHandler on the listener's loading activity.
 */
class LoadingStepRunnable implements Runnable {
    final LoadingAnimationListener animationListener;
    
    LoadingStepRunnable(LoadingAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
    
    @Override
    public void run() {
        animationListener.activity.notifyHandler();
    }
}
