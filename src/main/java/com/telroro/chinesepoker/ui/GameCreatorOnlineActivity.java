/*
 * Shows the waiting table of an online game before play, for the room named in the intent. Each
 * redraw reads the room's variables and ordered player list and fills the four name labels around
 * the local player. It then picks one status for the waiting label and buttons by priority. Server
 * events keep the room field current. A variables update for this room either opens the game
 * screen, when gameData or currentParticipant changed, or redraws. A getRoomAsArray response
 * replaces the room in the client's room manager and redraws.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.PlayerState;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.telroro.chinesepoker.util.Utils;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;

public class GameCreatorOnlineActivity extends BaseGameActivity {
	
	/**
	 * Fixed screen order; which label a seat lands in depends on the local player's seat.
	 */
	private TextView[] playerNames;
	private TextView waitingLabel;
	private Button startMatchButton;
	private View acceptDeclineButtons;
	
	/**
	 * Null when the intent named no room or the client was not logged in; the redraw then returns
	 * without changes.
	 */
	private Room room;

	
	@Override
	public void onCreate(Bundle icicle) { 
		super.onCreate(icicle);
		setContentView(R.layout.activity_game_creator_online);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView topLeft = (TextView)findViewById(R.id.player_1_name);
		TextView topRight = (TextView)findViewById(R.id.player_2_name);
		TextView bottomRight = (TextView)findViewById(R.id.player_3_name);
		TextView bottomLeft = (TextView)findViewById(R.id.player_4_name);
		playerNames = new TextView[] { topLeft, topRight, bottomRight, bottomLeft };
		
		Bundle extras = getIntent().getExtras();
		if (extras != null & SFSManager.isLogged())
			room = SFSManager.sfsClient.getRoomByName(extras.getString("room"));
		
		// The shared game manager is reset for each online table, then marked online.
		GameManager.clearInstance();
		GameManager.getInstance().game.isOnline = true;
		
		waitingLabel = (TextView)findViewById(R.id.wait_text);
		startMatchButton = (Button)findViewById(R.id.btn_start);
		acceptDeclineButtons = findViewById(R.id.btns_accept_decline);
		
		if (getIntent().getBooleanExtra("showAds", true))
			showAd();
		
		closeGameIfImNotInTable();
	}
	
	@Override
	protected void onResume() {
		updateWaitingIndicators();
		
		super.onResume();
	};
	
	public void updateWaitingIndicators() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (room == null)
					return;
					
				boolean crissCross = room.getVariable("isCrissCross").getBoolValue();
				boolean isSubscribed = SystemPreferencesHelper.getPreferenceBool(GameCreatorOnlineActivity.this, getString(R.key.preferences_criss_cross));
				// A criss-cross table without the preference raises the premium notice but the
				// redraw still continues.
				if (!isSubscribed & crissCross)
					AlertFragmentHelper.premiumFeatureRequired(GameCreatorOnlineActivity.this, getString(R.string.preferences_criss_cross), true);
				
				SFSArray playersArray = SFSManager.getOrderedPlayersArray(room);
				int numberOfPlayers = room.getVariable("numberOfPlayers").getIntValue();
				boolean playersPending = false;
				boolean hasConfirmedPending = false;
				boolean playerHasDenied = false;
				boolean playerHasLeft = false;
				boolean isHost = false;
				String hostName = null;
				int myPosition = SFSManager.getMyPosition(room);
				String myName = SFSManager.getMyName();
				// Loops over the seat count from the room variable, not the player list; seats
				// past the list's end show the automatch text and count as pending.
				for (int i = 0; i < numberOfPlayers; i++) {
					String text = "";
					boolean noOne = i >= playersArray.size();
					if (!noOne) {
						SFSObject participant = ((SFSObject)playersArray.getElementAt(i));
						String name = participant.getUtfString("name");
						int stateInt = participant.getInt("state");
						boolean host = participant.getBool("is_host");
						if (host) {
							// The last entry flagged as host decides isHost, which is true only if
							// that name is the local player's.
							isHost = name.equals(myName);
							hostName = name;
						}
						
						PlayerState state = PlayerState.getPlayerStateByValue(stateInt);
						switch(state) {
						case PlayerStatePending:
							playersPending = true;
							// Only the local player's own pending entry turns on the
							// accept/decline prompt below.
							hasConfirmedPending |= name.equals(myName);
							
							break;
						case PlayerStateDecline:
							playerHasDenied = true;
							
							break;
						case PlayerStateLeftTable:
							playerHasLeft = true;
							
							break;
						default:
							
							break;
						}
						
						text = String.format(getString(state.textResId), name);
					} else {
						playersPending = true;
						text = getString(R.string.game_automatch);
					}

					// Maps seat i to one of the four labels relative to the local player's
					// position; seat 0's text is underlined.
					int index = Utils.calculateHeroPosition(i, numberOfPlayers, myPosition);
					playerNames[index].setText((i == 0) ? Utils.getUnderlinedString(text) : text);
				}

				waitingLabel.setVisibility(View.VISIBLE);
				
				startMatchButton.setText(R.string.game_next);
				// Default before the status checks: the button reads "next" and shows only when
				// another room exists to move to.
				Room nextRoom = SFSManager.getInstance(GameCreatorOnlineActivity.this).getNextOrPreviousRoom(true, room);
				startMatchButton.setVisibility(nextRoom != null ? View.VISIBLE : View.GONE);
				
				acceptDeclineButtons.setVisibility(View.INVISIBLE);
				// First matching case wins: a request waiting on the local player, then a decline,
				// a player who left, any pending or empty seat, then the active message for a
				// guest. Only a host past all of those gets the start button.
				if (hasConfirmedPending) {
					waitingLabel.setText(String.format(getString(R.string.game_request_from), hostName));
					startMatchButton.setVisibility(View.INVISIBLE);
					acceptDeclineButtons.setVisibility(View.VISIBLE);
				} else if (playerHasDenied) {
					waitingLabel.setText(getString(R.string.player_state_waiting_indicator_declined));
				} else if (playerHasLeft) {
					waitingLabel.setText(getString(R.string.player_state_waiting_indicator_left));
				} else if (playersPending) {
					waitingLabel.setText(getString(R.string.player_state_waiting_indicator_pending));
				} else if (!isHost) {
					waitingLabel.setText(getString(R.string.player_state_waiting_indicator_active));
				} else {
					waitingLabel.setVisibility(View.INVISIBLE);
					startMatchButton.setVisibility(View.VISIBLE);
					startMatchButton.setText(R.string.game_start_match);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		closeGame();
	}
	
	@Override
	protected void onGameManagerRestored() {
	}	
	
	public void onStartClick(View sender) {
		// One button serves two actions, chosen by comparing its current label with the two
		// strings the redraw sets.
		if (sender instanceof Button) {
			Button btn = (Button) sender;
			CharSequence text = btn.getText();
			
			if (text.equals(getString(R.string.game_start_match))) {
				setWaitScreen(true);
				SFSManager.getInstance(this).updateCurrentParticipant(SFSManager.getMyName());
				
			} else if (text.equals(getString(R.string.game_next))) {
				goToNextOrPreviousGame(true, false);
			}
		}
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		super.dispatch(event);
		
		if (event.getType().equals(SFSEvent.ROOM_VARIABLES_UPDATE)) {
			SFSRoom temproom = (SFSRoom) event.getArguments().get("room");
			
			if (temproom.getName().equals(getCurrentRoom().getName())) {
				room = temproom;
				
				// A task of "acceptGame" makes the next update for this room show an ad and clear
				// the task.
				if (task.equals("acceptGame")) {
					showAd();
					task = "";
				}

				SFSManager.getInstance(this).updateGameRequestsList();
				
				@SuppressWarnings("unchecked")
				ArrayList<String> changedVars = (ArrayList<String>)event.getArguments().get("changedVars");
				// A change to gameData or currentParticipant opens the room in its game screen and
				// closes this one; any other change only redraws.
				if (changedVars.contains("gameData") || changedVars.contains("currentParticipant")) {
					openRoom(temproom, true);
					finish();
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateWaitingIndicators();		
						}
					});
				}
				
				// The wait screen set by a start click is cleared on every update for this room,
				// whichever branch ran.
				setWaitScreen(false);
			}
		} else if ("getRoomAsArray".equals(event.getArguments().get("cmd"))) {
			SFSArray sfsa = (SFSArray)((SFSObject)event.getArguments().get("params")).getSFSArray("room_as_array");

			Room temproom = SFSRoom.fromSFSArray(sfsa);
			if (temproom.getName().equals(getCurrentRoom().getName())) {
				room = temproom;
				// Replacing the copy in the room manager keeps later lookups by name in step with
				// this rebuilt room.
				SFSManager.sfsClient.getRoomManager().replaceRoom(room);
				
				updateWaitingIndicators();
			}
		}
	}

	public void onAcceptClick(View view) {
		acceptGameRequest(room.getName());
	}
	
	public void onDeclineClick(View view) {
		declineGameRequest(room.getName());
		// Declining also leaves the table at once, while accepting stays and waits for the room
		// update.
		closeGame();
	}

	@Override
	protected SFSRoom getCurrentRoom() {
		// Gives the inherited game logic and the name checks in dispatch the room this screen
		// holds.
		return (SFSRoom)room;
	}
	
}
