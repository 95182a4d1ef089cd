package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.fragments.InAppProductsFragment;
import com.telroro.chinesepoker.ui.fragments.InAppProductsFragmentPlayStore;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;

/**
 * The store. One products fragment shows either the premium features or the hand bank products;
 * the optional boolean extra InAppProductsFragment.IS_SHOWING_HAND_BANK_PRODUCTS picks the first.
 * Only one fragment exists at a time, so pending hand purchases are sent to the server once.
 */
public class InAppProductsActivity extends BaseInternetActivity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.activity_in_app_products);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (icicle == null) {
            this.showProducts(this.getIntent().getBooleanExtra(InAppProductsFragment.IS_SHOWING_HAND_BANK_PRODUCTS, false));
        } else {
            this.updateButtons(this.getProductsFragment().getArguments()
                    .getBoolean(InAppProductsFragment.IS_SHOWING_HAND_BANK_PRODUCTS));
        }
    }

    @Override
    public boolean shouldBeLogged() {
        return false;
    }

    public void onPremiumFeaturesClick(View v) {
        this.showProducts(false);
    }

    public void onHandBankClick(View v) {
        this.showProducts(true);
    }

    private void showProducts(boolean isShowingHandBankProducts) {
        Bundle args = new Bundle();
        args.putBoolean(InAppProductsFragment.IS_SHOWING_HAND_BANK_PRODUCTS, isShowingHandBankProducts);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.products_container, Fragment.instantiate(this, InAppProductsFragmentPlayStore.class.getName(), args))
                .commit();
        this.updateButtons(isShowingHandBankProducts);
    }

    /**
     * The button of the list on show is disabled.
     */
    private void updateButtons(boolean isShowingHandBankProducts) {
        this.findViewById(R.id.btn_premium_features).setEnabled(isShowingHandBankProducts);
        this.findViewById(R.id.btn_hand_bank).setEnabled(!isShowingHandBankProducts);
    }

    private InAppProductsFragment getProductsFragment() {
        return (InAppProductsFragment) this.getSupportFragmentManager().findFragmentById(R.id.products_container);
    }

    /**
     * The billing flow reports its result to this activity only; the fragment hands it to its
     * billing helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.getProductsFragment().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The "handBank" reply credits the fragment's pending purchase, whose order id the server sends
     * back as "transaction_id".
     */
    @Override
    public void dispatch(BaseEvent event) throws SFSException {
        super.dispatch(event);
        if ("handBank".equals(event.getArguments().get("cmd"))) {
            final SFSObject data = (SFSObject) event.getArguments().get("params");
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InAppProductsFragment fragment = InAppProductsActivity.this.getProductsFragment();
                    if (data.containsKey("status") && data.getUtfString("status").equals("OK")) {
                        fragment.onHandBankSaved(data.getUtfString("transaction_id"));
                    } else {
                        fragment.onHandBankError();
                    }
                }
            });
        }
    }
}
