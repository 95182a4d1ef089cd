/*
 * Lists rule configurations in a row layout, showing each one's name and marking the row that
 * matches the current selection when row checking is on. The constructor turns dimension resource
 * ids into pixel paddings once. getView applies those paddings and the background selector only
 * when it inflates a new row, and otherwise reuses the holder stored in the view's tag.
 * setCurrentSelectedVariation only stores the value, so the list has to redraw before the checked
 * state changes.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;

import java.util.List;

public class VariationsAdapter extends ArrayAdapter<RuleConfiguration> {
    private int mSelector;
    private RuleConfiguration mCurrentSelectedVariation;
    /**
     * Pixel paddings in left, top, right, bottom order for setPadding; getView reads indices 0 to
     * 3, so at least four dimension ids must be passed in.
     */
    private int[] mPaddings;
    private boolean mCheckRows;

    public VariationsAdapter(Context context, List<RuleConfiguration> values,
                             boolean checkRows, int selector, int[] paddings) {
        super(context, R.layout.row_variations, values);

        mCheckRows = checkRows;
        mSelector = selector;
        mPaddings = getPaddingDimens(context, paddings);
    }

    /**
     * Resolves each dimension resource id to pixels and casts to int, which drops the fraction
     * (12.7 px becomes 12); the result keeps the input's length and order.
     */
    public int[] getPaddingDimens(Context context, int[] paddings) {

        int ret[] = new int[paddings.length];

        for (int i = 0; i < paddings.length; i++) {
            ret[i] = (int) context.getResources().getDimension(paddings[i]);
        }

        return ret;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        RuleConfiguration variation;


        // Recycled rows already carry their holder, background and padding, so those are set only
        // when a new row is inflated.
        if (null == rowView) {

            rowView = View.inflate(getContext(), R.layout.row_variations, null);

            viewHolder = new ViewHolder();

            viewHolder.title = (TextView) rowView.findViewById(R.id.title);

            rowView.setTag(viewHolder);

            rowView.setBackgroundResource(mSelector);

            rowView.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);

        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        variation = getItem(position);

        viewHolder.title.setText(variation.name);

        // A checked state shows only when the row's root view implements Checkable; the
        // non-short-circuit & still calls equals when mCheckRows is false, but the result is then
        // false either way.
        if (rowView instanceof Checkable) {
            ((Checkable) rowView).setChecked(mCheckRows & variation.equals(mCurrentSelectedVariation));
        }

        return rowView;
    }

    public void setCurrentSelectedVariation(RuleConfiguration currentSelectedVariation) {
        mCurrentSelectedVariation = currentSelectedVariation;
    }

    public RuleConfiguration getCurrentSelectedVariation() {
        return mCurrentSelectedVariation;
    }

    private static class ViewHolder {
        public TextView title;

    }
}
