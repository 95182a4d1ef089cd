package com.telroro.chinesepoker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.widget.Toast;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.util.OnSwipeTouchListener;
import com.telroro.chinesepoker.util.Utils;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;

/**
 * This class serves as base for all game related activities.
 * It adds right/left swipe gestures to switch between games
 * Also handles SFS game events such as joining next/previous room, etc.
 * Extending class should implement {@link #onGameManagerRestored()} 
 * 
 */
public abstract class BaseGameActivity extends BaseInternetActivity {

	public static final String GAME = "game";
	public static final String ROOM = "room";

	private OnSwipeTouchListener swipeListener;
	private GameManager gameManager;
	private Game savedGame;
	private Room nextOrPreviousRoom;
	private boolean wasGameLost;
	@Override
	public void onCreate(Bundle icicle) {
		// Read before anything fetches the manager, which makes a new, empty one when the instance
		// was lost with the process.
		wasGameLost = GameManager.isInstanceNull();
		// Created before super.onCreate but attached in onPostCreate, once the subclass has set a
		// layout with root_view.
		swipeListener = new OnSwipeTouchListener() {
			@Override
			public void onSwipeLeft() {
				goToNextOrPreviousGame(true, false);
			}
			@Override
			public void onSwipeRight() {
				goToNextOrPreviousGame(false, false);
			}
		};
		super.onCreate(icicle);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setSwipeListener(swipeListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Game game = GameManager.getInstance().game;
		// The online flag comes from the launching intent on every start; without the extra the
		// game counts as offline.
		game.isOnline = getIntent().getBooleanExtra("is_online_game", false);
	}

	/**
	 * Super must be called first, then isOnline preference might be updated
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Game game = GameManager.getInstance().game;
		game.isOnline = getIntent().getBooleanExtra("is_online_game", false);
	}

	/**
	 * Restores the saved game if the GameManager instance was lost, then
	 * refreshes the UI; closes the game if that fails.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read before restoring, so the game is saved to the database only when the manager
		// instance had been lost, now or before onCreate.
		boolean wereWeGameless = wasGameLost | GameManager.isInstanceNull();
		wasGameLost = false;
		if (savedGame != null & wereWeGameless) GameManager.restoreGameWithSavedGame(savedGame);
		gameManager = GameManager.getInstance();
		if (wereWeGameless) GameManager.saveGameToDataBaseAsync(this);
		try {
			onGameManagerRestoredOrRefreshRoom();
		} catch (Exception ex) {
			ex.printStackTrace();
			closeGame();
		}
	}
	/**
	 * Sends query to server to get room <b>room</b>.<br>
	 */
	protected void getRoomRequest(String room) {
		if (SFSManager.isLogged()) {
			setWaitScreen(true, R.string.message_refreshing_table);
			SFSManager.getInstance(this).getRoomRequest(room);
		} else onInternetRequired(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedGame = (Game) savedInstanceState.getSerializable(GAME);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// gameManager is set in onResume.
		outState.putSerializable(GAME, gameManager.game);
		super.onSaveInstanceState(outState);
	}

	protected void onGameManagerRestoredOrRefreshRoom() {
		onGameManagerRestored();
	}
	protected abstract void onGameManagerRestored();
	/**
	 * Returns the cached GameManager, or the current instance if none is cached yet.
	 */
	protected synchronized GameManager getGameManager() {
		return gameManager != null ? gameManager : GameManager.getInstance();
	}

	public void closeGame() {
		// Online: returns to the lounge on tab 1 and leaves the room. Offline: navigates up. The
		// game instance is cleared in both cases.
		if (isOnline()) {
			GameManager.clearInstance();
			Intent parentActivityIntent = new Intent(BaseGameActivity.this,
					LoungeRoomActivity.class);
			parentActivityIntent
			.putExtra("selected_tab", 1);
			parentActivityIntent
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			finish();
			SFSManager.getInstance(this).quitRoom();
		} else {
			NavUtils.navigateUpFromSameTask(BaseGameActivity.this);
		}
		GameManager.clearInstance();
	}

	public void closeGameIfImNotInTable() {
		try {
			if (isOnline() && !SFSManager.isUserInRoom(
					getCurrentRoom(), SFSManager.getMyName()) ) {
				Log.d("not_in_table", getCurrentRoom().getName());
				closeGame();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			closeGame();
		}
	}

	@Override
	public boolean shouldBeLogged() {
		return isOnline();
	}

	protected boolean isOnline() {
		Game game = GameManager.getInstance().game;
		return game.isOnline;
	}
	@Override
	public void dispatch(BaseEvent event) throws SFSException {

		// SFS events reach the base handler only for online games.
		if (shouldBeLogged()) super.dispatch(event);
		final String eventType = event.getType();
		if (eventType.equals("userExitRoom")) {
			User user = (User) event.getArguments().get("user");
			boolean itMe = user.isItMe();
			// The next or previous room is opened only after our own exit from the current room,
			// and only when a target was picked.
			if ((task == "nextGame" | task == "previousGame") & itMe & (nextOrPreviousRoom == null ? false : true)) {
				openNextOrPreviousRoom();
			}
		} else if (eventType.equals("roomJoin")) {
			Room newRoom = (SFSRoom) event.getArguments().get("room");
			// Joining during next/previous navigation opens the new room's screen and closes this
			// one.
			if (task.equals("nextGame") | task.equals("previousGame")) {
				openRoom(newRoom, false);
				finish();
			}
		}
	}
	protected int getCurrentPlayerPositionForUI() {
		int currentPlayerPosition = getGameManager().getLastRound().currentPlayer;
		return getPositionForUI(currentPlayerPosition);
	}

	/**
	 * Shifts player position by the number of players in the room. Whole game
	 * continue to assume that i(index starting from 0) am always at position =
	 * 0.
	 * 
	 * @return player index in the room -> to player index on the same game
	 */
	protected int getPositionForUI(int playerPosition) {
		// Offline or not logged in, the position is returned unchanged.
		return isOnline() & SFSManager.isLogged() ? Utils
				.calculateHeroPosition(playerPosition,
						getGameManager().getNumberOfPlayers(),
						SFSManager.getMyPosition()) : playerPosition;
	}
	/**
	 * Leaves the current game and opens the next or previous one
	 * @param isNext determine where to finish
	 * @param isQuit open the room right away without quitting the current one
	 */
	public void goToNextOrPreviousGame(boolean isNext, boolean isQuit) {
		boolean isOnline = isOnline();
		boolean isPlayableActivity = this instanceof GameActivity | this instanceof GameCreatorOnlineActivity;
		boolean mayLeave = isOnline & isPlayableActivity;
		// A showing wait dialog blocks repeated swipes; swiping stays off until navigation ends or
		// fails.
		if (!isDialogShowing() & mayLeave) {
			setSwipeListener(null);
			setWaitScreen(true);
			nextOrPreviousRoom = SFSManager.getInstance(this).getNextOrPreviousRoom(isNext, getCurrentRoom());
			// No other active game, so swiping is restored and the wait screen hidden.
			if (nextOrPreviousRoom == null) {
				Toast.makeText(this, R.string.list_no_active_games, Toast.LENGTH_SHORT).show();
				setSwipeListener(swipeListener);
				setWaitScreen(false);
			} else {
				task = isNext ? "nextGame" : "previousGame";
				// When not in a room, or when isQuit is set, opens at once; otherwise quits first
				// and continues on the userExitRoom event in dispatch.
				if (SFSManager.getLastJoinedRoom() == null | isQuit) openNextOrPreviousRoom();
				else SFSManager.getInstance(this).quitRoom();
			}
		}
	}
	public void openNextOrPreviousRoom() {
		// Already pending in that room, so no join request is needed.
		if (SFSManager.amIPendingInRoom(nextOrPreviousRoom)) 
			openRoom(nextOrPreviousRoom, false);
		else
			SFSManager.getInstance(this).sendJoinRoomRequest(nextOrPreviousRoom.getName());
	}
	protected SFSRoom getCurrentRoom() {
		return isOnline() ? SFSManager.getLastJoinedRoom() : null; 
	}
	private void setSwipeListener(OnSwipeTouchListener swipeListener) {
		findViewById(R.id.root_view).setOnTouchListener(swipeListener);
	}
}
