/*
 * Base for the in-app product list: it shows products through InAppProductsAdapter, leaves buying
 * and billing refresh to subclasses through the abstract onBuy and refresh, and sends stored hand
 * purchases to the server. Pending purchases from DatabaseManager go to SFSManager.handBank one at
 * a time: checkPendingPurchases sends the first, onHandBankSaved deletes it and sends the next,
 * and onHandBankError releases the guard while leaving the purchase stored. The
 * is_showing_hand_bank argument chooses hand-bank products for the adapter and the matching
 * completion message.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.InAppProductsAdapter;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.BaseActivity;
import com.telroro.chinesepoker.util.appbilling.Purchase;

import java.util.List;

import sfs2x.client.core.IEventListener;

public abstract class InAppProductsFragment extends SherlockListFragment implements View.OnClickListener {

    protected Context mContext;
    private ListView mListView;
    /**
     * True while a handBank request is outstanding; it blocks a second request until
     * onHandBankSaved or onHandBankError clears it.
     */
    protected boolean isCheckingPurchases;

    protected boolean isShowingHandBankProducts;
    protected boolean isRefreshingError;
    protected static final int RC_REQUEST = 10001;
    
    public static final String IS_SHOWING_HAND_BANK_PRODUCTS = "is_showing_hand_bank";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_with_wait_screen, container, false);
        mContext = root.getContext();
        mListView = (ListView) root.findViewById(android.R.id.list);
        
        Bundle state = getArguments();
        if (state != null) {
        	// The current field value is the default, so a missing key leaves it unchanged.
        	isShowingHandBankProducts = state.getBoolean(IS_SHOWING_HAND_BANK_PRODUCTS,
        	        isShowingHandBankProducts);
        }

        SFSManager.isLogged();
        TextView tv = (TextView) root.findViewById(android.R.id.empty);
        tv.setText(R.string.list_no_products);
        mListView.setSelector(android.R.color.transparent);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        createListAdapter();
    }

    protected void createListAdapter() {
        // Called on every resume, so the adapter reflects the current flags; the host must be a
        // BaseActivity for the paid-version check.
        mListView.setAdapter(new InAppProductsAdapter(mContext, this,
                isShowingHandBankProducts, isRefreshingError, ((BaseActivity) getActivity()).isPaidVersion()));
    }

    protected void checkPendingPurchases() {
        DatabaseManager.init(mContext);
        List<Purchase> pendingPurchases = DatabaseManager.getInstance().getPendingPurchases();
        if (!isCheckingPurchases && pendingPurchases != null && pendingPurchases.size() > 0) {
            isCheckingPurchases = true;
            Purchase pp = pendingPurchases.get(0);
            // The hand count is the SKU with "hands_" removed, so "hands_100" gives 100; a
            // remainder that is not an integer throws NumberFormatException.
            int handAmount = Integer.valueOf(pp.getSku().replace("hands_", ""));
            // mContext is the inflated view's context and must implement IEventListener for this
            // cast.
            SFSManager.getInstance((IEventListener) mContext).handBank(pp.getOrderId(), handAmount);
        }
    }

    protected void setWaitScreen(boolean set) {
        View rootView = getView();
        if (rootView != null) {
            rootView.findViewById(R.id.main_screen).setVisibility(set ? View.GONE : View.VISIBLE);
            rootView.findViewById(R.id.wait_screen).setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * message is a string resource ID shown as a short toast.
     */
    protected void complain(int message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    protected void showPurchaseCompleteMessage() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.title_purchase_complete)
                .setMessage(
                        isShowingHandBankProducts ? R.string.message_purchase_hands_complete
                                : R.string.message_purchase_complete).setNeutralButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Each clickable view's tag must be the product SKU string handed to onBuy.
        String tag = (String) v.getTag();
        onBuy(tag);
    }

    public boolean isShowingHandBankProducts() {
        return isShowingHandBankProducts;
    }

    public void onHandBankSaved(String orderId) {
        // HB effettuata, cancello l'acquisto relativo
        DatabaseManager.init(mContext);
        DatabaseManager.getInstance().deletePurchase(orderId);
        isCheckingPurchases = false;
        checkPendingPurchases();
    }

    public void onHandBankError() {
        // The purchase stays in the database, so a later checkPendingPurchases sends it again.
        isCheckingPurchases = false;
    }

    /**
     * Refresh the billing data.
     * 
     * For Google Play implementation only.
     */
    public abstract void refresh();

    /**
     * SKU ready, do purchase. For Google Play implementation only.
     * 
     * @param sku
     *            the product to buy
     */
    public abstract void onBuy(String sku);

}
