/*
 * Builds purchase list rows from resource arrays rather than adapter items, in one of three modes
 * fixed at construction: empty after a fetch error, regular products, or hand bank packs. Each row
 * shows a title, a description and a price button tagged with the product SKU. A SKU already
 * bought shows a purchased label in place of the button.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

public class InAppProductsAdapter extends ArrayAdapter {

    /**
     * Prefix of hand bank SKUs; a hand bank value of 100 gives the SKU "hands_100".
     */
    public static final String SKU_HAND_BANK = "hands_";
    private View.OnClickListener clicklistener;
    private String[] titles;
    private String[] descriptions;
    private String[] prices;
    private String[] skus;
    private int[] handBankValues;
    private boolean isShowingHandBankProducts;

    public InAppProductsAdapter(Context context, View.OnClickListener clickListener, boolean isShowingHandBankProducts, boolean errorWhileFetchingProducts, boolean hasPaid) {
        super(context, R.layout.row_with_right_button);
        clicklistener = clickListener;
        this.isShowingHandBankProducts = isShowingHandBankProducts;
        if (errorWhileFetchingProducts) {
            // All four string fields share one empty array, so getCount returns 0 and no row is
            // built.
            skus = prices = descriptions = titles = new String[0];
            handBankValues = new int[0];
        } else if (!isShowingHandBankProducts) {
            // These arrays are read at the same position, so each must be at least as long as the
            // price array; hasPaid only switches which price list is shown.
            titles = context.getResources().getStringArray(R.array.in_app_purchase_titles);
            descriptions = context.getResources().getStringArray(R.array.in_app_purchase_descriptions);
            prices = context.getResources().getStringArray(hasPaid ? R.array.in_app_purchase_prices_paid : R.array.in_app_purchase_prices);
            skus = context.getResources().getStringArray(R.array.in_app_purchase_skus);
        } else {
            // In this mode titles, descriptions and skus stay null; getView builds those values
            // from handBankValues, which must line up with the prices.
            prices = context.getResources().getStringArray(R.array.in_app_purchase_prices_hand_bank);
            handBankValues = context.getResources().getIntArray(R.array.in_app_purchase_hand_bank);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_with_right_button, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.buy = (Button) convertView.findViewById(R.id.btn_action);
            holder.purchased = (TextView) convertView.findViewById(R.id.action_completed_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = isShowingHandBankProducts ? String.format(getContext().getString(R.string.in_app_purchase_hand_bank_title), handBankValues[position]) : titles[position];
        String description = isShowingHandBankProducts ? String.format(getContext().getString(R.string.in_app_purchase_hand_bank_description), handBankValues[position]) : descriptions[position];

        holder.title.setText(title);
        holder.description.setText(description);
        holder.buy.setText(prices[position]);
        String sku = isShowingHandBankProducts ? (SKU_HAND_BANK + handBankValues[position]) : skus[position];
        // The SKU tag lets the single shared click listener tell which product was tapped.
        holder.buy.setTag(sku);
        holder.buy.setOnClickListener(clicklistener);

        // Purchase state is a boolean preference keyed by the SKU; INVISIBLE rather than GONE
        // keeps the button's space in the row.
        boolean wasAllAppPurchased = SystemPreferencesHelper.getPreferenceBool(getContext(), sku);
        holder.buy.setVisibility(wasAllAppPurchased ? View.INVISIBLE : View.VISIBLE);
        holder.purchased.setVisibility(wasAllAppPurchased ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public int getCount() {
        // The superclass holds no items, so the row count comes from the price array alone.
        return prices.length;
    }

    private static class ViewHolder {
        public Button buy;
        public TextView description;
        public TextView purchased;
        public TextView title;
    }
}
