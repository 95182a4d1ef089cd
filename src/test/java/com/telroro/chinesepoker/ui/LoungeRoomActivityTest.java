/*
 * Checks the lounge's online flows against TestServer: quick match into an open room, answering
 * game requests, moving between a player's games in their waiting rooms, and deleting several
 * active games at once. Other players are SmartFox clients that the test logs in and drives with
 * OnlineSteps.createRoom and startMatch, while ann uses the app's screens. TestServer.settle
 * follows each step so that server replies reach the screens before they are checked.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.fragments.MyGamesTabsFragment;
import com.telroro.chinesepoker.util.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sfs2x.client.SmartFox;

@RunWith(RobolectricTestRunner.class)
public class LoungeRoomActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from OnlineSteps.reset with the same four accounts.
        OnlineSteps.reset();
        for (String name : new String[] { "ann", "bob", "carl", "dave" }) {
            TestServer.register(name, "secret1", null);
        }
    }

    @Test
    public void quickMatchTakesAnOpenSeat() throws Exception {
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        // With no open room yet, the quick match finds nothing.
        OnlineSteps.click(lounge, "Quick match");
        assertEquals("No match could be found. Please try again.", OnlineSteps.dialogMessage());

        // bob creates a three-seat room with its open flag set, inviting carl; invitees are passed
        // as one string of names each followed by a space, or an empty string for none.
        OnlineSteps.createRoom(TestServer.login("bob", "secret1"), new RuleConfiguration(), true, 3, "carl ");
        OnlineSteps.click(lounge, "Quick match");
        // The second quick match takes the open seat; carl is still pending, so the waiting room
        // waits for players to accept.
        GameCreatorOnlineActivity waiting = OnlineSteps.follow(lounge, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(waiting, "bob");
        OnlineSteps.withText(waiting, "carl (pending)");
        OnlineSteps.withText(waiting, "ann");
        OnlineSteps.withText(waiting, "Waiting for the players to accept");
    }

    @Test
    public void aRequestShowsItsRulesAndIsDeclinedOrAccepted() throws Exception {
        RuleConfiguration quickFive = new RuleConfiguration();
        quickFive.name = "Quick five";
        quickFive.rounds = 5;
        // bob's request carries named rules with five rounds and carl's carries default rules;
        // both invite ann, so her lounge counts two requests.
        OnlineSteps.createRoom(TestServer.login("bob", "secret1"), quickFive, false, 2, "ann ");
        SmartFox carl = TestServer.login("carl", "secret1");
        OnlineSteps.createRoom(carl, new RuleConfiguration(), false, 2, "ann ");
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        OnlineSteps.click(lounge, "Game requests (2)");

        // Details opens RulesActivity with the request's rules in rule_config, read-only because
        // rules_editable is false.
        request(lounge, "bob").findViewById(R.id.details).performClick();
        Intent rules = shadowOf(lounge).getNextStartedActivity();
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("Quick five", ((RuleConfiguration) rules.getSerializableExtra("rule_config")).name);
        assertEquals(5, ((RuleConfiguration) rules.getSerializableExtra("rule_config")).rounds);
        assertFalse(rules.getBooleanExtra("rules_editable", true));

        request(lounge, "carl").findViewById(R.id.btn_decline).performClick();
        TestServer.settle();
        OnlineSteps.withText(lounge, "Game requests (1)");
        // Element 1 of carl's ordered players is ann, whose state turns to decline once her answer
        // reaches the server.
        SFSObject ann = (SFSObject) SFSManager.getOrderedPlayersArray(carl.getLastJoinedRoom()).getElementAt(1);
        assertEquals(PlayerState.PlayerStateDecline.value, (int) ann.getInt("state"));

        // Accepting bob's request moves ann into his waiting room, which waits for the host to
        // start.
        request(lounge, "bob").findViewById(R.id.btn_accept).performClick();
        TestServer.settle();
        GameCreatorOnlineActivity waiting = OnlineSteps.follow(lounge, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(waiting, "Waiting for the host to start the match");
    }

    /** The row of the game request from this host, as the requests list shows it. */
    private static View request(LoungeRoomActivity lounge, String host) {
        // The requests list is the tab at index 1 of MyGamesTabsFragment.
        MyGamesTabsFragment tabs = (MyGamesTabsFragment) lounge.getSupportFragmentManager()
                .findFragmentById(R.id.my_games_fragment);
        ListView list = (ListView) tabs.getFragmentAtIndex(1).getView().findViewById(android.R.id.list);
        // Scans every row and returns the first whose title equals the host's name; an
        // AssertionError follows if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (host.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No request from " + host);
    }

    @Test
    public void resumeAnActiveGameThenGoToTheNextAndThePrevious() throws Exception {
        // bob's and carl's open games, which ann joins by quick match; it is her turn at bob's.
        // dave's request waits for her answer.
        SmartFox bob = TestServer.login("bob", "secret1");
        // bob's and carl's rooms are open; dave's is a request addressed to ann.
        OnlineSteps.createRoom(bob, new RuleConfiguration(), true, 2, "");
        OnlineSteps.createRoom(TestServer.login("carl", "secret1"), new RuleConfiguration(), true, 2, "");
        OnlineSteps.createRoom(TestServer.login("dave", "secret1"), new RuleConfiguration(), false, 2, "ann ");
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        // Two quick matches seat ann in bob's room and then carl's.
        OnlineSteps.click(lounge, "Quick match");
        OnlineSteps.click(lounge, "Quick match");
        OnlineSteps.startMatch(bob, "ann");
        // Signing in again reloads the lounge after bob starts, showing one active game in which
        // it is ann's turn.
        lounge = OnlineSteps.signIn("ann", "secret1");
        OnlineSteps.withText(lounge, "Active games (1)");
        OnlineSteps.withText(lounge, "Your turn");

        GridView games = (GridView) lounge.findViewById(R.id.grid);
        // The grid holds both games; position 1 is carl's, whose waiting room the click opens.
        assertEquals(2, games.getCount());
        games.performItemClick(games.getChildAt(1), 1, 1);
        TestServer.settle();
        GameCreatorOnlineActivity carls = OnlineSteps.follow(lounge, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(carls, "carl");
        OnlineSteps.withText(carls, "Waiting for the host to start the match");

        // Next moves on from carl's room to dave's request.
        OnlineSteps.click(carls, "Next");
        GameCreatorOnlineActivity daves = OnlineSteps.follow(carls, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(daves, "Game request from dave");
        OnlineSteps.withText(daves, "Accept");

        // A right swipe on the root view goes back to the previous game, bob's.
        swipeRight(daves.findViewById(R.id.root_view));
        GameCreatorOnlineActivity bobs = OnlineSteps.follow(daves, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(bobs, "bob");
    }

    @Test
    public void deleteSeveralActiveGames() throws Exception {
        for (String host : new String[] { "bob", "carl", "dave" }) {
            // Three open rooms, which ann's three quick matches join.
            OnlineSteps.createRoom(TestServer.login(host, "secret1"), new RuleConfiguration(), true, 2, "");
        }
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        for (int i = 0; i < 3; i++) {
            OnlineSteps.click(lounge, "Quick match");
        }
        // Signing in again reloads the lounge with all three games.
        lounge = OnlineSteps.signIn("ann", "secret1");
        GridView games = (GridView) lounge.findViewById(R.id.grid);
        assertEquals(3, games.getCount());

        // A long press starts choosing, a tap adds a game, the action bar's delete asks first.
        games.setItemChecked(0, true);
        games.performItemClick(games.getChildAt(2), 2, 2);
        // The action mode is read from GridView's private field mChoiceActionMode by reflection.
        ActionMode choosing = ReflectionHelpers.getField(games, "mChoiceActionMode");
        assertEquals("2 selected", choosing.getTitle());
        choosing.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        TestServer.settle();
        assertEquals("Are you sure you want to delete 2 games?", OnlineSteps.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        // Positions 0 and 2, bob's and dave's games, are deleted, which leaves carl's.
        assertEquals(1, games.getCount());
        OnlineSteps.withText(lounge, "carl");
    }

    private static void swipeRight(View view) throws Exception {
        // All events share one down time; x runs 10, 110, 210, 260 over 50 ms at mid height, a
        // 250-pixel move to the right.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 110, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, 210, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, 260, y, 0));
        TestServer.settle();
    }
}
