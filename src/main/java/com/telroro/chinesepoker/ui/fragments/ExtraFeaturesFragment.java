/*
 * Lists extra features through ExtraFeaturesAdapter, which receives this fragment as its click
 * listener. Clicks are routed by the Integer tag of the clicked view: more hands goes to the host
 * when it is a LoungeRoomActivity, the Flurry option logs an analytics event and opens
 * FlurryActivity, and the purchase option opens InAppProductsActivity. The is_more_hands argument
 * is handed to the adapter.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.telroro.chinesepoker.adapters.ExtraFeaturesAdapter;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.FlurryActivity;
import com.telroro.chinesepoker.ui.InAppProductsActivity;
import com.telroro.chinesepoker.ui.LoungeRoomActivity;
import com.telroro.chinesepoker.util.FlurryAnalytics;

public class ExtraFeaturesFragment extends SherlockListFragment implements View.OnClickListener {

    private ListView mListView;

    public static final String IS_MORE_HANDS = "is_more_hands";

    private boolean isMoreHands;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView) root.findViewById(android.R.id.list);
        mListView.setSelector(android.R.color.transparent);

        // Without arguments isMoreHands stays false.
        Bundle state = getArguments();
        if (state != null) {
            isMoreHands = state.getBoolean(IS_MORE_HANDS);
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume.
        createListAdapter();
    }

    protected void createListAdapter() {
    	mListView.setAdapter(new ExtraFeaturesAdapter(getActivity(), this, isMoreHands));
    }

    @Override
    public void onClick(View v) {
        Activity act = getActivity();
        // Every tag must be a non-null Integer: a null tag throws NullPointerException on unboxing
        // and another type throws ClassCastException; unknown IDs fall through to default and do
        // nothing.
        switch ((Integer) v.getTag()) {
        case R.id.btn_more_hands:
            // Inside any other activity the more-hands click is ignored.
            if (act instanceof LoungeRoomActivity) {
                ((LoungeRoomActivity) act).onMoreHandsClick(v);
            }
            break;

        case R.id.btn_flurry:
            FlurryAnalytics.logFlurryEvent("Earn Hands with Flurry Tapped");
            Intent fActivity = new Intent(act, FlurryActivity.class);
            startActivity(fActivity);
            break;

        case R.id.btn_purchase_extras:
        	Intent shopActivity = new Intent(act, InAppProductsActivity.class);
        	startActivity(shopActivity);
        	break;

        default:
            break;
        }
    }
}
