/*
 * Lets the user pick one buddy from a friends list and returns that buddy's name to the calling
 * activity as the result. The search field filters the fragment on each keystroke. Server events
 * are forwarded to the fragment on the UI thread. Names already in the game arrive through the
 * intent and cannot be picked.
 */
package com.telroro.chinesepoker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.fragments.FriendsFragment;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Buddy;

public class GameCreatorPlayersListActivity extends BaseGameActivity {

	/**
	 * Request code for starting this screen for a result; SELECTED_PLAYER and PLAYER_NAMES are the
	 * extras keys for the returned name and the names passed in.
	 */
	public static final int SELECT_PLAYER = 0;
	public static final String SELECTED_PLAYER = "selected_player";
	public static final String PLAYER_NAMES = "player_names";
	
	private FriendsFragment friendsFragment;
	
	private Buddy selectedItem;
	private List<String> playerNames;
	
	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator_players_list);
		
		friendsFragment = (FriendsFragment)getSupportFragmentManager().findFragmentById(R.id.game_creator_list_fragment);
		
		EditText textview = (EditText)findViewById(R.id.searchview);
		textview.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				friendsFragment.setSearchText(s.toString(), true);		
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		// The intent must carry this list, since onListItemClick checks every selection against
		// it.
		playerNames = (List<String>)getIntent().getExtras().getSerializable(PLAYER_NAMES);
	}
	
	public void onStartClick(View sender) {
		Intent i = new Intent();
		// Start is enabled only after choosing a buddy who is not already in the game.
		i.putExtra(SELECTED_PLAYER, selectedItem.getName());
		setResult(RESULT_OK, i);
		finish();
	}
	
	public void onCancelClick(View sender) {
		onBackPressed();
	}
	
	@Override
	protected void onGameManagerRestored() {
	}
	
	public void onListItemClick(Buddy item) {
		selectedItem = item;
		findViewById(R.id.btn_start).setEnabled(item != null && !playerNames.contains(item.getName()) ? true : false);
	}
	
    @Override
    public boolean onSearchRequested() {
    	EditText view = (EditText)findViewById(R.id.searchview);
    	view.requestFocus();
    	
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open once the search field has focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        
        return super.onSearchRequested();
    }
    
	@Override
	public void dispatch(final BaseEvent event) throws SFSException {
		// Base handling runs first; the fragment then gets the same event on the UI thread.
		super.dispatch(event);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				friendsFragment.dispatch(event);
			}
		});
	}

}
