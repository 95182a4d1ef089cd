package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * Steps the online tests share: signing in through the form, following the screen an activity
 * started, finding a view by its text, and other players' clients making and starting games.
 */
public final class OnlineSteps {

    private static int rooms;

    private OnlineSteps() {
    }

    /** A clean server, app session, game and database (the database singleton outlives a test). */
    public static void reset() {
        TestServer.reset();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
    }

    /** Signs in through the sign-in form and returns the hub it opens. */
    public static LoungeRoomActivity signIn(String name, String password) throws Exception {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.text_username)).setText(name);
        ((EditText) signIn.findViewById(R.id.text_password)).setText(password);
        click(signIn, "Sign in");
        return follow(signIn, LoungeRoomActivity.class);
    }

    /**
     * Another player's client makes a game room, as the app's SFSManager.createNewPersistentRoom
     * would: the host takes seat 0, the invitees ("x y ") the next seats; a public room keeps its
     * other seats open for quick match. Returns its name.
     */
    public static String createRoom(SmartFox host, RuleConfiguration rules, boolean isPublic, int seats,
            String invitees) throws Exception {
        String name = "room-" + (++rooms);
        SFSObject variables = new SFSObject();
        variables.putUtfString("ruleConfiguration", rules.toJsonString());
        variables.putBool("isCrissCross", false);
        variables.putInt("playSpeedTimeOption", rules.playTimerMaxTime);
        variables.putInt("numberOfPlayers", seats);
        variables.putUtfString("currentParticipant", "");
        variables.putUtfString("state", "");
        variables.putInt("status", 0);
        variables.putUtfString("players", invitees);
        variables.putUtfString("gameData", "");
        SFSObject params = new SFSObject();
        params.putUtfString("room_name", name);
        params.putBool("is_public", isPublic);
        params.putSFSObject("room_variables", variables);
        host.send(new ExtensionRequest("v1.createPersistentRoom", params));
        TestServer.settle();
        return name;
    }

    /** The host's client starts the match, as the waiting room's Start match does. */
    public static void startMatch(SmartFox host, String hostName) throws Exception {
        host.send(new SetRoomVariablesRequest(Collections.singletonList(
                new SFSRoomVariable("currentParticipant", hostName))));
        TestServer.settle();
    }

    /** In the hub, accepts the only game request and returns the waiting room that opens. */
    public static GameCreatorOnlineActivity acceptRequest(LoungeRoomActivity lounge) throws Exception {
        click(lounge, "Game requests (1)");
        click(lounge, "Accept");
        return follow(lounge, GameCreatorOnlineActivity.class);
    }

    /** Lets the main looper's clock run on, so that animations end. */
    public static void idle(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        TestServer.settle();
    }

    /** Clicks the shown view with that text and lets the server answer. */
    public static void click(Activity activity, String text) throws Exception {
        withText(activity, text).performClick();
        TestServer.settle();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Opens the screen the activity started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        TestServer.settle();
        return activity;
    }

    /** The shown view whose text is exactly the given text. */
    public static View withText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("No view shows \"" + text + "\"");
        }
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
