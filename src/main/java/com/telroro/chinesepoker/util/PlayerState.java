package com.telroro.chinesepoker.util;

import com.telroro.chinesepoker.free.R;

/**
 * Enum representing the different states of a player
 */
public enum PlayerState {
	/**
	 * State when a player was added but has not yet accepted the invitation
	 */
	PlayerStatePending(0, R.string.player_state_pending),
	
	/**
	 * State when the player has accepted and is participating in the current game
	 */
	PlayerStateAccept(1, R.string.player_state_active),
	
	/**
	 * State when a player has declined the invitation to join the game
	 */
	PlayerStateDecline(2, R.string.player_state_declined),
	
	/**
	 * State when a player has left the table
	 */
	PlayerStateLeftTable(3, R.string.player_state_left),
	
	
	/**
	 * State when a player decided to quit the game and finish the game.
	 */
	PlayerQuit(4, R.string.player_state_quit),
	
	/**
	 * Unknown state
	 */
	PlayerStateUnknown(-1, R.string.player_state_unknown);

	/**
	 * value is the numeric code that getPlayerStateByValue matches. It equals the ordinal except
	 * for PlayerStateUnknown, which uses -1.
	 */
	public final int value;
	public final int textResId;

	private PlayerState(int value, int textId) {
		this.value = value;
		this.textResId = textId; 
	}

	/**
	 * Returns null for an unmatched code rather than PlayerStateUnknown. Only -1 maps to
	 * PlayerStateUnknown.
	 */
	public static PlayerState getPlayerStateByValue(int value) {
		for (PlayerState stateEnumItem : PlayerState.values()) {
			if (stateEnumItem.value == value) {
				return stateEnumItem;
			}
		}

		return null;
	}
}
