/*
 * Lets the user pick the player count for a new game, or criss-cross, from a list fragment. The
 * choice goes into the shared game's rules, and then the player-selection screen opens.
 */
package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.fragments.PlayersListBaseFragment;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

public class GameCreatorPlayersActivity extends BaseGameActivity implements PlayersListBaseFragment.PlayersListInterface {

	/**
	 * Text of the chosen list item, set by onListItemClick, which enables start only for a
	 * non-null item.
	 */
	private String selectedItem;
	
	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator_players);
	}
	
	public void onStartClick(View sender) {
		boolean isCrissCross = selectedItem.equals(getString(R.string.player_number_crisscross));
		if (isCrissCross) {
			// Criss-cross needs the purchased preference; without it a notice is shown and the
			// rules stay unchanged.
			if (SystemPreferencesHelper.getPreferenceBool(this, getString(R.key.preferences_criss_cross))) {
				GameManager.getInstance().game.ruleConfiguration.crissCross = true;
			} else {
				AlertFragmentHelper.premiumFeatureNotAvailable(this, getString(R.string.preferences_criss_cross));
				return;
			}
		} else {
			// A number of players replaces an earlier criss-cross choice on this game.
			GameManager.getInstance().game.ruleConfiguration.crissCross = false;
		}
		// Criss-cross counts as two players; otherwise the item text is the number, so "3" gives
		// 3.
		getGameManager().game.initialNumberOfPlayers = (isCrissCross ? 2 : Integer.valueOf(selectedItem));
		
		// The local player is added as first player only when the game has none, so coming back
		// here adds no duplicate.
		if (getGameManager().getNumberOfPlayers() == 0)
			getGameManager().createNewPlayer(SFSManager.getMyName());
		
		startActivity(new Intent(this, GameCreatorSelectPlayersActivity.class));
	}
	
	public void onCancelClick(View sender) {
		onBackPressed();
	}

	@Override
	protected void onGameManagerRestored() {
		@SuppressWarnings("unused")
		PlayersListBaseFragment list = (PlayersListBaseFragment)getSupportFragmentManager().findFragmentById(R.id.game_creator_list_fragment);
	}

	@Override
	public void onListItemClick(String item) {
		selectedItem = item;
		
		findViewById(R.id.btn_start).setEnabled(item != null ? true : false);
	}

}
