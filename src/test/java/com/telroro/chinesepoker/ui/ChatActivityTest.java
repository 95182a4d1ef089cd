/*
 * Checks in-game chat between two players at an online table, and separately that saved chat
 * messages stay apart per room. setUp has bob create a two-seat room, ann sign in through the app
 * and accept, and bob start the match, so the first test begins on ann's table screen. bob's
 * messages go from his own client through the chat extension request, ann's through the chat
 * screen's field and Send button. The private helpers read the button's background resource and
 * build list rows from the adapter.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.ChatMessage;
import com.telroro.chinesepoker.model.ChatRoom;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private SmartFox bob;
    private String room;
    private GameActivity table;

    @Before
    public void setUp() throws Exception {
        OnlineSteps.reset();
        TestServer.register("ann", "secret1", null);
        TestServer.register("bob", "secret1", null);
        bob = TestServer.login("bob", "secret1");
        // The room name returned here is what say puts in every chat request.
        room = OnlineSteps.createRoom(bob, new RuleConfiguration(), false, 2, "ann ");
        GameCreatorOnlineActivity waiting = OnlineSteps.acceptRequest(OnlineSteps.signIn("ann", "secret1"));
        OnlineSteps.startMatch(bob, "bob");
        table = OnlineSteps.follow(waiting, GameActivity.class);
    }

    @Test
    public void chatAtAnOnlineTable() throws Exception {
        View chatButton = table.findViewById(R.id.btn_chat);
        // chatIcon reads the resource the button's background was created from: dark red at first,
        // yellow after bob writes, and dark red again as soon as the button is clicked.
        assertEquals(R.drawable.chat_icon_dark_red, chatIcon(chatButton));
        say(bob, "good luck");
        assertEquals(R.drawable.chat_icon_yellow, chatIcon(chatButton));

        chatButton.performClick();
        assertEquals(R.drawable.chat_icon_dark_red, chatIcon(chatButton));
        ChatActivity chat = OnlineSteps.follow(table, ChatActivity.class);
        ListView messages = (ListView) chat.findViewById(android.R.id.list);
        // The message bob sent before the chat screen opened is already its first row.
        assertEquals("[bob][good luck]", row(messages, 0));

        EditText text = (EditText) chat.findViewById(R.id.message_text);
        View send = chat.findViewById(R.id.btn_action_send);
        text.setText("  thanks, you too ");
        send.performClick();
        TestServer.settle();
        say(bob, "ready?");
        assertEquals(3, messages.getAdapter().getCount());
        // ann's text is shown with its leading and trailing spaces removed, and rows keep the
        // order in which the messages were sent.
        assertEquals("[ann][thanks, you too]", row(messages, 1));
        assertEquals("[bob][ready?]", row(messages, 2));

        // Blank text: Send stays off, and the keyboard's send key sends nothing either.
        text.setText("   ");
        assertFalse(send.isEnabled());
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestServer.settle();
        // The count stays at 3 after the keyboard send action, so the blank text never reached the
        // list.
        assertEquals(3, messages.getAdapter().getCount());
    }

    @Test
    public void eachRoomKeepsItsSavedMessagesThoughTheServerNumbersThemAlike() {
        // Both rooms are loaded with a message numbered "1"; the next loop reads each room back
        // from the database to show the second load did not replace the first.
        for (String name : new String[] { "room one", "room two" }) {
            SFSArray chat = new SFSArray();
            // The string array holds id, sender, date and text in that order: the assertions find
            // the id 1 in the first entry and the text in the fourth.
            chat.addUtfStringArray(Arrays.asList("1", "bob", "today", "hello " + name));
            SFSObject reply = new SFSObject();
            reply.putSFSArray("chat", chat);
            new ChatRoom(name).loadFromSFSObject(reply);
        }
        for (String name : new String[] { "room one", "room two" }) {
            List<ChatMessage> saved = DatabaseManager.getInstance().getChatRoom(name).getMessages();
            assertEquals("hello " + name, saved.get(0).message);
            assertEquals(1, saved.get(0).messageId);
        }
    }

    private void say(SmartFox who, String message) throws Exception {
        SFSObject params = new SFSObject();
        params.putUtfString("room_name", room);
        params.putUtfString("msg", message);
        who.send(new ExtensionRequest("v1.sendChatMessage", params));
        // Every message is followed by settle before the caller checks the icon or the list.
        TestServer.settle();
    }

    private static int chatIcon(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** Sender and text of a chat row (its date is left out). */
    private static String row(ListView list, int position) {
        // Builds the row with no view to recycle and reads only the sender and message views.
        View row = list.getAdapter().getView(position, null, list);
        return "[" + ((android.widget.TextView) row.findViewById(R.id.sender_name)).getText() + "]["
                + ((android.widget.TextView) row.findViewById(R.id.message)).getText() + "]";
    }
}
