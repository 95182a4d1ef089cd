package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;

/**
 * Rows of ExtraFeaturesFragment. Each item is the id that the row's button carries as its Integer
 * tag: R.id.btn_more_hands, R.id.btn_flurry or R.id.btn_purchase_extras. The more-hands list offers
 * the video and the store; the other one offers more hands and the store.
 */
public class ExtraFeaturesAdapter extends ArrayAdapter<Integer> {
    private View.OnClickListener clickListener;

    public ExtraFeaturesAdapter(Context context, View.OnClickListener clickListener, boolean isMoreHands) {
        super(context, R.layout.row_with_right_button);
        this.clickListener = clickListener;
        add(isMoreHands ? R.id.btn_flurry : R.id.btn_more_hands);
        add(R.id.btn_purchase_extras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_with_right_button, null);
        }
        int feature = getItem(position);
        int title;
        int description;
        int button;
        switch (feature) {
        case R.id.btn_more_hands:
            title = R.string.extra_features_more_hands_title;
            description = R.string.extra_features_more_hands_description;
            button = R.string.extra_features_more_hands_button;
            break;
        case R.id.btn_flurry:
            title = R.string.extra_features_flurry_title;
            description = R.string.extra_features_flurry_description;
            button = R.string.extra_features_flurry_button;
            break;
        default:
            title = R.string.extra_features_purchase_extras_title;
            description = R.string.extra_features_purchase_extras_description;
            button = R.string.extra_features_purchase_extras_button;
            break;
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(title);
        ((TextView) convertView.findViewById(R.id.description)).setText(description);
        Button action = (Button) convertView.findViewById(R.id.btn_action);
        action.setText(button);
        action.setTag(feature);
        action.setOnClickListener(clickListener);
        convertView.findViewById(R.id.action_completed_text).setVisibility(View.GONE);
        return convertView;
    }
}
