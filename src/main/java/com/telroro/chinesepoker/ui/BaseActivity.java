package com.telroro.chinesepoker.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.InterstitialManager;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.facebook.Session;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.Arrays;
import java.util.List;

/**
 * Base for all activities: keeps the screen on, manages the wait dialog,
 * Facebook login and interstitial ads.
 * 
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements AdListener {
	protected ProgressDialog dialog;
	private boolean isActive;
	private List<String> readPermissions = Arrays.asList("email");

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home :
				onBackPressed();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		checkForAds();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears background callbacks and detaches children under root_view so the view tree does
		// not hold drawables after destroy; a layout without root_view is skipped.
		unbindDrawables(findViewById(R.id.root_view));
		System.gc();
		Runtime.getRuntime().gc();
	}
	protected void unbindDrawables(View view) {
		if (view == null) return;
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
			view.setBackgroundResource(0);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			// AdapterView does not support removeAllViews, so its children are only unbound, never
			// removed.
			if (!(view instanceof AdapterView<?>) ) ((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Facebook login handler. Important! If {@link #facebookLogin(Session.StatusCallback)}
	 * is called, then {@link #onActivityResult(int, int, Intent)} should be eventually called
	 * -> cover it with try {} finally {}!! Do to this, onActivityResult should
	 * be called at the top of that method. Like here:
	 * <code><pre>
	 * protected void onActivityResult(int requestCode, int responseCode, Intent data) {
	 * 	super.onActivityResult(requestCode, responseCode, data);
	 * 	if (requestCode == REGISTRATION) {
	 * 		try {
	 * 			// get data
	 * 		} finally {
	 * 			Session session = Session.getActiveSession();
	 * 			session.onActivityResult(this, requestCode, responseCode, data);
	 * 		}
	 * 	}
	 * }
	 * </pre></code>
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		Session session = Session.getActiveSession();
		// if on logout app closes
		if (session != null)
			Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);
	}
	protected void facebookLogin(Session.StatusCallback callback) {
		Session session = Session.getActiveSession();
		// if on logout app closes
		if (session == null) {
			session = new Session.Builder(this).build();
			Session.setActiveSession(session);
		}
		// An opened or closed session cannot be opened again, so a new active session is opened
		// instead; a fresh one is opened with the email read permission.
		if (session.isOpened() || session.isClosed())
			Session.openActiveSession(this, true, callback);
		else
			session.openForRead(new Session.OpenRequest(BaseActivity.this).setPermissions(readPermissions).setCallback(callback));
	}

	/**
	 * Simple wait screen helper method. The message is "Loading...".
	 * 
	 * @param set - show/hide wait screen
	 */
	public void setWaitScreen(final boolean set) {
		setWaitScreen(set, R.string.message_loading);
	}
	public void setWaitScreen(final boolean set, final int message) {
		runOnUiThread(new Runnable() {
			public void run() {
				// dialog is null between onStop and onStart, and showing can fail after pause;
				// both are swallowed, so the wait screen silently does nothing then.
				try { // for the case if super.onPause thowsed Illegal..Exception
					dialog.setMessage(getString(message));
					if (set) 
						dialog.show();
					else 
						dialog.dismiss();
				} catch (Exception e) { }
			}
		});
	}

	/**
	 * If {@link #dialog} is showing, then dismiss. Call super
	 */
	@Override
	protected void onPause() {
		if (dialog != null) dialog.dismiss();
		super.onPause();
	}

	/**
	 * If {@link #dialog} is showing, then dismiss. Call super
	 */
	@Override
	public void finish() {
		if (dialog != null) dialog.dismiss();
		super.finish();
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	protected void onStart() {
		isActive = true;
		// The dialog is rebuilt on every start and dropped on stop. Back on the dialog closes it
		// and also acts as Back for the activity.
		dialog = new ProgressDialog(this) {
			@Override
			public void onBackPressed() {
				dismiss();
				BaseActivity.this.onBackPressed();
			}
		};
		dialog.setMessage(getString(R.string.message_loading));
		dialog.setCanceledOnTouchOutside(false);
		super.onStart();
		FlurryAnalytics.start(this);
	}

	@Override
	protected void onStop() {
		isActive = false;
		dialog = null;
		super.onStop();
		FlurryAnalytics.stop(this);
	}
	public boolean isActive() {
		return isActive;
	}

	public boolean isPaidVersion() {
		// Only this exact package counts as paid; any other package name gets ads.
		return getApplication().getPackageName().equals("com.telroro.chinesepoker");
	}

	protected void loadAdInUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadAd();
			}
		});
	}
	protected void loadAd() {
		if (!isPaidVersion()) {
			final InterstitialManager manager = InterstitialManager.getInstance();
			// Create the interstitial
			manager.interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
			final AdRequest adRequest = new AdRequest();
			runOnUiThread(new Runnable() {
				public void run() {
					// Begin loading your interstitial.
					manager.interstitial.loadAd(adRequest);
				}
			});
			manager.interstitial.setAdListener(this);
		}
	}
	private void checkForAds() {
		if (!isPaidVersion()) {
			InterstitialManager manager = InterstitialManager.getInstance();
			// Loads only when there is no ad or the current one is not ready, so a ready ad is
			// kept.
			if (manager.interstitial == null || !manager.interstitial.isReady() ) {
				loadAdInUI();
			}
		}
	}
	protected void showAd() {
		InterstitialManager manager = InterstitialManager.getInstance();
		if (manager.interstitial != null && manager.interstitial.isReady()) 
			manager.interstitial.show();
		else 
			loadAdInUI();
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// Dropping the shown ad makes the next resume or showAd load a fresh one.
		InterstitialManager.getInstance().interstitial = null;
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		InterstitialManager.getInstance().intersitialAvailable = false;
	}
	@Override
	public void onLeaveApplication(Ad ad) {}
	@Override
	public void onPresentScreen(Ad ad) {}
	@Override
	public void onReceiveAd(Ad ad) {
		InterstitialManager manager = InterstitialManager.getInstance();
		// Ignores callbacks from an interstitial that has since been replaced.
		if (ad == manager.interstitial) {
			manager.intersitialAvailable = true;
		}
	}
}
