package com.telroro.chinesepoker.sfs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.model.GameManager;

import org.robolectric.shadows.ShadowLooper;

import sfs2x.client.InProcessServer;
import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/**
 * Test helpers around the in-process server stand-in: a clean start, accounts made and players
 * signed in by clients of the test's own, and waiting until the app is idle.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Forgets the server's accounts and rooms and the app's session and game. */
    public static void reset() {
        InProcessServer.reset();
        SFSManager.instance = null;
        GameManager.clearInstance();
    }

    /** Registers an account, as the sign-up form does, from a client of the test's own. */
    public static void register(String name, String password, Integer passcode) {
        SmartFox client = new SmartFox(false);
        client.connect("", 0);
        client.send(new LoginRequest("", "", "Register"));
        SFSObject param = new SFSObject();
        param.putUtfString("name", name);
        param.putUtfString("password", password);
        param.putUtfString("email", name + "@example.com");
        param.putUtfString("first_name", name);
        param.putUtfString("last_name", "Player");
        param.putBool("private_profile", passcode != null);
        if (passcode != null) {
            param.putInt("buddy_pin", passcode);
        }
        client.send(new ExtensionRequest("v1.register", param));
        client.send(new LogoutRequest());
    }

    /** Signs a registered player in from a client of the test's own: another player at the table. */
    public static SmartFox login(String name, String password) {
        SmartFox client = new SmartFox(false);
        client.connect("", 0);
        client.send(new LoginRequest(name, password, "ChinesePoker"));
        return client;
    }

    /**
     * Waits until the app has nothing left to do: the threads it starts itself (SFSManager
     * connects on one, GameActivity sends and reads the game data on others) have ended, the
     * server's events have reached their listeners and the UI thread has nothing due. The UI thread
     * runs only once no event or thread is under way, since those threads rebuild the game that it
     * reads; what it runs may set off more, so this goes round until it has nothing due.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            while (joinAppThreads() | InProcessServer.awaitIdle(5000)) {
                // Events and threads set each other off, so both are waited for again.
            }
            if (looper.isIdle()) {
                return;
            }
            looper.idle();
        }
    }

    /** Waits for the threads the app has started; false when none runs. */
    private static boolean joinAppThreads() throws InterruptedException {
        boolean any = false;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The app names none of its threads, so they keep Java's "Thread-" names.
            if (thread.getName().startsWith("Thread-")) {
                thread.join(5000);
                if (thread.isAlive()) {
                    throw new IllegalStateException(thread + " still runs");
                }
                any = true;
            }
        }
        return any;
    }
}
