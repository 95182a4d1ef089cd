package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.ChpkUser;

import java.util.List;

/**
 * Users found by a search, each with an add-friend button. The button is hidden, and the completed
 * text shown instead, for a user who is already a friend or is the signed-in user.
 */
public class UsersAdapter extends ArrayAdapter<ChpkUser> {

    private View.OnClickListener clicklistener;

    public UsersAdapter(Context context, List<ChpkUser> values, View.OnClickListener clickListener) {
        super(context, R.layout.row_with_right_button, values);
        clicklistener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_with_right_button, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.button = (Button) convertView.findViewById(R.id.btn_action);
            holder.requestSent = (TextView) convertView.findViewById(R.id.action_completed_text);
            holder.button.setText(R.string.users_add_friend);
            holder.button.setOnClickListener(clicklistener);
            holder.requestSent.setText(R.string.users_already_friend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChpkUser user = getItem(position);

        holder.title.setText(user.name);
        // The full name when the user gave one, otherwise the e-mail.
        String fullName = ((user.firstName != null ? user.firstName : "") + " " + (user.lastName != null ? user.lastName : "")).trim();
        holder.description.setText(fullName.isEmpty() ? user.email : fullName);

        holder.button.setVisibility(user.alreadyFriend ? View.GONE : View.VISIBLE);
        holder.requestSent.setVisibility(user.alreadyFriend ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        public Button button;
        public TextView description;
        public TextView title;
        public TextView requestSent;
    }
}
