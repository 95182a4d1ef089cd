/*
 * Lists player names as checkable rows and can mark one selected name. The selection lives in this
 * adapter and is applied each time a row is bound. Row background and padding come from the
 * constructor, with padding resource ids resolved to pixels once.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;

import java.util.List;

public class PlayersAdapter extends ArrayAdapter<String> {

    private boolean mCheckRows;
    private int mSelector;
    private String mCurrentSelectedPlayer;
    /**
     * Left, top, right, bottom pixel paddings; at least four entries are needed when a row is
     * created.
     */
    private int[] mPaddings;

    public PlayersAdapter(Context context, List<String> values, boolean checkRows, int selector, int[] paddings) {
        super(context, R.layout.row_variations, values);
        mCheckRows = checkRows;
        mSelector = selector;
        mPaddings = getPaddingDimens(context, paddings);
    }

    /**
     * Each dimension resource becomes pixels, truncated toward zero by the cast, e.g. 12.75
     * becomes 12.
     */
    public int[] getPaddingDimens(Context context, int[] paddings) {
        int[] dimens = new int[paddings.length];
        for (int i = 0; i < paddings.length; i++) {
            dimens[i] = (int) context.getResources().getDimension(paddings[i]);
        }
        return dimens;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_variations, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
            convertView.setBackgroundResource(mSelector);
            // Applied only when a row is first inflated, since these settings never vary by
            // position.
            convertView.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(position));
        if (convertView instanceof Checkable) {
            boolean shouldCheckThisRow = mCheckRows;
            ((Checkable) convertView).setChecked(shouldCheckThisRow & getItem(position).equals(mCurrentSelectedPlayer));
        }
        return convertView;
    }

    public void setCurrentSelectedPlayer(String player) {
        mCurrentSelectedPlayer = player;
    }

    public String getCurrentSelectedPlayer() {
        return mCurrentSelectedPlayer;
    }

    private static class ViewHolder {
        public TextView title;
    }
}
