/*
 * Lists rule variations for the game creator, built on VariationsListBaseFragment, with an extra
 * footer row that opens VariationsActivity. Clicking an ordinary row marks its RuleConfiguration
 * in the adapter and reports it through mVariationsListInterface.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.VariationsActivity;

public class GameCreatorVariationsListFragment extends VariationsListBaseFragment {

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        View footer = getActivity().getLayoutInflater().inflate(R.layout.row_customize_variations, null, false);
        // The footer row follows the last variation, so its position equals mValues.size().
        mListView.addFooterView(footer);
        mListView.setSelector(getListSelector());

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // With three variations at positions 0 to 2, the footer is position 3 and opens
        // VariationsActivity instead of selecting a variation.
        if(position >= mValues.size()){
            Intent i = new Intent(getActivity(), VariationsActivity.class);
            startActivity(i);
        } else {
            RuleConfiguration rc = mValues.get(position);
            mVariationsAdapter.setCurrentSelectedVariation(rc);
            mVariationsListInterface.onListItemClick(rc);
        }
        // The base handling runs for footer clicks as well.
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected boolean shouldMarkSelectedVariation() {
        return true;
    }

    @Override
    public int getListSelector() {
        return R.drawable.row_game_creator_variations_selector;
    }
    
    @Override
    public int[] getRowPaddings() {
        return new int[] {R.dimen.border_padding_big, R.dimen.border_padding_small,
                R.dimen.round_dragon_padding_right, R.dimen.border_padding_small};
    }

}
