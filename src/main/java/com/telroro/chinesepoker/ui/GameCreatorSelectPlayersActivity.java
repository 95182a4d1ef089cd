package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.Player;
import com.telroro.chinesepoker.sfs.ExtensionNames;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;

/**
 * Chooses the opponents of an online game: each seat after the user's holds a friend picked in
 * GameCreatorPlayersListActivity, or stays open for automatch. Start creates the room, and the
 * server's join opens its waiting room.
 */
public class GameCreatorSelectPlayersActivity extends BaseGameActivity {

	private static final String SEAT_NAMES = "seat_names";
	private static final String SELECTING_SEAT = "selecting_seat";

	private View[] seats;
	private Button[] seatButtons;
	private View[] clearButtons;
	
	/**
	 * The friend of seats 1 to 3; null leaves the seat open for automatch.
	 */
	private String[] seatNames = new String[3];
	/**
	 * Index in seatNames of the seat whose friend is being picked.
	 */
	private int selectingSeat;
	
	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator_select_players);
		
		seats = new View[] { findViewById(R.id.seat_1), findViewById(R.id.seat_2), findViewById(R.id.seat_3) };
		seatButtons = new Button[] { (Button)findViewById(R.id.btn_seat_1), (Button)findViewById(R.id.btn_seat_2), (Button)findViewById(R.id.btn_seat_3) };
		clearButtons = new View[] { findViewById(R.id.btn_clear_seat_1), findViewById(R.id.btn_clear_seat_2), findViewById(R.id.btn_clear_seat_3) };
		
		if (icicle != null) {
			seatNames = icicle.getStringArray(SEAT_NAMES);
			selectingSeat = icicle.getInt(SELECTING_SEAT);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArray(SEAT_NAMES, seatNames);
		outState.putInt(SELECTING_SEAT, selectingSeat);
		super.onSaveInstanceState(outState);
	}
	
	public void onSeatClick(View sender) {
		for (int i = 0; i < seatButtons.length; i++) {
			if (seatButtons[i] == sender)
				selectingSeat = i;
		}
		
		// The picker refuses the user and the friends already seated elsewhere.
		ArrayList<String> playerNames = new ArrayList<String>();
		playerNames.add(SFSManager.getMyName());
		for (int i = 0; i < seatNames.length; i++) {
			if (seatNames[i] != null && i != selectingSeat)
				playerNames.add(seatNames[i]);
		}
		
		startActivityForResult(new Intent(this, GameCreatorPlayersListActivity.class)
				.putExtra(GameCreatorPlayersListActivity.PLAYER_NAMES, playerNames)
				.putExtra("is_online_game", true), GameCreatorPlayersListActivity.SELECT_PLAYER);
	}
	
	public void onClearSeatClick(View sender) {
		for (int i = 0; i < clearButtons.length; i++) {
			if (clearButtons[i] == sender)
				seatNames[i] = null;
		}
		updateSeats();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GameCreatorPlayersListActivity.SELECT_PLAYER && resultCode == RESULT_OK) {
			seatNames[selectingSeat] = data.getStringExtra(GameCreatorPlayersListActivity.SELECTED_PLAYER);
			updateSeats();
		}
	}
	
	public void onStartClick(View sender) {
		Game game = getGameManager().game;
		
		// The room takes its number of players from the game's players, so every seat after the
		// user's gets one; an open seat's player stands for the automatch.
		List<Player> players = getGameManager().getPlayersList();
		while (players.size() > 1)
			players.remove(players.size() - 1);
		
		// Each invited name is followed by a space, for example "x y ".
		String playerNames = "";
		boolean hasOpenSeats = false;
		for (int seat = 1; seat < game.initialNumberOfPlayers; seat++) {
			String name = seatNames[seat - 1];
			if (name != null)
				playerNames += name + " ";
			else
				hasOpenSeats = true;
			getGameManager().createNewPlayer(name != null ? name : getString(R.string.game_automatch));
		}
		
		setWaitScreen(true);
		if (hasOpenSeats) {
			// Quick match fills open seats of public rooms only; otherwise this is what
			// createNewPrivateRoom sends.
			SFSManager.getInstance(this).createNewPersistentRoom(game.initialNumberOfPlayers, game.initialNumberOfPlayers, 0, true, playerNames, "");
		} else {
			SFSManager.getInstance(this).createNewPrivateRoom(game.ruleConfiguration, game.initialNumberOfPlayers, playerNames);
		}
	}
	
	public void onCancelClick(View sender) {
		onBackPressed();
	}

	/**
	 * Started without is_online_game, so the game counts as offline here; the screen only works
	 * signed in all the same.
	 */
	@Override
	public boolean shouldBeLogged() {
		return true;
	}

	@Override
	protected void onGameManagerRestored() {
		updateSeats();
	}
	
	private void updateSeats() {
		int numberOfPlayers = getGameManager().game.initialNumberOfPlayers;
		for (int i = 0; i < seats.length; i++) {
			seats[i].setVisibility(i + 1 < numberOfPlayers ? View.VISIBLE : View.GONE);
			seatButtons[i].setText(seatNames[i] != null ? seatNames[i] : getString(R.string.game_automatch));
			clearButtons[i].setVisibility(seatNames[i] != null ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		super.dispatch(event);
		
		if (event.getType().equals(SFSEvent.ROOM_JOIN)) {
			// The server joins the creator to the new room: its waiting room opens instead of
			// this screen.
			setWaitScreen(false);
			openRoom((Room) event.getArguments().get("room"), false);
			finish();
		} else if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE)
				&& ExtensionNames.RESPONSE_CODE_CREATE_PERSISTENT_ROOM.equals(event.getArguments().get("cmd"))) {
			SFSObject params = (SFSObject) event.getArguments().get("params");
			if (!"OK".equals(params.getUtfString("status"))) {
				setWaitScreen(false);
				AlertFragmentHelper.showAlertDialog(this, getString(R.string.game_creator_error_create_game));
			}
		}
	}

}
