// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.core.SFSEvent): the names of the
// events that the app listens for.
package sfs2x.client.core;

import java.util.Map;

/**
 * Declares fourteen of the library's many event-name constants, and the constructor hands type and
 * arguments straight to BaseEvent.
 */
public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String USER_VARIABLES_UPDATE = "userVariablesUpdate";
    public static final String ROOM_VARIABLES_UPDATE = "roomVariablesUpdate";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String ROOM_JOIN_ERROR = "roomJoinError";
    public static final String USER_EXIT_ROOM = "userExitRoom";
    public static final String PUBLIC_MESSAGE = "publicMessage";
    public static final String MODERATOR_MESSAGE = "moderatorMessage";
    public static final String ADMIN_MESSAGE = "adminMessage";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
