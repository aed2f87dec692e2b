/*
 * Splash screen that shows a logo and hands control to a shared static handler. Each window focus
 * change posts message 2, carrying this activity, to that handler. The fade helper scales the logo
 * to the view and fades it in, and the slide helper moves it down; both report to a
 * LoadingAnimationListener. Pressing back ends the whole process.
 */
package com.pelbelor.cmdroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class LoadingActivity extends Activity {

	/**
	 * Static, so it outlives any one instance. Each message carries the activity in obj so the
	 * handler knows which instance to act on.
	 */
	public static Handler handler = new LoadingHandler();
	protected LoadingActivity activity;
	protected int loadState = 0;
	protected ImageView logoView;
	private Animation fadeAnimation;
	float fadeFrom = 0.0f;
	float fadeTo = 1.0f;
	int fadeDuration = 2000;

	/**
	 * Called on every focus change, whether focus is gained or lost, so the handler can receive
	 * message 2 more than once.
	 */
	protected void notifyHandler() {
		Message message = handler.obtainMessage();
		message.what = 2;
		message.obj = activity;
		message.sendToTarget();
	}

	protected void startSlideAnimation() {
		// TranslateAnimation deltas are offsets from the laid-out position. The x offset stays at
		// 0 for the whole run while y moves from 0 to 650 px. Fill-after keeps the end position.
		Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 650f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new LoadingAnimationListener(this));
		logoView.startAnimation(animation);
	}

	/**
	 * Fades from fully transparent to opaque over 2 s. It reads the view's height, so the view
	 * must already be laid out.
	 */
	protected void startFadeAnimation() {
		fadeAnimation = new AlphaAnimation(fadeFrom, fadeTo);
		fadeAnimation.setInterpolator(new DecelerateInterpolator());
		fadeAnimation.setDuration(fadeDuration);
		Drawable drawable = getResources().getDrawable(R.drawable.loading);
		int height = logoView.getHeight();
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Caps the bitmap at half the view height and keeps its aspect ratio. With a view 800 px
		// high, a 600x500 bitmap gets scale 400/500 = 0.8 and becomes 480x400. A bitmap 400 px
		// high or less is left as it is.
		if (bitmap.getHeight() > height / 2) {
			float scale = (height / 2) / (float) bitmap.getHeight();
			bitmap = CanvasDrawer.scaleBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (height / 2f));
		}
		logoView.setImageDrawable(new BitmapDrawable(bitmap));
		fadeAnimation.setAnimationListener(new LoadingAnimationListener(this));
		logoView.startAnimation(fadeAnimation);
	}

	@Override
	public void onBackPressed() {
		// Back ends the activity and then kills the whole process, not just this screen.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		logoView = (ImageView) findViewById(R.id.ivLoading);
		// Stored for notifyHandler, which sends it as the message object.
		activity = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		notifyHandler();
	}
}
