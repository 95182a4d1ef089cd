// Stand-in for the SmartFoxServer 2X client library (sfs2x.client.SmartFox). No socket is opened:
// connect attaches the client to the in-process server stand-in (InProcessServer), whatever host and
// port are given. The server applies each request while send runs, sets this client's state (zone,
// user, joined rooms, buddy list) and queues the resulting events. The events reach the listeners
// after send returns, in order, on this client's own dispatcher thread; a listener that throws is
// logged and the next one still runs. As with the real client, connect on a client that is
// connected already does nothing.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.entities.managers.SFSRoomManager;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {
    /** Events queued on every client and not yet handed to all their listeners. */
    private static int pendingEvents;
    /** Whether an event was handed to its listeners since awaitIdle last returned. */
    private static boolean handedOn;
    private static final Object PENDING_LOCK = new Object();

    private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
    // One thread at most, so events keep their order; it ends when the client has been idle.
    private final ThreadPoolExecutor dispatcher = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "SmartFox dispatcher");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private volatile boolean connected;
    private volatile String currentZone;
    private volatile User mySelf;
    private final LinkedList<Room> joinedRooms = new LinkedList<Room>();
    private volatile SFSRoomManager roomManager = new SFSRoomManager();
    private volatile SFSBuddyManager buddyManager = new SFSBuddyManager();

    public SmartFox(boolean debug) {
    }

    /**
     * No BlueBox (HTTP tunnel) is needed in-process.
     */
    public void setUseBlueBox(boolean useBlueBox) {
    }

    public void connect(String host, int port) {
        InProcessServer.connect(this);
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(BaseRequest request) {
        InProcessServer.handle(this, request);
    }

    public void addEventListener(String type, IEventListener listener) {
        synchronized (listeners) {
            List<IEventListener> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<IEventListener>();
                listeners.put(type, list);
            }
            list.add(listener);
        }
    }

    public void removeAllEventListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public String getCurrentZone() {
        return currentZone;
    }

    public User getMySelf() {
        return mySelf;
    }

    public Room getLastJoinedRoom() {
        synchronized (joinedRooms) {
            return joinedRooms.isEmpty() ? null : joinedRooms.getLast();
        }
    }

    public Room getRoomByName(String name) {
        return roomManager.getRoomByName(name);
    }

    public SFSRoomManager getRoomManager() {
        return roomManager;
    }

    public SFSBuddyManager getBuddyManager() {
        return buddyManager;
    }

    // ---- Called by InProcessServer (under its lock) ----

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    void setLoggedIn(String zone, User user) {
        currentZone = zone;
        mySelf = user;
    }

    /**
     * Back to a connected client with no login, as after a logout.
     */
    void clearSession() {
        currentZone = null;
        mySelf = null;
        synchronized (joinedRooms) {
            joinedRooms.clear();
        }
        roomManager = new SFSRoomManager();
        buddyManager = new SFSBuddyManager();
    }

    /**
     * Merges a room array sent by the server into the room held for its id and returns that room.
     */
    SFSRoom storeRoom(ISFSArray roomArray) {
        return (SFSRoom) roomManager.replaceRoom(SFSRoom.fromSFSArray(roomArray));
    }

    void addJoinedRoom(Room room) {
        synchronized (joinedRooms) {
            joinedRooms.remove(room);
            joinedRooms.add(room);
        }
    }

    void removeJoinedRoom(Room room) {
        synchronized (joinedRooms) {
            joinedRooms.remove(room);
        }
    }

    /**
     * Queues an event for this client's listeners of that type, as registered when it is
     * dispatched.
     */
    void post(String type, Map<String, Object> arguments) {
        final SFSEvent event = new SFSEvent(type, arguments);
        synchronized (PENDING_LOCK) {
            pendingEvents++;
        }
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<IEventListener> targets;
                    synchronized (listeners) {
                        List<IEventListener> list = listeners.get(event.getType());
                        targets = list == null ? new ArrayList<IEventListener>()
                                : new ArrayList<IEventListener>(list);
                    }
                    for (IEventListener listener : targets) {
                        try {
                            listener.dispatch(event);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                } finally {
                    synchronized (PENDING_LOCK) {
                        pendingEvents--;
                        handedOn = true;
                        PENDING_LOCK.notifyAll();
                    }
                }
            }
        });
    }

    static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (PENDING_LOCK) {
            while (pendingEvents > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException(pendingEvents + " events still wait for their listeners");
                }
                PENDING_LOCK.wait(left);
            }
            boolean any = handedOn;
            handedOn = false;
            return any;
        }
    }
}
