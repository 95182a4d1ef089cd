package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.fragments.VariationsListBaseFragment;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.FlurryAnalytics;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

/**
 * Variation picker of the game creator. The chosen configuration, as loaded from the database,
 * becomes the rules of the game. Offline the players are already seated, so the game starts;
 * online the number of players is chosen next.
 */
public class GameCreatorVariationsActivity extends BaseGameActivity implements VariationsListBaseFragment.VariationsListInterface {

	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator_variations);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void onStartClick(View sender) {
		Game game = getGameManager().game;
		RuleConfiguration ruleConfiguration = game.ruleConfiguration;
		
		if (ruleConfiguration.crissCross && !SystemPreferencesHelper.getPreferenceBool(this, getString(R.key.preferences_criss_cross))) {
			AlertFragmentHelper.premiumFeatureNotAvailable(this, getString(R.string.preferences_criss_cross));
			return;
		}
		
		if (isOnline()) {
			FlurryAnalytics.logVariationRulesSelected(FlurryAnalytics.TYPE_ONLINE, ruleConfiguration.name);
			startActivity(new Intent(this, GameCreatorPlayersActivity.class).putExtra("is_online_game", true));
		} else {
			// Criss-cross is two players with two hands each: the partners are added as seats 2
			// and 3, and the game counts 2 players.
			if (ruleConfiguration.crissCross) {
				if (getGameManager().getNumberOfPlayers() != 2) {
					AlertFragmentHelper.showAlertDialog(this, getString(R.string.game_creator_criss_cross_players));
					return;
				}
				game.initialNumberOfPlayers = 2;
				getGameManager().createCrissCrossPlayers();
			} else {
				game.initialNumberOfPlayers = getGameManager().getNumberOfPlayers();
			}
			FlurryAnalytics.logVariationRulesSelected(FlurryAnalytics.TYPE_PASS_AND_PLAY, ruleConfiguration.name);
			startActivity(new Intent(this, GameActivity.class));
		}
	}
	
	public void onCancelClick(View sender) {
		onBackPressed();
	}

	@Override
	protected void onGameManagerRestored() {
		// Marks the game's variation again in the list, for example after the screen was
		// recreated.
		VariationsListBaseFragment list = (VariationsListBaseFragment)getSupportFragmentManager().findFragmentById(R.id.game_creator_list_fragment);
		onListItemClick(list.onRestoreSavedSelectedConfiguration(getGameManager().game.ruleConfiguration));
	}

	@Override
	public void onListItemClick(RuleConfiguration selectedConf) {
		getGameManager().game.ruleConfiguration = selectedConf;
		
		findViewById(R.id.btn_start).setEnabled(selectedConf != null ? true : false);
	}

}
