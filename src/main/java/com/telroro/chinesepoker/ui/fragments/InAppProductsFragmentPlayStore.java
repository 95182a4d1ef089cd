package com.telroro.chinesepoker.ui.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BaseActivity;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.telroro.chinesepoker.util.appbilling.IabHelper;
import com.telroro.chinesepoker.util.appbilling.IabResult;
import com.telroro.chinesepoker.util.appbilling.Inventory;
import com.telroro.chinesepoker.util.appbilling.Purchase;

public class InAppProductsFragmentPlayStore extends InAppProductsFragment {

	IabHelper mHelper;
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;
	// Listener that's called when we finish querying the items and
	// subscriptions we own

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// Is it a failure?
			if (result.isFailure()) {
				complain(R.string.error_query_inventory);
				return;
			}
			String[] skus = getResources().getStringArray(
					R.array.in_app_purchase_skus);
			for (String sku : skus) {
				Purchase purchase = inventory.getPurchase(sku);
				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));
				SystemPreferencesHelper.savePreference(mContext, sku, isPurchased);
			}
			int[] handBankValues = getResources().getIntArray(
					R.array.in_app_purchase_hand_bank);
			for (int hand : handBankValues) {
				String sku = "hands_" + hand;
				Purchase purchase = inventory.getPurchase(sku);
				boolean isPurchased = (purchase != null && verifyDeveloperPayload(purchase));

				// hand amount products should be consumed as soon as possible,
				// i.e. when the user is logged to SmartFox
				if (SFSManager.isLogged() & isPurchased)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
			checkPendingPurchases();
			createListAdapter();
			setWaitScreen(false);
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			boolean isBusy = false;
			if (result.isFailure()) {
				complain(R.string.error_purchase);
			} else if (!verifyDeveloperPayload(purchase)) {
				complain(R.string.error_authenticity);
			} else {
				// decide what to do based on the kind of products shown.
				if (isShowingHandBankProducts) {
					// If hand bank item is purchased, consume immediately,
					// there is no need to save the purchase
					if (SFSManager.isLogged()) {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						isBusy = true;
					}
				} else {
					SystemPreferencesHelper.savePreference(mContext, purchase.getSku(),
						true);
					showPurchaseCompleteMessage();
					createListAdapter();
				}
			}
			setWaitScreen(isBusy);
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				showPurchaseCompleteMessage();
				DatabaseManager.init(mContext);
				DatabaseManager.getInstance().createPurchase(purchase);
				checkPendingPurchases();
			} else {
				complain(R.string.error_purchase);
			}
			setWaitScreen(false);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Play Store public key of the paid or the free version
		String base64EncodedPublicKey = ((BaseActivity) getActivity())
				.isPaidVersion() ? "PAID_VERSION_BASE64_PUBLIC_KEY_PLACEHOLDER"
				: "FREE_VERSION_BASE64_PUBLIC_KEY_PLACEHOLDER";

		mHelper = new IabHelper(mContext, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain(R.string.error_in_app_billing_setup);
				}
				refresh();
			}
		});
	}

	@Override
	public void refresh() {
		try {
			setWaitScreen(true);
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			setWaitScreen(false);
			isRefreshingError = true;
			createListAdapter();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Accepts every purchase; the developer payload is not checked.
	 */

	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		mHelper = null;
	}

	@Override
	public void onBuy(String sku) {
		setWaitScreen(true);
		String payload = "";
		mHelper.launchPurchaseFlow(getActivity(), sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);

	}

}
