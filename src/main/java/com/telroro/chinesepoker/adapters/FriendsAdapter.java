/*
 * Lists buddies in one of two row styles chosen once in the constructor: checkable rows marking a
 * single selected buddy, or rows with an action button. Padding resource ids are turned into pixel
 * sizes once. The selected buddy is kept in this adapter and applied whenever a row is bound.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;

import java.util.List;

import sfs2x.client.entities.Buddy;

public class FriendsAdapter extends ArrayAdapter<Buddy> {

    private List<Buddy> mFriends;
    private Buddy currentSelected;
    private View.OnClickListener clicklistener;
    private boolean isCheckable;
    private int mSelector;
    /**
     * Pixel paddings in left, top, right, bottom order as passed to setPadding; fewer than four
     * entries makes row creation throw.
     */
    private int[] mPaddings;

    public FriendsAdapter(Context context, List<Buddy> values, View.OnClickListener clickListener, boolean checkRows, int selector, int[] paddings) {
        super(context, checkRows ? R.layout.row_variations : R.layout.row_with_right_button, values);
        clicklistener = clickListener;
        mFriends = values;
        isCheckable = checkRows;
        mSelector = selector;
        mPaddings = getPaddingDimens(context, paddings);
    }

    /**
     * Resolves each dimension resource id to pixels, truncating the float, e.g. 12.75 becomes 12.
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
            convertView = View.inflate(getContext(), isCheckable ? R.layout.row_variations : R.layout.row_with_right_button, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);

            // Only button rows have these views; the button is labeled for unfriending and wired
            // to the shared listener but starts hidden, as does the completed text.
            if (!isCheckable) {
                holder.button = (Button) convertView.findViewById(R.id.btn_action);
                holder.requestSent = (TextView) convertView.findViewById(R.id.action_completed_text);
                holder.button.setText(R.string.buddy_list_unfriend);
                holder.button.setOnClickListener(clicklistener);
                holder.button.setVisibility(View.GONE);
                holder.requestSent.setVisibility(View.GONE);
            }

            // Background and padding depend only on adapter settings, so they are set once at
            // creation and kept when the row is recycled.
            convertView.setBackgroundResource(mSelector);
            convertView.setPadding(mPaddings[0], mPaddings[1], mPaddings[2], mPaddings[3]);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Buddy friend = mFriends.get(position);

        holder.title.setText(friend.getName());

        if (!isCheckable) {
            holder.description.setVisibility(friend.containsVariable("$hand_bank") ? View.GONE : View.GONE);
        } else {
            // Checked state is recomputed on every bind, so a recycled row never keeps an earlier
            // selection; a change through setCurrentSelectedBuddy shows once rows are bound again.
            if (convertView instanceof Checkable) {
                ((Checkable) convertView).setChecked(friend.equals(currentSelected));
            }
        }
        return convertView;
    }

    public void setCurrentSelectedBuddy(Buddy player) {
        currentSelected = player;
    }

    public Buddy getCurrentSelectedBuddy() {
        return currentSelected;
    }


    private static class ViewHolder {
        public Button button;
        public TextView description;
        public TextView title;
        public TextView requestSent;
    }
}
