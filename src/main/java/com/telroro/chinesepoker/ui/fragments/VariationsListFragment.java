package com.telroro.chinesepoker.ui.fragments;

import android.view.View;
import android.widget.ListView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;

/**
 * The variations of VariationsActivity: a plain list, without the game creator's "customise"
 * footer, whose click hands the variation to the activity.
 */
public class VariationsListFragment extends VariationsListBaseFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        RuleConfiguration rc = mValues.get(position);
        mVariationsListInterface.onListItemClick(rc);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected boolean shouldMarkSelectedVariation() {
        return false;
    }

    @Override
    public int getListSelector() {
        return R.drawable.row_game_creator_variations_selector;
    }

    @Override
    public int[] getRowPaddings() {
        return new int[] {R.dimen.border_padding_big, R.dimen.border_padding_small,
                R.dimen.border_padding_big, R.dimen.border_padding_small};
    }
}
