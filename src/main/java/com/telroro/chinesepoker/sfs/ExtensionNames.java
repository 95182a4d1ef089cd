/*
 * Names the server extension commands the client sends and the response codes it matches. Every
 * request name is the API_VER prefix "v1." joined to a bare command. So a request built with
 * extensionNameWithCMD from a _CMD constant equals the matching request constant: for example
 * HANDBANK_CMD "handBank" gives "v1.handBank", the same string as HANDBANK. All values are
 * compile-time constants, so a change to API_VER moves every request name at once.
 */
package com.telroro.chinesepoker.sfs;

public class ExtensionNames {
	// prefixes
	public static final String API_VER 					= "v1.";

	/**
	 * Plain string concatenation, so a null command yields "v1.null" rather than failing.
	 */
	public static String extensionNameWithCMD(String cmd) {
		return API_VER + cmd;
	}

	// REQUEST CMD
	public static final String GET_ROOM_REQUEST_CMD 		= "getRoomAsArray";
	public static final String QUERY_PLAYERS_BY_STATE_CMD 	= "queryPlayerByState";
	public static final String READY_FOR_NEXT_ROUND_CMD 	= "readyForNextRound";
	public static final String HANDBANK_CMD 				= "handBank";
	public static final String UPDATE_PLAYER_STATE_IN_GAME_CMD = "updatePlayerStateInGame";
	public static final String GET_PROFILE_SETTINGS_CMD		= "getProfileSettings";
	public static final String SET_PROFILE_SETTINGS_CMD		= "setProfileSettings";
	public static final String RETRIEVE_CHAT_MESSAGES_CMD	= "retrieveChatMessages";
	public static final String SEND_CHAT_MESSAGES_CMD		= "sendChatMessage";
	public static final String QUICK_MATCH_FINDER_CMD		= "quickMatchFinder";

	//REQUEST
	public static final String GET_ROOM_REQUEST 			= API_VER + GET_ROOM_REQUEST_CMD;
	/**
	 * Each request here is the prefix plus the _CMD constant above, so the bare name and the full
	 * name can't drift apart.
	 */
	public static final String QUERY_PLAYERS_BY_STATE 		= API_VER + QUERY_PLAYERS_BY_STATE_CMD;
	public static final String READY_FOR_NEXT_ROUND 		= API_VER + READY_FOR_NEXT_ROUND_CMD;
	public static final String HANDBANK 					= API_VER + HANDBANK_CMD;
	public static final String UPDATE_PLAYERS_STATE_IN_GAME = API_VER + UPDATE_PLAYER_STATE_IN_GAME_CMD;
	public static final String GET_PROFILE_SETTINGS			= API_VER + GET_PROFILE_SETTINGS_CMD;
	public static final String SET_PROFILE_SETTINGS			= API_VER + SET_PROFILE_SETTINGS_CMD;
	public static final String RETRIEVE_CHAT_MESSAGES		= API_VER + RETRIEVE_CHAT_MESSAGES_CMD;
	public static final String SEND_CHAT_MESSAGES			= API_VER + SEND_CHAT_MESSAGES_CMD;
	public static final String QUICK_MATCH_FINDER			= API_VER + QUICK_MATCH_FINDER_CMD;

	//Response codes
	public static final String RESPONSE_CODE_ADD_BUDDY 		= "addBuddy";
	public static final String RESPONSE_CODE_SEND_MESSAGES 	= "sendMessages";
	public static final String RESPONSE_CODE_DEVICE_REGISTRATION = "deviceRegistration";
	public static final String RESPONSE_CODE_REQUEST_USER_DATA 	= "requestUserData";
	public static final String RESPONSE_CODE_REGISTER 			= "register";
	public static final String RESPONSE_CODE_RESET_PASSWORD 	= "resetPassword";
	public static final String RESPONSE_CODE_CREATE_PERSISTENT_ROOM = "createPersistentRoom";

	//extensions
	public static final String REQUEST_ADD_BUDDY 			= API_VER + RESPONSE_CODE_ADD_BUDDY;
	/**
	 * These two requests use their own literals, so their names without the prefix ("sendMessage",
	 * "deviceRegister") differ from the response codes "sendMessages" and "deviceRegistration".
	 * The other extension requests reuse the response code after the prefix.
	 */
	public static final String REQUEST_SEND_MESSAGE 		= API_VER + "sendMessage";
	public static final String REQUEST_DEVICE_REGISTRATION 	= API_VER + "deviceRegister";
	public static final String REQUEST_USER_DATA 			= API_VER + RESPONSE_CODE_REQUEST_USER_DATA;
	public static final String REGISTER 					= API_VER + RESPONSE_CODE_REGISTER;
	public static final String REQUEST_CREATE_PERSISTENT_ROOM = API_VER + RESPONSE_CODE_CREATE_PERSISTENT_ROOM;
	public static final String RESET_PASSWORD 				= API_VER + RESPONSE_CODE_RESET_PASSWORD;
}
