/*
 * Shows chat messages as list rows with sender, text and a short-formatted date. Messages whose
 * sender equals the local player's name from SFSManager get a different row layout than messages
 * from others.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.ChatMessage;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.DateUtils;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * The same list handed to the superclass; rows read from it by position.
     */
    private List<ChatMessage> messages;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        super(context, R.layout.row_game_requests, messages);
        this.messages = messages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String playerName = SFSManager.getMyName();
        ChatMessage message = messages.get(position);
        // A fresh row is inflated for each position and convertView is ignored, so a recycled row
        // built with the other sender's layout is never reused for this message.
        convertView = View.inflate(getContext(), message.sender.equals(playerName) ? R.layout.row_chat_message_from_you : R.layout.row_chat_message_from_other, null);
        holder = new ViewHolder();
        holder.username = (TextView) convertView.findViewById(R.id.sender_name);
        holder.message = (TextView) convertView.findViewById(R.id.message);
        holder.date = (TextView) convertView.findViewById(R.id.message_date);

        holder.username.setText(message.sender);
        holder.message.setText(message.message);
        holder.date.setText(DateUtils.formatToShortDate(message.date));

        return convertView;
    }

    private static class ViewHolder {
        public TextView message;
        public TextView username;
        public TextView date;
    }
}
