/*
 * Lets the user delete one active game from the list with a confirmation first: the list gets a
 * context menu only when it shows active games, the menu holds the delete item, and choosing it
 * asks before the room is deleted with the wait screen shown.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telroro.chinesepoker.free.R;

import sfs2x.client.entities.Room;

/**
 * The game lists for API < 11, which has no multi-choice action mode: an active game is deleted
 * through a long-press context menu, one game at a time.
 */
public class MyGamesFragmentAPI10 extends MyGamesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (isShowingActiveGames()) {
            // A list of other games gets no context menu, so a long press on it shows nothing.
            registerForContextMenu(mListView);
        }
        return root;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every fragment is asked; only the active games list handles the delete item.
        if (!isShowingActiveGames() || item.getItemId() != R.id.menu_delete) {
            return super.onContextItemSelected(item);
        }
        // The position is that of the long-pressed row and indexes mRooms; the room is kept now,
        // so OK deletes that room.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        final Room room = mRooms.get(position);
        // The plural takes a quantity of one, and the same one is its format argument.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.game_delete)
                .setMessage(getResources().getQuantityString(
                        R.plurals.message_are_you_sure_delete_game, 1, 1))
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel has no listener, so nothing happens unless OK is pressed.
                                setWaitScreen(true);
                                deleteRoom(room);
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .create().show();
        // True marks the item handled, so no other fragment acts on it.
        return true;
    }
}
