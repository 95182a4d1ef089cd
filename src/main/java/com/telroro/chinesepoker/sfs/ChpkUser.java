package com.telroro.chinesepoker.sfs;

/**
 * Helper class used to hold user data
 * 
 */
public class ChpkUser {
	public String uuid;
	public String id;
	public String email;
	public String password;
	public int state;
	/**
	 * Current player's money.
	 */
	public int handBank;

	public int buddyPin;

	// Facebook information
	public String firstName;
	public String lastName;
	public Boolean isPrivate;
	/** Any social network name. */
	public String name;
	/** It is used while searching for people in {@link FriendsActivity}. */
	public boolean alreadyFriend;
	/** Determines the room admin to set some game preferences. */
	public boolean isHost;

	/** Returns the buddy pin left-padded with zeros to four digits. */
	public String getFormatedPasscode() {
		String formatedPasscode = String.valueOf(buddyPin);
		// Pads only up to four characters, so 7 gives "0007" and 12345 stays "12345"; a negative
		// pin keeps its sign, so -5 gives "00-5".
		for (int i = formatedPasscode.length(); i < 4; i++) {
			formatedPasscode = "0" + formatedPasscode;
		}
		return formatedPasscode;
	}
}
