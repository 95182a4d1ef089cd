/*
 * Lists game rooms in one of two modes fixed at construction: incoming game requests with accept,
 * decline and details controls, or active games with up to four colored player names. Host, player
 * names, turn and positions all come from SFSManager lookups on the room. Each clickable control
 * carries the room name as its tag, so one shared listener can tell which room was acted on.
 */
package com.telroro.chinesepoker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.DateUtils;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.Utils;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Room;

public class MyGamesAdapter extends ArrayAdapter<Room> {

    private List<Room> rooms;
    private boolean isActiveGames;
    private View.OnClickListener clickListener;

    public MyGamesAdapter(Context context, List<Room> rooms, boolean showActiveGames, View.OnClickListener onClickListener) {
        super(context, R.layout.row_game_requests, rooms);
        this.rooms = rooms;
        isActiveGames = showActiveGames;
        clickListener = onClickListener;
    }

    /**
     * The layout depends only on the mode, so recycled rows always have the views the mode needs.
     */
    private int getLayoutId() {
        return isActiveGames ? R.layout.row_active_games : R.layout.row_game_requests;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), getLayoutId(), null);
            holder = new ViewHolder();
            holder.description = (TextView) convertView.findViewById(R.id.description);
            // The details view exists in both layouts and is wired once when the row is created.
            holder.details = convertView.findViewById(R.id.details);
            holder.details.setOnClickListener(clickListener);

            if (!isActiveGames) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.accept = (Button) convertView.findViewById(R.id.btn_accept);
                holder.decline = (Button) convertView.findViewById(R.id.btn_decline);
                holder.accept.setOnClickListener(clickListener);
                holder.decline.setOnClickListener(clickListener);
            } else {
                holder.username1 = (TextView) convertView.findViewById(R.id.username1);
                holder.username2 = (TextView) convertView.findViewById(R.id.username2);
                holder.username3 = (TextView) convertView.findViewById(R.id.username3);
                holder.username4 = (TextView) convertView.findViewById(R.id.username4);
                holder.yourTurnIndicator = convertView.findViewById(R.id.is_your_turn_indicator);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Room room = rooms.get(position);
        String host = SFSManager.getHostNameForRoom(room);
        String myName = SFSManager.getMyName();
        // Ordered names of seated players; the loop below also reads the player array at the same
        // index, so both must be in the same order.
        ArrayList<String> users = SFSManager.getOrderedPlayersNames(room);

        if (isActiveGames) {
            TextView[] usernames = new TextView[]{holder.username1, holder.username2, holder.username3, holder.username4};

            boolean isMyTurn = SFSManager.isMyTurnInRoom(room);
            holder.yourTurnIndicator.setVisibility(isMyTurn ? View.VISIBLE : View.GONE);
            SFSArray playersArray = SFSManager.getOrderedPlayersArray(room);
            // The seat count may exceed the seated names, and must not exceed 4, the number of
            // name slots.
            int playerCount = room.getVariable("numberOfPlayers").getIntValue();
            int myPos = SFSManager.getMyPosition(room);
            for (int i = 0; i < playerCount; i++) {
                String playerName;
                // Seats past the seated names are open auto-match places, e.g. with 4 seats and 2
                // names, positions 2 and 3 show the auto-match label in blue.
                boolean isAutoMatchPlayer = i >= users.size();

                int color = android.R.color.white;
                if (isAutoMatchPlayer) {
                    color = R.color.com_facebook_blue;

                    playerName = convertView.getContext().getString(R.string.game_automatch);
                } else {
                    playerName = users.get(i);
                    SFSObject playerObj = (SFSObject) playersArray.getElementAt(i);
                    // Color follows the player's state int: pending blue, declined dark red, left
                    // table black; any other state stays white unless the participant rule below
                    // applies.
                    PlayerState playerState = PlayerState.getPlayerStateByValue(playerObj.getInt("state"));

                    switch (playerState) {
                        case PlayerStatePending:
                            color = R.color.com_facebook_blue;
                            break;
                        case PlayerStateDecline:
                            color = R.color.dark_red;
                            break;
                        case PlayerStateLeftTable:
                            color = android.R.color.black;
                            break;
                        default:
                            // Current participants are yellow, except other players while it is my turn
                            if (SFSManager.isCurrentParticipant(playerName, room, false)) {
                                // So while it is my turn only my own name is yellow, and when it
                                // is not, every current participant is yellow.
                                if (!playerName.equals(myName) & isMyTurn) {
                                    color = android.R.color.white;
                                } else {
                                    color = R.color.yellow;
                                }
                            }
                            break;
                    }
                }

                //Displays hero name as you instead of his username
                if (!isAutoMatchPlayer & playerName.equals(myName)) {
                    playerName = convertView.getContext().getString(R.string.game_request_you);
                }

                // calculateHeroPosition maps list position i to a slot from the seat count and my
                // position; the first listed player is underlined.
                usernames[Utils.calculateHeroPosition(i, playerCount, myPos)].setText(i == 0 ? Utils.getUnderlinedString(playerName) : playerName);
                usernames[Utils.calculateHeroPosition(i, playerCount, myPos)].setTextColor(convertView.getResources().getColor(color));
            }

            //Clear the unused by invited players, otherwise it will display some other player's username if the room is recycling its views
            for (int i = playerCount; i < 4; i++) {
                // E.g. with 3 players slot 3 is emptied, and with 2 players slots 2 and 3.
                usernames[i].setText("");
            }

            // Active rows show only the creation date, while request rows wrap it in the
            // game_started_on format string.
            holder.description.setText(DateUtils.formatToShortDate(room.getVariable("created_date").getStringValue()));

            // The yellow background marks rooms where it is my turn, alongside the indicator set
            // above.
            convertView.setBackgroundResource(isMyTurn ? R.drawable.active_games_background_yellow : R.drawable.active_games_background);
        } else {
            // Tags let the shared click listener know which room to accept or decline.
            holder.accept.setTag(room.getName());
            holder.decline.setTag(room.getName());
            holder.title.setText(host);
            holder.description.setText(String.format(getContext().getString(R.string.game_started_on), DateUtils.formatToShortDate(room.getVariable("created_date").getStringValue())));
        }


        // Set in both modes so the details control can also find its room.
        holder.details.setTag(room.getName());

        return convertView;
    }

    private static class ViewHolder {
        public Button accept;
        public Button decline;
        public TextView description;
        public View details;
        public TextView title;
        public TextView username1;
        public TextView username2;
        public TextView username3;
        public TextView username4;
        public View yourTurnIndicator;

    }
}
