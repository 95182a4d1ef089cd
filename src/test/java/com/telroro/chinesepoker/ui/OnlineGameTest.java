/*
 * Plays online games end to end, with ann on the app's screens and her friends as SmartFox clients
 * logged in to TestServer. befriend makes a client add ann as a buddy, chooseVariationAndPlayers
 * and chooseFriend walk the game-creator screens, and create and startMatch open the waiting room
 * and then GameActivity. During a round, the table and the other clients share only room
 * variables: setHandRemotely decodes gameData, places the client's cards, encrypts the data again
 * and hands the turn to the next seat. For that reason playRound must list the others in turn
 * order. Assertions read the decoded game data, the table's labels and the lounge the table
 * returns to.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.evaluator.HandEvaluatorTest;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.model.Game;
import com.telroro.chinesepoker.model.GameManager;
import com.telroro.chinesepoker.model.Round;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sfs2x.client.InProcessServer;
import sfs2x.client.SmartFox;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;
import t0mm13b.AndroJNCryptor.JNCryptorFactory;
import t0mm13b.AndroJNCryptor.JNCryptorSettings;

/**
 * Online games hosted by ann through the app's screens. The other players are clients of the
 * test's own that send what their apps would send: a join to accept, a quick match, their hands
 * set in the room's encrypted game data, ready for the next round.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    /**
     * Section views in seat order: ann is seat 0 at top left, and round 2's dealer indicator is
     * checked on seat 1 at top right.
     */
    private static final int[] SECTIONS = { R.id.game_top_left, R.id.game_top_right, R.id.game_bottom_right,
            R.id.game_bottom_left };

    @Before
    public void setUp() throws Exception {
        // Every test starts from OnlineSteps.reset with the same four accounts.
        OnlineSteps.reset();
        for (String name : new String[] { "ann", "bob", "carl", "dave" }) {
            TestServer.register(name, "secret1", null);
        }
    }

    @Test
    public void hostCreatesAGameWithFriendsAndAnOpenSeatAndAllPlayARound() throws Exception {
        // bob and carl add ann as a friend, so her seat pickers list them.
        SmartFox bob = befriend("bob", "ann");
        SmartFox carl = befriend("carl", "ann");
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        // Four players: seats 1 and 2 go to friends and seat 3 stays on Automatch.
        GameCreatorSelectPlayersActivity seats = chooseVariationAndPlayers(lounge, "Standard Chinese", "4");
        chooseFriend(seats, R.id.btn_seat_1, "bob");
        // A friend already seated cannot take a second seat.
        assertFalse(picker(seats, R.id.btn_seat_2, "bob").findViewById(R.id.btn_start).isEnabled());
        chooseFriend(seats, R.id.btn_seat_2, "carl");
        OnlineSteps.withText(seats, "Automatch");
        GameCreatorOnlineActivity waiting = create(seats);
        OnlineSteps.withText(waiting, "bob (pending)");
        OnlineSteps.withText(waiting, "carl (pending)");
        OnlineSteps.withText(waiting, "Automatch");
        OnlineSteps.withText(waiting, "Waiting for the players to accept");

        // The friends accept (a join is an accept), and dave's quick match takes the open seat.
        String room = waiting.getIntent().getStringExtra("room");
        // Joining the room is how bob and carl accept.
        bob.send(new JoinRoomRequest(room, null, -1));
        carl.send(new JoinRoomRequest(room, null, -1));
        SmartFox dave = TestServer.login("dave", "secret1");
        SFSObject params = new SFSObject();
        params.putBool("isCrissCross", false);
        // dave's quick match, with isCrissCross false, takes the Automatch seat.
        dave.send(new ExtensionRequest("v1.quickMatchFinder", params));
        TestServer.settle();
        OnlineSteps.withText(waiting, "dave");
        ActivityController<GameActivity> table = startMatch(waiting);

        // bob, carl and dave set in that turn order, then ann sets last.
        playRound(table, bob, carl, dave);
        // Every move went through the server's encrypted game data: what bob's client reads there
        // is ann's set hand and the scores her table shows.
        String gameData = bob.getLastJoinedRoom().getVariable("gameData").getStringValue();
        // The room variable holds only the encrypted wrapper, so the plain key "players" never
        // appears in it.
        assertFalse(gameData.contains("\"players\""));
        JSONObject game = SFSManager.decodeGame(new JSONObject(gameData));
        JSONArray players = game.getJSONObject("Game").getJSONArray("players");
        int sum = 0;
        for (int seat = 0; seat < 4; seat++) {
            int points = players.getJSONObject(seat).getInt("points");
            // Each seat's points match its section's counter, and the four add up to zero.
            assertEquals(String.valueOf(points), text(table.get().findViewById(SECTIONS[seat]), R.id.points_counter));
            sum += points;
        }
        assertEquals(0, sum);
        int[] rows = new int[6];
        // Counts seat 0's 13 cards per row index: 3 in row 0, 5 in row 1, 5 in row 2, none in rows
        // 3 to 5.
        for (JSONObject card : cards(game, 0)) {
            rows[card.getInt("row")]++;
        }
        assertEquals("[3, 5, 5, 0, 0, 0]", Arrays.toString(rows));

        // The next round starts once everyone is ready; bob deals it.
        OnlineSteps.click(table.get(), "Continue");
        // After Continue, ann's table shows the wait message until bob, carl and dave each send
        // readyForNextRound.
        assertEquals(View.VISIBLE, table.get().findViewById(R.id.wait_continue_message).getVisibility());
        for (SmartFox player : new SmartFox[] { bob, carl, dave }) {
            readyForNextRound(player, room);
        }
        // The default rules give ten rounds; round 2's dealer indicator is on seat 1, bob.
        OnlineSteps.withText(table.get(), "Round 2 of 10");
        assertEquals(View.VISIBLE, table.get().findViewById(SECTIONS[1]).findViewById(R.id.dealer_indicator)
                .getVisibility());
    }

    @Test
    public void gameDataSentBeforeTheFirstRoundStillLoadsItsPlayers() throws Exception {
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        GameManager manager = GameManager.getInstance();
        // The game is built in GameManager without dealing any round.
        manager.game.ruleConfiguration = new RuleConfiguration();
        manager.createNewPlayer("ann");
        manager.createNewPlayer("bob");
        manager.game.initialNumberOfPlayers = 2;
        Game received = new Game();
        received.ruleConfiguration = manager.game.ruleConfiguration;
        // toJson(lounge, 0) and buildFromJson carry the guid and seat 1's name across, with the
        // received game given the same rule configuration first.
        received.buildFromJson(manager.game.toJson(lounge, 0));
        assertEquals(manager.game.guid, received.guid);
        assertEquals("bob", received.getPlayers().get(1).name);
    }

    @Test
    public void afterGameOverTheHostContinuesPlayingOnline() throws Exception {
        SmartFox bob = befriend("bob", "ann");
        GameActivity table = playOneRoundGame(bob);
        // Confirming Continue playing opens a new waiting room where bob is pending again.
        confirm(table.findViewById(R.id.btn_continue_playing));

        // The same players are invited to a new waiting room, which stays an online screen.
        GameCreatorOnlineActivity waiting = OnlineSteps.follow(table, GameCreatorOnlineActivity.class);
        OnlineSteps.withText(waiting, "bob (pending)");
        // Back leads to the lounge with selected_tab 1, where bob's new game shows.
        waiting.onBackPressed();
        LoungeRoomActivity lounge = OnlineSteps.follow(waiting, LoungeRoomActivity.class);
        assertEquals(1, lounge.getIntent().getIntExtra("selected_tab", 0));
        OnlineSteps.withText(lounge, "bob");
    }

    @Test
    public void afterGameOverQuitLeavesTheGame() throws Exception {
        SmartFox bob = befriend("bob", "ann");
        GameActivity table = playOneRoundGame(bob);
        // Quit leaves for the lounge with selected_tab 1 and no active games.
        confirm(table.findViewById(R.id.btn_quit));
        LoungeRoomActivity lounge = OnlineSteps.follow(table, LoungeRoomActivity.class);
        assertEquals(1, lounge.getIntent().getIntExtra("selected_tab", 0));
        OnlineSteps.withText(lounge, "No active games");
    }

    @Test
    public void fantasyLandInTheLastRoundPlaysOnWithoutEndingTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As the store saves a bought feature.
        SystemPreferencesHelper.savePreference(app, app.getString(R.key.preferences_fantasyland), true);
        // The listener records each push message; the list is synchronized because the listener
        // adds to it while the test later reads it.
        List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
        InProcessServer.setPushListener((user, pushId, message) -> pushes.add(message));
        SmartFox bob = befriend("bob", "ann");
        // The one-round table, with fantasyland on in its rules.
        ActivityController<GameActivity> table = oneRoundTable(bob, true);
        // Ann is dealt queens on top, trips in the middle and a flush at the bottom; bob 44 / KK / AA.
        final List<Card> plan = HandEvaluatorTest.cards("Qs Qh 2c 7s 7h 7d 4c 3d Ah Th 8h 6h 5h");
        Round round = GameManager.getInstance().getLastRound();
        // Both decks are replaced before Deal, so the deal hands out the planned cards.
        round.getHandForPlayer(0).getDeckCards().clear();
        round.getHandForPlayer(0).getDeckCards().addAll(plan);
        round.getHandForPlayer(1).getDeckCards().clear();
        round.getHandForPlayer(1).getDeckCards().addAll(HandEvaluatorTest.cards("4s 4h 3s Kc Kd 6d 5d 3h Ac Ad Qd Jd 9c"));
        OnlineSteps.click(table.get(), "Deal");
        OnlineSteps.idle(5000);
        // bob sets from his client first, then ann sets hers on the table.
        setHandRemotely(bob);
        OnlineSteps.click(table.get(), "Set");
        TableSteps.setHand(table, (placed, card) -> {
            // Each card goes by its index in plan: 0 to 2 top, 3 to 7 middle, 8 to 12 bottom; for
            // example 7s at index 3 goes to the middle and Ah at index 8 to the bottom.
            int index = plan.indexOf(card.getValue());
            return index < 3 ? R.id.top_hand : index < 8 ? R.id.middle_hand : R.id.bottom_hand;
        });
        OnlineSteps.idle(3000);

        // Ann plays a second round in Fantasy Land: bob is told the game continues, not that it ended.
        assertEquals("Continue", text(table.get(), R.id.btn_continue));
        // bob's pushes say the round continues and never that the game ended.
        assertTrue(pushes.toString().contains("message.continueRound"));
        assertFalse(pushes.toString().contains("message.endGame"));
    }

    @Test
    public void aNumberOfPlayersChosenAfterCrissCrossPlaysWithoutIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As the store saves a bought feature.
        SystemPreferencesHelper.savePreference(app, app.getString(R.key.preferences_criss_cross), true);
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        OnlineSteps.click(lounge, "Online game");
        GameCreatorVariationsActivity variations = OnlineSteps.follow(lounge, GameCreatorVariationsActivity.class);
        pick(variations, "Standard Chinese");
        variations.findViewById(R.id.btn_start).performClick();
        GameCreatorPlayersActivity count = OnlineSteps.follow(variations, GameCreatorPlayersActivity.class);
        // Choosing Criss-cross on the count screen opens a seats screen.
        pick(count, "Criss-cross");
        count.findViewById(R.id.btn_start).performClick();
        OnlineSteps.follow(count, GameCreatorSelectPlayersActivity.class);

        // Back on the count, three players: the room is made for three, without criss-cross.
        pick(count, "3");
        count.findViewById(R.id.btn_start).performClick();
        create(OnlineSteps.follow(count, GameCreatorSelectPlayersActivity.class));
        Room room = SFSManager.getLastJoinedRoom();
        // The room variables show three players and no criss-cross.
        assertFalse(room.getVariable("isCrissCross").getBoolValue());
        assertEquals(Integer.valueOf(3), room.getVariable("numberOfPlayers").getIntValue());
    }

    @Test
    public void aFriendSearchKeptAcrossARotationFiltersTheFriends() throws Exception {
        befriend("bob", "ann");
        befriend("carl", "ann");
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        GameCreatorSelectPlayersActivity seats = chooseVariationAndPlayers(lounge, "Standard Chinese", "2");
        seats.findViewById(R.id.btn_seat_1).performClick();
        // Takes seat 1's picker intent and keeps the controller so the screen can be recreated.
        ActivityController<GameCreatorPlayersListActivity> picker = Robolectric.buildActivity(
                GameCreatorPlayersListActivity.class, shadowOf(seats).getNextStartedActivityForResult().intent).setup();
        TestServer.settle();
        ((EditText) picker.get().findViewById(R.id.searchview)).setText("ca");
        // The screen restores the search before its friends list is loaded again.
        picker.recreate();
        TestServer.settle();
        ListView list = (ListView) picker.get().findViewById(android.R.id.list);
        // Of bob and carl, only carl matches "ca" once the screen is back.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("carl", ((Buddy) list.getAdapter().getItem(0)).getName());
    }

    /**
     * Ann hosts a one-round game against her friend bob and plays it to its end: Game over, then
     * the game-over buttons.
     */
    private static GameActivity playOneRoundGame(SmartFox bob) throws Exception {
        // fantasyland is off, so the single round ends the game.
        ActivityController<GameActivity> table = oneRoundTable(bob, false);
        playRound(table, bob);
        OnlineSteps.click(table.get(), "Game over");
        // After Game over, the game-over buttons show.
        assertEquals(View.VISIBLE, table.get().findViewById(R.id.btns_game_over).getVisibility());
        return table.get();
    }

    /** Ann's table of a one-round game against her friend bob, before the deal. */
    private static ActivityController<GameActivity> oneRoundTable(SmartFox bob, boolean fantasyland) throws Exception {
        // The rule set is saved to the database so "One round" appears among the variations.
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        RuleConfiguration oneRound = new RuleConfiguration();
        oneRound.name = "One round";
        oneRound.rounds = 1;
        // 13 starting cards give setHandRemotely the 13 cards it expects to place.
        oneRound.numberOfStartingCards = 13;
        oneRound.fantasyland = fantasyland;
        DatabaseManager.getInstance().createRuleConfiguration(oneRound);
        LoungeRoomActivity lounge = OnlineSteps.signIn("ann", "secret1");
        GameCreatorSelectPlayersActivity seats = chooseVariationAndPlayers(lounge, "One round", "2");
        chooseFriend(seats, R.id.btn_seat_1, "bob");
        GameCreatorOnlineActivity waiting = create(seats);
        // bob's join accepts the invitation before the match is started.
        bob.send(new JoinRoomRequest(waiting.getIntent().getStringExtra("room"), null, -1));
        TestServer.settle();
        return startMatch(waiting);
    }

    /** Clicks the button and OK in the question it asks. */
    private static void confirm(View button) throws Exception {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.settle();
    }

    private static SmartFox befriend(String name, String friend) throws Exception {
        SmartFox client = TestServer.login(name, "secret1");
        SFSObject params = new SFSObject();
        params.putUtfString("new_buddy", friend);
        // The client sends v1.addBuddy with the friend's name in new_buddy.
        client.send(new ExtensionRequest("v1.addBuddy", params));
        TestServer.settle();
        // The client stays logged in, so the caller can later join and set hands with it.
        return client;
    }

    /** The hub's Online game, a variation, the number of players, then the seats screen. */
    private static GameCreatorSelectPlayersActivity chooseVariationAndPlayers(LoungeRoomActivity lounge,
            String variation, String players) throws Exception {
        OnlineSteps.click(lounge, "Online game");
        GameCreatorVariationsActivity variations = OnlineSteps.follow(lounge, GameCreatorVariationsActivity.class);
        pick(variations, variation);
        variations.findViewById(R.id.btn_start).performClick();
        GameCreatorPlayersActivity count = OnlineSteps.follow(variations, GameCreatorPlayersActivity.class);
        pick(count, players);
        count.findViewById(R.id.btn_start).performClick();
        return OnlineSteps.follow(count, GameCreatorSelectPlayersActivity.class);
    }

    /** Clicks the list row of this variation or number of players. */
    private static void pick(Activity screen, String row) throws Exception {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows holding a RuleConfiguration match by its name; any other item must equal the
            // string itself.
            if (row.equals(item instanceof RuleConfiguration ? ((RuleConfiguration) item).name : item)) {
                // getChildAt(i) is the row at position i only while the list shows from its first
                // row.
                list.performItemClick(list.getChildAt(i), i, i);
                TestServer.settle();
                return;
            }
        }
        throw new AssertionError("No row " + row);
    }

    /** A seat's friend picker with the friend's row clicked. */
    private static GameCreatorPlayersListActivity picker(GameCreatorSelectPlayersActivity seats, int seat,
            String friend) throws Exception {
        // Peek leaves the picker intent queued, so chooseFriend can take it afterwards with
        // getNextStartedActivityForResult.
        seats.findViewById(seat).performClick();
        GameCreatorPlayersListActivity picker = Robolectric.buildActivity(GameCreatorPlayersListActivity.class,
                shadowOf(seats).peekNextStartedActivityForResult().intent).setup().get();
        TestServer.settle();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row with the friend's name, without stopping at the first.
            if (friend.equals(((Buddy) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        return picker;
    }

    /** The friend chosen for the seat, and the picker's answer back to the seats. */
    private static void chooseFriend(GameCreatorSelectPlayersActivity seats, int seat, String friend) throws Exception {
        GameCreatorPlayersListActivity picker = picker(seats, seat, friend);
        picker.findViewById(R.id.btn_start).performClick();
        IntentForResult request = shadowOf(seats).getNextStartedActivityForResult();
        // Delivers the picker's result code and intent to the seats screen, as a finished picker
        // would.
        shadowOf(seats).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestServer.settle();
    }

    /** Creates the game; the server joins the host to its waiting room. */
    private static GameCreatorOnlineActivity create(GameCreatorSelectPlayersActivity seats) throws Exception {
        seats.findViewById(R.id.btn_start).performClick();
        TestServer.settle();
        return OnlineSteps.follow(seats, GameCreatorOnlineActivity.class);
    }

    private static ActivityController<GameActivity> startMatch(GameCreatorOnlineActivity waiting) throws Exception {
        OnlineSteps.click(waiting, "Start match");
        // The table is built from the intent that Start match started, then given three seconds to
        // load.
        ActivityController<GameActivity> table = Robolectric.buildActivity(GameActivity.class,
                shadowOf(waiting).getNextStartedActivity()).setup();
        OnlineSteps.idle(3000);
        return table;
    }

    /** Ann deals, the other seats set their hands from their clients, then ann sets hers. */
    private static void playRound(ActivityController<GameActivity> table, SmartFox... others) throws Exception {
        OnlineSteps.click(table.get(), "Deal");
        // Five seconds for the deal to reach the room before the clients read it.
        OnlineSteps.idle(5000);
        for (SmartFox other : others) {
            // Each client asserts it is the current participant, so the others must be given in
            // turn order.
            setHandRemotely(other);
        }
        setHand(table);
    }

    /**
     * Another player's client takes its turn as that player's app would: it sets its 13 dealt
     * cards (3 top, 5 middle, 5 bottom) in the room's game data, encrypted as the app does, and
     * passes the turn to the next seat.
     */
    private static void setHandRemotely(SmartFox client) throws Exception {
        Room room = client.getLastJoinedRoom();
        String name = client.getMySelf().getName();
        // Only the client named as currentParticipant may act; otherwise the assertion fails.
        assertEquals(name, room.getVariable("currentParticipant").getStringValue());
        // The decoded data holds a Game object and a Round object.
        JSONObject data = SFSManager.decodeGame(new JSONObject(room.getVariable("gameData").getStringValue()));
        JSONObject game = data.getJSONObject("Game");
        JSONArray players = game.getJSONArray("players");
        int seat = 0;
        // The seat is the client's index in players; without a match getJSONObject throws
        // JSONException past the end.
        while (!name.equals(players.getJSONObject(seat).getString("name"))) {
            seat++;
        }
        int placed = 0;
        // cards returns the objects inside data, so each put changes data itself before it is
        // encrypted.
        for (JSONObject card : cards(data, seat)) {
            if (card.getInt("row") == 5) {
                // Worked example: placed 0 to 2 goes to row 0, columns 0 to 2; 3 to 7 to row 1,
                // columns 0 to 4; 8 to 12 to row 2, columns 0 to 4; placed 9 lands in row 2,
                // column 1.
                card.put("row", placed < 3 ? 0 : placed < 8 ? 1 : 2);
                card.put("column", placed < 3 ? placed : placed < 8 ? placed - 3 : placed - 8);
                placed++;
            }
        }
        // Exactly 13 cards must have had row 5.
        assertEquals(13, placed);
        // The next seat wraps around: seat 1 of 2 gives next 0.
        int next = (seat + 1) % players.length();
        String order = "";
        // Lists every seat starting from next: seat 1 of 4 gives "2,3,0,1", and seat 1 of 2 gives
        // "0,1".
        for (int k = 0; k < players.length(); k++) {
            order += (k == 0 ? "" : ",") + (next + k) % players.length();
        }
        // Both orders take the new string, state becomes 3, and turnVersion goes up by one.
        game.put("handOrderPositions", order).put("playingOrderPositions", order).put("state", 3)
                .put("turnVersion", game.getInt("turnVersion") + 1);
        // Encrypts the whole changed data with JNCryptor, using the key's characters and
        // JNCryptorSettings(100).
        byte[] code = JNCryptorFactory.getCryptor().encryptData(data.toString().getBytes(),
                "YOUR_GAME_DATA_KEY".toCharArray(), new JNCryptorSettings(100));
        // The wrapper pairs the game's guid with the Base64 text; NO_WRAP keeps the text on one
        // line.
        JSONObject wrapper = new JSONObject().put("gameGuid", game.getString("guid"))
                .put("gameData", Base64.encodeToString(code, Base64.NO_WRAP));
        // A single request sets gameData, the next seat's name as currentParticipant, state 3 and
        // readyForNewRound false.
        client.send(new SetRoomVariablesRequest(Arrays.asList(new SFSRoomVariable("gameData", wrapper.toString()),
                new SFSRoomVariable("currentParticipant", players.getJSONObject(next).getString("name")),
                new SFSRoomVariable("state", 3), new SFSRoomVariable("readyForNewRound", false))));
        // One second for the table to receive the new variables.
        OnlineSteps.idle(1000);
    }

    /** The cards of the seat's hand in the game data. */
    private static List<JSONObject> cards(JSONObject data, int seat) throws Exception {
        List<JSONObject> cards = new ArrayList<JSONObject>();
        JSONArray hands = data.getJSONObject("Round").getJSONArray("hands");
        for (int h = 0; h < hands.length(); h++) {
            JSONArray all = hands.getJSONObject(h).getJSONArray("cards");
            // The playerPosition check sits in the loop condition, so hands of other seats add no
            // cards.
            for (int c = 0; c < all.length() && hands.getJSONObject(h).getInt("playerPosition") == seat; c++) {
                cards.add(all.getJSONObject(c));
            }
        }
        return cards;
    }

    /** Set, then in SetHandActivity every card dragged onto the next free row slot, then OK. */
    private static void setHand(ActivityController<GameActivity> table) throws Exception {
        GameActivity game = table.get();
        OnlineSteps.click(game, "Set");
        // Cards go to the row slots in order through TableSteps.IN_ORDER, then three seconds let
        // the table send its move.
        TableSteps.setHand(table, TableSteps.IN_ORDER);
        OnlineSteps.idle(3000);
    }

    private static void readyForNextRound(SmartFox player, String room) throws Exception {
        SFSObject params = new SFSObject();
        // The room is named in room_name for the v1.readyForNextRound extension request.
        params.putUtfString("room_name", room);
        player.send(new ExtensionRequest("v1.readyForNextRound", params));
        OnlineSteps.idle(1000);
    }

    private static String text(Activity parent, int id) {
        // Reads a TextView's text by id, from an activity or, in the next overload, from a view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
