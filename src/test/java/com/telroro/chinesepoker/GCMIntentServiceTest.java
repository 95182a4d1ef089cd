/*
 * Checks how GCMIntentService handles pushes the in-process server sends for real game actions.
 * Each test registers the same three accounts and records every push's message text in arrival
 * order. A game action (creating a room, or notify sending v1.sendMessage) produces the next push.
 * deliver then hands it to the service as a platform RECEIVE intent. Pushes are read by index, so
 * each deliver must come after the action that sends its push. The tests assert a toast when the
 * app is in front, a notification per message type with its open intent when it is in the
 * background, and nothing when nobody is signed in.
 */
package com.telroro.chinesepoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.free.GCMIntentService;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.LoungeRoomActivity;
import com.telroro.chinesepoker.ui.OnlineSteps;
import com.telroro.chinesepoker.ui.RulesActivity;
import com.telroro.chinesepoker.ui.SignInActivity;
import com.telroro.chinesepoker.ui.fragments.MyGamesTabsFragment;
import com.telroro.chinesepoker.util.MessageTypes;
import com.telroro.chinesepoker.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sfs2x.client.InProcessServer;
import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Pushes as the server stand-in sends them (game requests, and the turn messages a client asks it
 * for), delivered to the GCM service as the platform would deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * A new list is made for each test instance, so pushes.get(0) is always the first push of the
     * current test. It is synchronized because the push listener adds to it while the test reads
     * it.
     */
    private final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
    private Context context;

    @Before
    public void setUp() throws Exception {
        OnlineSteps.reset();
        context = RuntimeEnvironment.getApplication();
        // Each account uses the password that signIn and login pass below.
        for (String name : new String[] { "ann", "bob", "carl" }) {
            TestServer.register(name, "secret1", null);
        }
        // Only the message text is recorded; the target user name and push id are ignored.
        InProcessServer.setPushListener((userName, registerPushId, message) -> pushes.add(message));
    }

    @Test
    public void pushesInFrontAreToastedAndRefreshTheRequests() throws Exception {
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        OnlineSteps.withText(lounge, "Game requests");

        SmartFox bob = TestServer.login("bob", "secret1");
        // Bob creates a two-player room that invites ann, which sends the first push.
        String room = OnlineSteps.createRoom(bob, new RuleConfiguration(), false, 2, "ann ");
        deliver(pushes.get(0));
        assertEquals("Game request from bob", ShadowToast.getTextOfLatestToast());
        // After delivery, the lounge's request tab label shows the pending count.
        OnlineSteps.withText(lounge, "Game requests (1)");

        // This asks the server for a your-turn push about the room; it becomes the second push.
        notify(bob, "message.yourTurn", room);
        deliver(pushes.get(1));
        assertEquals("It is your turn against bob", ShadowToast.getTextOfLatestToast());

        // Called again once the toasts have cleared their entries, each shows nothing.
        NotificationHelper.showIsYourTurnNotification(context, "ann");
        NotificationHelper.showInviteFriendNotification(context, "ann");
        NotificationHelper.showGameRequestNotification(context, "ann");
        TestServer.settle();
        // The latest toast is still the your-turn one, which shows that none of the three calls
        // toasted.
        assertEquals("It is your turn against bob", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushesInTheBackgroundAreNotifiedAndOpenTheirScreen() throws Exception {
        // Ann's activity is finished, and inBackground reports this process at background
        // importance. Utils.isAppRunning reads that value and returns false.
        OnlineSteps.signIn("ann", "secret1").finish();
        inBackground();
        SmartFox bob = TestServer.login("bob", "secret1");
        String bobsRoom = OnlineSteps.createRoom(bob, new RuleConfiguration(), false, 2, "ann ");
        deliver(pushes.get(0));

        // Notifications are looked up by their message type's id, so each type has at most one
        // entry.
        Notification request = notification(MessageTypes.GAME_REQUEST_MESSAGE);
        assertEquals("Game request from bob", text(request));
        Intent open = new Intent(shadowOf(request.contentIntent).getSavedIntent());
        assertEquals(LoungeRoomActivity.class.getName(), open.getComponent().getClassName());
        // A missing extra would read as the default 0, so -1 here proves the extra was set.
        assertEquals(-1, open.getIntExtra("selected_tab", 0));
        assertEquals(bobsRoom, open.getStringExtra("room_name"));

        notify(bob, "message.yourTurn", bobsRoom);
        deliver(pushes.get(1));
        Notification turn = notification(MessageTypes.GAME_IS_YOUR_TURN_MESSAGE);
        assertEquals("It is your turn against bob", text(turn));
        assertEquals(1, shadowOf(turn.contentIntent).getSavedIntent().getIntExtra("selected_tab", 0));
        // Each type has its own notification.
        notify(bob, "message.continueRound", bobsRoom);
        deliver(pushes.get(2));
        assertEquals("bob wants to continue the game", text(notification(MessageTypes.GAME_CONTINUE_MESSAGE)));
        // The earlier your-turn notification is still there next to the continue one.
        assertEquals("It is your turn against bob", text(notification(MessageTypes.GAME_IS_YOUR_TURN_MESSAGE)));

        OnlineSteps.createRoom(TestServer.login("carl", "secret1"), new RuleConfiguration(), false, 2, "ann ");
        deliver(pushes.get(3));
        Notification requests = notification(MessageTypes.GAME_REQUEST_MESSAGE);
        // Carl's request is the second one, so it is folded into a count instead of a second
        // entry.
        assertEquals("2 game requests", text(requests));
        // Two requests open the list, not the first one's details.
        assertNull(shadowOf(requests.contentIntent).getSavedIntent().getStringExtra("room_name"));

        // The first request's notification opens the requests with that request's rules; the hub
        // clears the pending game notifications.
        LoungeRoomActivity lounge = Robolectric.buildActivity(LoungeRoomActivity.class, open).setup().get();
        TestServer.settle();
        assertEquals(1, ((MyGamesTabsFragment) lounge.getSupportFragmentManager()
                .findFragmentById(R.id.my_games_fragment)).getCurrentTab());
        Intent rules = shadowOf(lounge).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(MessageTypes.GAME_REQUEST_MESSAGE.id));
        assertNull(shadowOf(notifications()).getNotification(MessageTypes.GAME_IS_YOUR_TURN_MESSAGE.id));
        assertNull(shadowOf(notifications()).getNotification(MessageTypes.GAME_CONTINUE_MESSAGE.id));
    }

    @Test
    public void aPushForNobodyIsDroppedAndAnUnreadableOneShowsItsText() throws Exception {
        // Ann never signs in during this test, so her push arrives with no signed-in user.
        SmartFox bob = TestServer.login("bob", "secret1");
        OnlineSteps.createRoom(bob, new RuleConfiguration(), false, 2, "ann ");
        deliver(pushes.get(0));
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(ShadowToast.getLatestToast());

        OnlineSteps.signIn("ann", "secret1");
        // Text that is not a recognised push becomes a generic notification showing the text as it
        // is.
        deliver("Servers down for maintenance at noon");
        Notification generic = notification(MessageTypes.GENERIC_MESSAGE);
        assertEquals("Servers down for maintenance at noon", text(generic));
        assertEquals(SignInActivity.class.getName(),
                shadowOf(generic.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** What GameActivity's sendGameNotificationMessage asks the server to push to ann. */
    private static void notify(SmartFox from, String messageType, String room) throws Exception {
        // The request names the message type, the single recipient "ann" and the room. The push
        // text is built from these.
        SFSObject params = new SFSObject();
        params.putUtfString("messageType", messageType);
        params.putUtfStringArray("userlist", Collections.singletonList("ann"));
        params.putUtfString("room_name", room);
        from.send(new ExtensionRequest("v1.sendMessage", params));
        // The call settles before returning, so the caller can read the resulting push at its
        // index.
        TestServer.settle();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The process list is replaced with one entry for this pid. Utils.isAppRunning finds that
     * entry and compares its importance with IMPORTANCE_FOREGROUND.
     */
    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = context.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(MessageTypes type) {
        // The assertion fails with the type's name when nothing was notified under type.id.
        Notification notification = shadowOf(notifications()).getNotification(type.id);
        assertNotNull(type + " notified", notification);
        return notification;
    }

    private void deliver(String message) throws Exception {
        // The service gets the C2DM RECEIVE action with the push text in the "message" extra.
        // handleIntent runs the service's handling directly on the test thread. The settle
        // afterwards lets any server calls it makes finish before the assertions.
        Robolectric.buildIntentService(GCMIntentService.class,
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message))
                .create().handleIntent();
        TestServer.settle();
    }
}
