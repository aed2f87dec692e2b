package com.pelbelor.cmdroid;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches loading-screen messages: what 1 starts the slide animation and what 2 starts the
 * fade, on the LoadingActivity carried in obj. Any other code is ignored.
 */
final class LoadingHandler extends Handler {
    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            case 1:
                ((LoadingActivity)m.obj).startSlideAnimation(); 
                break;
            case 2:
                ((LoadingActivity)m.obj).startFadeAnimation();
                break;
            default:
                break;
        }
        super.handleMessage(m);
    }
}
