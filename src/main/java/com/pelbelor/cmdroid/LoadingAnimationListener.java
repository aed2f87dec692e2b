/*
 * Drives the loading screen's stages from animation-end events, sharing the loadState counter with
 * the activity. After the first end it sets a 0-to-1 fade of 100 ms and asks the activity to
 * notify its handler 10 ms later. After the second it waits 2000 ms and notifies again. After any
 * later end it starts MainActivity and finishes the loading activity.
 */
package com.pelbelor.cmdroid;

import android.content.Intent;
import android.view.animation.Animation;

class LoadingAnimationListener implements Animation.AnimationListener {
    final LoadingActivity activity;
    
    LoadingAnimationListener(LoadingActivity activity) {
        this.activity = activity;
    }
    
    @Override
	public void onAnimationEnd(Animation animation) {
        // Incremented before the checks, so the first end sees 1.
        activity.loadState++;
        
        if (activity.loadState == 1) {
            activity.fadeFrom = 0.0f;
            activity.fadeTo = 1.0f;
            activity.fadeDuration = 100;
            LoadingActivity.handler.postDelayed(new LoadingStepRunnable(this), 10);
        }
        else if (activity.loadState == 2) {
            LoadingActivity.handler.postDelayed(new LoadingDelayRunnable(this), 2000);
        }
        else {
            // Jump to the main page
            Intent i = new Intent();
            // The intent is built and started from the loading activity's activity field.
            i.setClass(activity.activity, com.pelbelor.cmdroid.MainActivity.class);
            
            activity.activity.startActivityForResult(i, 0);
            // Finishing takes the loading screen off the back stack, so Back does not return to
            // it.
            activity.finish();
        }
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }
}
