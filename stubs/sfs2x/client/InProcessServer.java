// Stand-in for the SmartFoxServer 2X game server and its "v1" zone extension (zones "ChinesePoker"
// and "Register"). It runs inside the JVM with no socket: SmartFox.connect attaches a client to it and
// SmartFox.send hands it each request. One static server is shared by every SmartFox in the JVM, so a
// second SmartFox can act as another player. It keeps in memory only what clients send it (accounts,
// buddies, profile settings, hand banks, push ids, rooms with their variables and seats, chat) and
// computes every answer from that.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;

public final class InProcessServer {

    /**
     * Receives the push notifications the server sends (see push()). message is the JSON payload
     * GCMIntentService reads from the "message" extra; registerPushId is the id the user's device
     * sent with v1.deviceRegister, or null when it never did.
     */
    public interface PushListener {
        void push(String userName, String registerPushId, String message);
    }

    /** Format of the chat dates and of the room variable "created_date". */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String GAME_ZONE = "ChinesePoker";
    private static final String PUBLIC_ZONE = "Register";
    private static final int PENDING = 0;
    private static final int ACCEPT = 1;

    private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private static final Map<String, ServerRoom> rooms = new LinkedHashMap<String, ServerRoom>();
    private static final Map<SmartFox, Session> sessions = new IdentityHashMap<SmartFox, Session>();
    private static int lastId;
    private static String minimumAppVersion;
    private static PushListener pushListener;

    private InProcessServer() {
    }

    /**
     * Forgets every account, room and session. Clients connected before are dropped: they read as
     * disconnected and logged out (no event), and must connect again.
     */
    public static synchronized void reset() {
        for (SmartFox client : sessions.keySet()) {
            client.setConnected(false);
            client.clearSession();
        }
        sessions.clear();
        accounts.clear();
        rooms.clear();
        lastId = 0;
        minimumAppVersion = null;
        pushListener = null;
    }

    /**
     * Game-zone logins that send an "app_version" lower than this (dotted numbers) get the
     * old-version notice. Null, the initial value, deems no version old.
     */
    public static synchronized void setMinimumAppVersion(String version) {
        minimumAppVersion = version;
    }

    public static synchronized void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    /**
     * Waits until every event queued on any client has been handed to its listeners, and tells
     * whether any was handed on since the last call. Throws when the time runs out first.
     */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        return SmartFox.awaitIdle(timeoutMillis);
    }

    static synchronized void connect(SmartFox client) {
        if (client.isConnected()) {
            return;
        }
        sessions.put(client, new Session());
        client.setConnected(true);
        client.post(SFSEvent.CONNECTION, args("success", true));
    }

    static synchronized void handle(SmartFox client, BaseRequest request) {
        Session session = sessions.get(client);
        // Not connected, dropped by reset() or evicted by a newer login of the same user.
        if (session == null) {
            return;
        }
        // A request the server cannot process is logged, as a server would, and not thrown back
        // into the app.
        try {
            dispatchRequest(client, session, request);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void dispatchRequest(SmartFox client, Session session, BaseRequest request) {
        if (request instanceof LoginRequest) {
            login(client, session, (LoginRequest) request);
        } else if (session.zone != null) {
            if (request instanceof LogoutRequest) {
                logout(client, session);
            } else if (request instanceof ExtensionRequest) {
                extension(client, session, (ExtensionRequest) request);
            } else if (session.account != null) {
                if (request instanceof InitBuddyListRequest) {
                    initBuddyList(client, session);
                } else if (request instanceof JoinRoomRequest) {
                    joinRoom(client, session, ((JoinRoomRequest) request).getRoomName());
                } else if (request instanceof LeaveRoomRequest) {
                    ServerRoom room = lastJoinedRoom(client);
                    if (room != null) {
                        leave(client, session, room, true);
                    }
                } else if (request instanceof SetRoomVariablesRequest) {
                    setRoomVariables(client, (SetRoomVariablesRequest) request);
                }
            }
        }
    }

    // ---- System requests ----

    private static void login(SmartFox client, Session session, LoginRequest request) {
        String zone = request.getZoneName();
        if (session.zone != null) {
            loginError(client, 6, "Already logged in");
            return;
        }
        if (PUBLIC_ZONE.equals(zone)) {
            session.name = "Guest#" + ++lastId;
        } else if (GAME_ZONE.equals(zone)) {
            Account account = request.getUserName() == null ? null : accounts.get(key(request.getUserName()));
            if (account == null) {
                loginError(client, 2, "Unknown user");
                return;
            }
            if (!account.password.equals(request.getPassword())) {
                loginError(client, 3, "Wrong password");
                return;
            }
            // A newer login wins: the older session of the same user is dropped without a word.
            for (SmartFox other : new ArrayList<SmartFox>(sessions.keySet())) {
                Session otherSession = sessions.get(other);
                if (otherSession.account == account) {
                    for (ServerRoom room : rooms.values()) {
                        if (room.joined.contains(other)) {
                            leave(other, otherSession, room, false);
                        }
                    }
                    sessions.remove(other);
                    other.setConnected(false);
                    other.clearSession();
                }
            }
            session.account = account;
            session.name = account.name;
        } else {
            loginError(client, 1, "Unknown zone " + zone);
            return;
        }
        session.zone = zone;
        User me = new SFSUser(session.name, true);
        client.setLoggedIn(zone, me);
        // The event carries "user" and "zone" but no "data"; a SmartFoxServer LOGIN event also
        // hands its listener a data object from the server.
        client.post(SFSEvent.LOGIN, args("user", me, "zone", zone));

        if (session.account != null) {
            SFSObject params = request.getParams();
            // This stub puts the notice's sender under "user", which is null here; a
            // SmartFoxServer MODERATOR_MESSAGE event carries the sender under "sender".
            if (isOlder(params == null ? null : params.getUtfString("app_version"), minimumAppVersion)) {
                // The old-version notice: a moderator message with no sender.
                client.post(SFSEvent.MODERATOR_MESSAGE, args("user", null, "message", "message.oldversion"));
            }
            client.post(SFSEvent.USER_VARIABLES_UPDATE, args("user", me, "changedVars", list("hand_bank")));
        }
    }

    private static void loginError(SmartFox client, int code, String message) {
        client.post(SFSEvent.LOGIN_ERROR, args("errorCode", code, "errorMessage", message));
    }

    private static void logout(SmartFox client, Session session) {
        for (ServerRoom room : rooms.values()) {
            if (room.joined.contains(client)) {
                leave(client, session, room, false);
            }
        }
        String zone = session.zone;
        session.zone = null;
        session.account = null;
        session.name = null;
        client.clearSession();
        client.post(SFSEvent.LOGOUT, args("zone", zone));
    }

    private static void initBuddyList(SmartFox client, Session session) {
        List<Buddy> buddies = new ArrayList<Buddy>();
        for (String name : session.account.buddies) {
            buddies.add(toBuddy(accounts.get(key(name))));
        }
        client.getBuddyManager().setBuddyList(buddies);
        // Only "buddyList" is sent; a SmartFoxServer BUDDY_LIST_INIT event also carries
        // "myVariables", the user's own buddy variables, which listeners here do not get.
        client.post("buddyListInit", args("buddyList", new ArrayList<Buddy>(buddies)));
    }

    private static void joinRoom(SmartFox client, Session session, String roomName) {
        ServerRoom room = rooms.get(roomName);
        if (room == null) {
            // Only errorMessage is set; a SmartFoxServer ROOM_JOIN_ERROR event also carries an
            // errorCode, which is absent here.
            client.post(SFSEvent.ROOM_JOIN_ERROR, args("errorMessage", "No room named " + roomName));
            return;
        }
        // Joining is how an invited player accepts.
        Seat seat = seatOf(room, session.name);
        boolean accepted = seat != null && seat.state == PENDING;
        if (accepted) {
            seat.state = ACCEPT;
            publishPlayers(room);
        }
        // The client keeps every room it joined before; a SmartFoxServer JoinRoomRequest leaves
        // the last joined room by default unless told not to.
        join(client, room);
        if (accepted) {
            roomChanged(room, list("playersArray"));
        }
    }

    private static void join(SmartFox client, ServerRoom room) {
        if (!room.joined.contains(client)) {
            room.joined.add(client);
        }
        SFSRoom held = client.storeRoom(roomArray(room));
        client.addJoinedRoom(held);
        client.post(SFSEvent.ROOM_JOIN, args("room", held));
    }

    private static void leave(SmartFox client, Session session, ServerRoom room, boolean tellLeaver) {
        room.joined.remove(client);
        Room held = client.getRoomManager().getRoomById(room.id);
        if (held != null) {
            client.removeJoinedRoom(held);
        }
        if (tellLeaver) {
            client.post(SFSEvent.USER_EXIT_ROOM, args("user", client.getMySelf(), "room", held));
        }
        for (SmartFox other : room.joined) {
            other.post(SFSEvent.USER_EXIT_ROOM, args("user", new SFSUser(session.name, false),
                    "room", other.getRoomManager().getRoomById(room.id)));
        }
    }

    private static void setRoomVariables(SmartFox client, SetRoomVariablesRequest request) {
        ServerRoom room = lastJoinedRoom(client);
        if (room == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (RoomVariable variable : request.getVariables()) {
            if (variable != null) {
                // A variable whose value is null stays in the room and is sent as a null value;
                // SmartFoxServer deletes a room variable that is set to null.
                room.variables.put(variable.getName(), variable.getValue());
                if (!names.contains(variable.getName())) {
                    names.add(variable.getName());
                }
            }
        }
        roomChanged(room, names);
    }

    // ---- Extension commands ("v1." + name); a reply carries the name without the prefix ----

    private static void extension(SmartFox client, Session session, ExtensionRequest request) {
        String command = request.getCommand();
        String name = command.startsWith("v1.") ? command.substring(3) : command;
        SFSObject params = request.getParams() != null ? request.getParams() : new SFSObject();
        Account me = session.account;
        SFSObject reply = null;

        if (name.equals("register")) {
            reply = register(params);
        } else if (name.equals("resetPassword")) {
            reply = findAccount(params.getUtfString("email")) != null ? ok()
                    : error("No account has the name or email " + params.getUtfString("email"));
        } else if (me == null) {
            // Every other command needs a game-zone login.
            return;
        } else if (name.equals("deviceRegister")) {
            me.pushId = params.getUtfString("register_push_id");
        } else if (name.equals("handBank")) {
            me.handBank += params.getInt("hand_bank");
            reply = ok();
            reply.putInt("hand_bank", me.handBank);
            if (params.containsKey("transaction_id")) {
                reply.putUtfString("transaction_id", params.getUtfString("transaction_id"));
            }
        } else if (name.equals("requestUserData")) {
            reply = ok();
            Account found = findAccount(params.getUtfString("usernameOrEmail"));
            if (found != null) {
                reply.putUtfString("username", found.name);
                reply.putUtfString("email", found.email);
                reply.putUtfString("hand_bank", String.valueOf(found.handBank));
                reply.putUtfString("first_name", found.firstName);
                reply.putUtfString("last_name", found.lastName);
                reply.putBool("private_profile", found.isPrivate);
            }
        } else if (name.equals("addBuddy")) {
            reply = addBuddy(me, params);
        } else if (name.equals("getProfileSettings")) {
            reply = new SFSObject();
            reply.putInt("buddy_pin", me.pin);
            reply.putBool("private_profile", me.isPrivate);
        } else if (name.equals("setProfileSettings")) {
            me.isPrivate = Boolean.TRUE.equals(params.getBool("private_profile"));
            if (params.containsKey("buddy_pin")) {
                me.pin = params.getInt("buddy_pin");
            }
        } else if (name.equals("createPersistentRoom")) {
            reply = createRoom(client, session, params);
        } else if (name.equals("quickMatchFinder")) {
            reply = quickMatch(client, session, params);
        } else if (name.equals("sendMessage")) {
            ServerRoom room = rooms.get(params.getUtfString("room_name"));
            for (String user : params.getUtfStringArray("userlist")) {
                push(accounts.get(key(user)), params.getUtfString("messageType"), me.name, room);
            }
        } else if (name.equals("queryPlayerByState")) {
            reply = new SFSObject();
            for (String state : params.getUtfString("states").trim().split("\\s+")) {
                SFSArray found = new SFSArray();
                for (ServerRoom room : rooms.values()) {
                    Seat seat = seatOf(room, me.name);
                    if (seat != null && String.valueOf(seat.state).equals(state)) {
                        found.addSFSArray(roomArray(room));
                    }
                }
                reply.putSFSArray(state, found);
            }
        } else if (name.equals("getRoomAsArray")) {
            ServerRoom room = rooms.get(params.getUtfString("room_name"));
            reply = room == null ? error("No room named " + params.getUtfString("room_name")) : ok();
            if (room != null) {
                reply.putSFSArray("room_as_array", roomArray(room));
            }
        } else if (name.equals("updatePlayerStateInGame")) {
            ServerRoom room = rooms.get(params.getUtfString("room_name"));
            Seat seat = room == null ? null : seatOf(room, me.name);
            if (seat == null) {
                reply = error("Not a player of " + params.getUtfString("room_name"));
            } else {
                seat.state = params.getInt("player_state");
                publishPlayers(room);
                roomChanged(room, list("playersArray"));
                reply = ok();
            }
        } else if (name.equals("readyForNextRound")) {
            reply = readyForNextRound(me, params);
        } else if (name.equals("retrieveChatMessages")) {
            ServerRoom room = rooms.get(params.getUtfString("room_name"));
            int line = params.containsKey("chat_line") ? params.getInt("chat_line") : 0;
            SFSArray chat = new SFSArray();
            if (room != null) {
                for (String[] message : room.chat) {
                    if (Integer.parseInt(message[0]) > line) {
                        chat.addUtfStringArray(Arrays.asList(message));
                    }
                }
            }
            reply = new SFSObject();
            reply.putSFSArray("chat", chat);
        } else if (name.equals("sendChatMessage")) {
            ServerRoom room = rooms.get(params.getUtfString("room_name"));
            if (room != null) {
                String text = params.getUtfString("msg");
                room.chat.add(new String[] { String.valueOf(room.chat.size() + 1), me.name, now(),
                        text });
                for (SmartFox member : room.joined) {
                    member.post(SFSEvent.PUBLIC_MESSAGE, args("sender", new SFSUser(me.name, member == client),
                            "message", text, "room", member.getRoomManager().getRoomById(room.id)));
                }
            }
        }

        if (reply != null) {
            client.post(SFSEvent.EXTENSION_RESPONSE, args("cmd", name, "params", reply));
        }
    }

    private static SFSObject register(SFSObject params) {
        String name = params.getUtfString("name");
        String password = params.getUtfString("password");
        String email = params.getUtfString("email");
        if (isEmpty(name) || isEmpty(password)) {
            return error("A user name and a password are required");
        }
        if (accounts.containsKey(key(name))) {
            return error("The user name " + name + " is already taken");
        }
        if (!isEmpty(email) && findAccount(email) != null) {
            return error("The email " + email + " is already registered");
        }
        Account account = new Account();
        account.id = ++lastId;
        account.name = name;
        account.password = password;
        account.email = email;
        account.firstName = params.getUtfString("first_name");
        account.lastName = params.getUtfString("last_name");
        account.isPrivate = Boolean.TRUE.equals(params.getBool("private_profile"));
        if (params.containsKey("buddy_pin")) {
            account.pin = params.getInt("buddy_pin");
        }
        accounts.put(key(name), account);
        return ok();
    }

    private static SFSObject addBuddy(Account me, SFSObject params) {
        Account buddy = accounts.get(key(params.getUtfString("new_buddy")));
        if (buddy == null) {
            return error("No user named " + params.getUtfString("new_buddy"));
        }
        if (buddy == me) {
            return error("You cannot add yourself");
        }
        int pin = params.containsKey("buddy_pin") ? params.getInt("buddy_pin") : -1;
        if (buddy.isPrivate && pin != buddy.pin) {
            return error("Wrong passcode");
        }
        if (me.buddies.add(buddy.name)) {
            buddy.buddies.add(me.name);
            // Both sides become friends; lists already loaded on connected clients get the entry.
            for (Map.Entry<SmartFox, Session> entry : sessions.entrySet()) {
                Account owner = entry.getValue().account;
                if ((owner == me || owner == buddy) && entry.getKey().getBuddyManager().isInited()) {
                    entry.getKey().getBuddyManager().addBuddy(toBuddy(owner == me ? buddy : me));
                }
            }
            push(buddy, "message.buddy", me.name, null);
        }
        return ok();
    }

    /**
     * The creator is the host (seat 0, accepted) and joins the room; the names in the "players"
     * variable take the next seats as pending invitees.
     */
    private static SFSObject createRoom(SmartFox client, Session session, SFSObject params) {
        String name = params.getUtfString("room_name");
        if (isEmpty(name) || rooms.containsKey(name)) {
            return error("A room named " + name + " already exists");
        }
        ServerRoom room = new ServerRoom(++lastId, name, Boolean.TRUE.equals(params.getBool("is_public")));
        SFSObject variables = params.getSFSObject("room_variables");
        if (variables != null) {
            for (String key : variables.getKeys()) {
                room.variables.put(key, variables.get(key));
            }
        }
        room.seats.add(new Seat(session.name, ACCEPT, true, 0));
        Object players = room.variables.get("players");
        if (players instanceof String) {
            for (String invitee : ((String) players).trim().split("\\s+")) {
                if (!invitee.isEmpty() && seatOf(room, invitee) == null) {
                    room.seats.add(new Seat(invitee, PENDING, false, room.seats.size()));
                }
            }
        }
        room.variables.put("readyState", 0);
        room.variables.put("readyForNewRound", false);
        room.variables.put("created_date", now());
        room.variables.put("lastUpdate", String.valueOf(System.currentTimeMillis()));
        publishPlayers(room);
        rooms.put(name, room);

        join(client, room);
        for (Seat seat : room.seats) {
            if (seat.state == PENDING) {
                push(accounts.get(key(seat.name)), "message.gameRequest", session.name, room);
            }
        }
        SFSObject reply = ok();
        reply.putUtfString("room_name", name);
        return reply;
    }

    /**
     * Leaves "room_to_leave" if given, then takes the first free seat (an open auto-match seat) of a
     * public room with the same criss-cross setting. Quick match gives no rules or player count to
     * make a room of its own, so with no free seat it answers an error.
     */
    private static SFSObject quickMatch(SmartFox client, Session session, SFSObject params) {
        ServerRoom toLeave = rooms.get(params.getUtfString("room_to_leave"));
        if (toLeave != null && toLeave.joined.contains(client)) {
            leave(client, session, toLeave, true);
        }
        boolean crissCross = Boolean.TRUE.equals(params.getBool("isCrissCross"));
        for (ServerRoom room : rooms.values()) {
            Object seats = room.variables.get("numberOfPlayers");
            if (room.isPublic && crissCross == Boolean.TRUE.equals(room.variables.get("isCrissCross"))
                    && seats instanceof Integer && room.seats.size() < (Integer) seats
                    && seatOf(room, session.name) == null) {
                room.seats.add(new Seat(session.name, ACCEPT, false, room.seats.size()));
                publishPlayers(room);
                join(client, room);
                roomChanged(room, list("playersArray"));
                SFSObject reply = ok();
                reply.putUtfString("room_name", room.name);
                return reply;
            }
        }
        return error("No open game to join");
    }

    /**
     * Sets the player's bit (order + 1) in "readyState". Once every accepted player is ready,
     * "readyForNewRound" turns true and "readyState" starts again from 0.
     */
    private static SFSObject readyForNextRound(Account me, SFSObject params) {
        ServerRoom room = rooms.get(params.getUtfString("room_name"));
        Seat seat = room == null ? null : seatOf(room, me.name);
        if (seat == null) {
            return error("Not a player of " + params.getUtfString("room_name"));
        }
        Object current = room.variables.get("readyState");
        int readyState = (current instanceof Integer ? (Integer) current : 0) | 1 << (seat.order + 1);
        boolean allReady = true;
        for (Seat other : room.seats) {
            if (other.state == ACCEPT && (readyState & 1 << (other.order + 1)) == 0) {
                allReady = false;
            }
        }
        List<String> changed = list("readyState");
        if (allReady) {
            readyState = 0;
            room.variables.put("readyForNewRound", true);
            changed.add("readyForNewRound");
        }
        room.variables.put("readyState", readyState);
        roomChanged(room, changed);
        return ok();
    }

    // ---- Rooms ----

    private static ServerRoom lastJoinedRoom(SmartFox client) {
        Room last = client.getLastJoinedRoom();
        ServerRoom room = last == null ? null : rooms.get(last.getName());
        return room != null && room.joined.contains(client) ? room : null;
    }

    private static Seat seatOf(ServerRoom room, String name) {
        for (Seat seat : room.seats) {
            if (seat.name.equals(name)) {
                return seat;
            }
        }
        return null;
    }

    /**
     * Writes the seats into "playersArray" as a new array, so arrays already sent never change.
     */
    private static void publishPlayers(ServerRoom room) {
        SFSArray players = new SFSArray();
        for (Seat seat : room.seats) {
            SFSObject player = new SFSObject();
            player.putUtfString("name", seat.name);
            player.putInt("state", seat.state);
            player.putBool("is_host", seat.isHost);
            player.putInt("order", seat.order);
            players.addSFSObject(player);
        }
        room.variables.put("playersArray", players);
    }

    /**
     * Stamps "lastUpdate" and sends roomVariablesUpdate to every client in the room, the sender
     * included.
     */
    private static void roomChanged(ServerRoom room, List<String> names) {
        room.variables.put("lastUpdate", String.valueOf(System.currentTimeMillis()));
        if (!names.contains("lastUpdate")) {
            names.add("lastUpdate");
        }
        SFSArray array = roomArray(room);
        for (SmartFox member : room.joined) {
            SFSRoom held = member.storeRoom(array);
            member.post(SFSEvent.ROOM_VARIABLES_UPDATE, args("room", held,
                    "changedVars", new ArrayList<String>(names)));
        }
    }

    /**
     * The room array that SFSRoom.fromSFSArray reads: [id, name, {variable name: value}].
     */
    private static SFSArray roomArray(ServerRoom room) {
        SFSObject variables = new SFSObject();
        for (Map.Entry<String, Object> entry : room.variables.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                variables.putUtfString(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                variables.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                variables.putBool(entry.getKey(), (Boolean) value);
            } else if (value instanceof SFSArray) {
                variables.putSFSArray(entry.getKey(), (SFSArray) value);
            } else if (value instanceof SFSObject) {
                variables.putSFSObject(entry.getKey(), (SFSObject) value);
            } else {
                // Any other value type, such as a Double or Long, reaches clients as null in this
                // stub; SmartFoxServer room variables can also hold doubles.
                variables.putNull(entry.getKey());
            }
        }
        SFSArray array = new SFSArray();
        array.addInt(room.id);
        array.addUtfString(room.name);
        array.addSFSObject(variables);
        return array;
    }

    // ---- Accounts and pushes ----

    private static Account findAccount(String nameOrEmail) {
        if (isEmpty(nameOrEmail)) {
            return null;
        }
        Account account = accounts.get(key(nameOrEmail));
        if (account == null) {
            for (Account candidate : accounts.values()) {
                if (nameOrEmail.equalsIgnoreCase(candidate.email)) {
                    return candidate;
                }
            }
        }
        return account;
    }

    private static Buddy toBuddy(Account account) {
        SFSBuddy buddy = new SFSBuddy(account.id, account.name);
        List<BuddyVariable> variables = new ArrayList<BuddyVariable>();
        variables.add(new SFSBuddyVariable("$email", account.email, 4));
        variables.add(new SFSBuddyVariable("$hand_bank", account.handBank, 2));
        buddy.setVariables(variables);
        return buddy;
    }

    /**
     * The server's push notifications (game requests, friends, and the turn/round/end messages
     * that clients ask for with v1.sendMessage) go out here, to the PushListener if one is set.
     */
    private static void push(Account to, String messageType, String from, ServerRoom room) {
        if (to == null || pushListener == null) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("messageType", messageType);
            message.put("username", from);
            if (room != null) {
                message.put("roomId", room.id);
                message.put("room_name", room.name);
            }
            message.put("date", now());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pushListener.push(to.name, to.pushId, message.toString());
    }

    // ---- Helpers ----

    private static boolean isOlder(String version, String minimum) {
        if (version == null || minimum == null) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? leadingNumber(have[i]) : 0;
            int b = i < need.length ? leadingNumber(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.US);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static SFSObject ok() {
        SFSObject reply = new SFSObject();
        reply.putUtfString("status", "OK");
        return reply;
    }

    private static SFSObject error(String message) {
        SFSObject reply = new SFSObject();
        reply.putUtfString("status", "error");
        reply.putUtfString("errorMsg", message);
        return reply;
    }

    private static List<String> list(String... names) {
        return new ArrayList<String>(Arrays.asList(names));
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return arguments;
    }

    private static class Session {
        String zone;
        String name;
        Account account;
    }

    private static class Account {
        int id;
        String name;
        String password;
        String email;
        String firstName;
        String lastName;
        boolean isPrivate;
        int pin = -1;
        int handBank;
        String pushId;
        final Set<String> buddies = new LinkedHashSet<String>();
    }

    private static class Seat {
        final String name;
        int state;
        final boolean isHost;
        final int order;

        Seat(String name, int state, boolean isHost, int order) {
            this.name = name;
            this.state = state;
            this.isHost = isHost;
            this.order = order;
        }
    }

    private static class ServerRoom {
        final int id;
        final String name;
        final boolean isPublic;
        final Map<String, Object> variables = new LinkedHashMap<String, Object>();
        final List<Seat> seats = new ArrayList<Seat>();
        final List<SmartFox> joined = new ArrayList<SmartFox>();
        final List<String[]> chat = new ArrayList<String[]>();

        ServerRoom(int id, String name, boolean isPublic) {
            this.id = id;
            this.name = name;
            this.isPublic = isPublic;
        }
    }
}
