package com.pelbelor.cmdroid;

/**
 * Posted 2000 ms after the second animation end. When run it calls notifyHandler on the listener's
 * loading activity.
 */
class LoadingDelayRunnable implements Runnable {
	final LoadingAnimationListener animationListener;
	
	LoadingDelayRunnable(LoadingAnimationListener animationListener) {
		this.animationListener = animationListener;
	}
	
    @Override
    public void run() {
    	animationListener.activity.notifyHandler();
    }
}
