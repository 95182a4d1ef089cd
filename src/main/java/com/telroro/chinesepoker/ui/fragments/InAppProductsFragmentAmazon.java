/*
 * Amazon variant whose refresh and onBuy do nothing, leaving only the base list behaviour.
 */
package com.telroro.chinesepoker.ui.fragments;

public class InAppProductsFragmentAmazon extends InAppProductsFragment {
    @Override
    public void refresh() {

    }

    @Override
    public void onBuy(String sku) {

    }
}
