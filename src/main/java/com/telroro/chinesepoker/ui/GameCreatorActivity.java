/*
 * Builds the list of players for an offline game, one per screen section, at most four. Players
 * live in the game manager's list, where each player's position equals its list index. Every add
 * or remove saves the game in the background and then redraws the sections from the first changed
 * index. The ready button, which opens the variations screen, is enabled only while at least two
 * players exist.
 */
package com.telroro.chinesepoker.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.ui.widgets.GameCreatorSectionLayout;

import java.util.List;

public class GameCreatorActivity extends BaseGameActivity { 

	/**
	 * Fixed order: top-left, top-right, bottom-right, bottom-left; section i shows player i of the
	 * list.
	 */
	private GameCreatorSectionLayout[] sections;
	
	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		GameCreatorSectionLayout topLeft = (GameCreatorSectionLayout)findViewById(R.id.game_top_left);
		GameCreatorSectionLayout topRight = (GameCreatorSectionLayout)findViewById(R.id.game_top_right);
		GameCreatorSectionLayout bottomRight = (GameCreatorSectionLayout)findViewById(R.id.game_bottom_right);
		GameCreatorSectionLayout bottomLeft = (GameCreatorSectionLayout)findViewById(R.id.game_bottom_left);
		sections = new GameCreatorSectionLayout[] { topLeft, topRight, bottomRight, bottomLeft };
			
		showAd();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			closeGame();
			toReturn = true;
			break;
		}
		
		default:
			toReturn = super.onOptionsItemSelected(item);
			break;
		}
		
		return toReturn;
	}
	
	public void onAddPlayerClick(View sender) {
		sender.setClickable(false);
		
		final EditText input = new EditText(this);
		input.setHint(R.string.game_creator_player_name);
		input.setSingleLine();
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is trimmed before the player is created.
				createNewPlayer(input.getText().toString().trim());
			}
		};

		AlertDialog ad = new AlertDialog.Builder(GameCreatorActivity.this)
		.setView(input)
		.setTitle(R.string.game_creator_add_player)
		.setPositiveButton(android.R.string.ok, onClickListener)
		.setNegativeButton(android.R.string.cancel, null)
		.show();
		
		// Taken after show(), since an AlertDialog has no buttons until it is shown; disabling it
		// here keeps OK off until a character is typed.
		final Button button = ad.getButton(AlertDialog.BUTTON_POSITIVE);
		input.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        if(s.length() > 0)
		            button.setEnabled(true);
		        else
		        	 button.setEnabled(false);
		    }
		});
		button.setEnabled(false);

		sender.setClickable(true);
	}
	
	public void onRemovePlayerClick(View sender) {
		sender.setClickable(false);
		
		int i = 0;
		for (; i < sections.length; i++) {
			// Finds which section's button row holds the clicked button; i is then both that
			// section's index and the player's list index.
			if (sections[i].findViewById(R.id.buttons_layout).equals(sender.getParent()))
				break;
		}
		getGameManager().getPlayersList().remove(i);
		// Renumbers the players after the removed one so position keeps matching the list index;
		// removing index 1 of four moves players 2 and 3 to positions 1 and 2.
		for (int j = i; j < getGameManager().getNumberOfPlayers(); j++)
			getGameManager().getPlayer(j).position = j;
		GameManager.saveGameToDataBaseAsync(this);
		updateViewsForPlayers(i);
		
		sender.setClickable(true);
	}
	
	public void onReadyClick(View sender) {
		sender.setClickable(false);
		startActivity(new Intent(this, GameCreatorVariationsActivity.class));
		sender.setClickable(true);
	}
	
	public void createNewPlayer(String name) {
		// The new player's position is the list size before adding, so with two players it gets
		// position 2 and lands in the third section.
		Player player = new Player(GameManager.getInstance().game, name, getGameManager().getPlayersList().size());
		getGameManager().getPlayersList().add(player);
		GameManager.saveGameToDataBaseAsync(this);
		updateViewsForPlayers(getGameManager().getNumberOfPlayers() - 1);
	}
	
	private void updateViewsForPlayers(int startIndex) {
		List<Player> players = getGameManager().getPlayersList();
		int numberOfPlayers = players.size();
		// Sections before startIndex are left untouched; later ones get their player, or null once
		// the list runs out.
		for (int i = startIndex; i < sections.length; i++)
			sections[i].setPlayer(i < numberOfPlayers ? players.get(i) : null);
		
		findViewById(R.id.btn_ready).setEnabled(numberOfPlayers >= 2 ? true : false);
		
		// Reveals the first empty section as the slot for the next player; with two players that
		// is sections[2], with four none is revealed.
		if (numberOfPlayers < sections.length) {
			sections[numberOfPlayers].setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onGameManagerRestored() {
		updateViewsForPlayers(0);
	}	

	@Override
	public void onBackPressed() {
		// Clears the shared game manager before leaving, unlike the home button, which goes
		// through closeGame.
		GameManager.clearInstance();
		
		super.onBackPressed();
	}
	
}
