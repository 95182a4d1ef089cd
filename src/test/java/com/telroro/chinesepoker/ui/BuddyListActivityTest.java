/*
 * Drives the friends screen as a user would, against the test server. setUp creates five accounts,
 * has two of them add alice, and opens the screen already signed in as alice. The single test
 * walks one session in order, because each step starts from the list the step before left: the
 * friend list, a search with no match, a search for an existing friend, an add by e-mail and an
 * add by name through the passcode screen. The private helpers read the list by building each row
 * from the adapter and reading its title view.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;


/** Job 14: the friends list, searching a user, adding a public and a private one. */
@RunWith(RobolectricTestRunner.class)
public class BuddyListActivityTest {

    private ActivityController<BuddyListActivity> screen;
    private BuddyListActivity buddies;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        TestServer.register("alice", "secret1", null);
        TestServer.register("bob", "secret1", null);
        // carol is the only account registered with a value here, and the test later reaches her
        // through the passcode screen and gets in with 1234.
        TestServer.register("carol", "secret1", 1234);
        TestServer.register("dave", "secret1", null);
        TestServer.register("erin", "secret1", null);
        AppScreens.befriend("erin", "alice");
        AppScreens.befriend("dave", "alice");
        screen = AppScreens.signedIn(BuddyListActivity.class, "alice", "secret1");
        buddies = screen.get();
    }

    @Test
    public void listsFriendsFindsUsersAndAddsPublicAndPrivateOnes() throws Exception {
        // dave is listed before erin, although erin added alice first.
        assertEquals(List.of("dave", "erin"), rows());

        search("nobody");
        assertEquals(List.of(), rows());
        TextView empty = (TextView) buddies.findViewById(android.R.id.empty);
        assertEquals(buddies.getString(R.string.list_no_match), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A friend already: no request offered.
        search("dave");
        // Both views come from the same row, so an existing friend shows the completed text in
        // place of the add button.
        assertEquals(View.GONE, row(0).findViewById(R.id.btn_action).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.action_completed_text).getVisibility());

        // By e-mail: a public profile is added at once.
        search("bob@example.com");
        assertEquals(List.of("bob"), rows());
        View add = row(0).findViewById(R.id.btn_action);
        add.performClick();
        TestServer.settle();
        assertEquals(buddies.getString(R.string.message_friend_request_sent), AppScreens.dialogMessage());
        // The clicked add button hides itself once the request is sent; dialogMessage is non-null
        // only while the dialog is showing.
        assertEquals(View.GONE, add.getVisibility());

        // By name: a private profile asks for the passcode.
        search("carol");
        assertEquals(List.of("carol"), rows());
        row(0).findViewById(R.id.btn_action).performClick();
        TestServer.settle();
        // The passcode screen is started for a result, so it is taken from the started-for-result
        // queue; the list is paused before that screen is built, as it would be when covered.
        ShadowActivity.IntentForResult asked = shadowOf(buddies).getNextStartedActivityForResult();
        screen.pause();
        assertEquals(BuddyPasscodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        BuddyPasscodeActivity passcode = Robolectric.buildActivity(BuddyPasscodeActivity.class, asked.intent)
                .setup().get();
        EditText code = (EditText) passcode.findViewById(R.id.passcode_text);
        View addWithCode = passcode.findViewById(R.id.btn_add);
        code.setText("12");
        // Two digits keep Add disabled; 4321 has four digits but is not carol's code, so the
        // refusal leaves the screen open with Add enabled again and no dialog of its own showing.
        assertFalse(addWithCode.isEnabled());
        code.setText("4321");
        addWithCode.performClick();
        TestServer.settle();
        assertEquals(passcode.getString(R.string.passcode_incorrect), AppScreens.dialogMessage());
        assertTrue(addWithCode.isEnabled());
        assertFalse(passcode.isDialogShowing());
        assertFalse(passcode.isFinishing());

        code.setText("1234");
        addWithCode.performClick();
        TestServer.settle();
        // With the right code the screen finishes with RESULT_OK, which the next step hands back
        // to the list through receiveResult.
        assertTrue(passcode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());

        // Back on the list, clearing the search shows the friends, the two new ones among them.
        shadowOf(buddies).receiveResult(asked.intent, Activity.RESULT_OK, null);
        screen.resume();
        TestServer.settle();
        searchField().setText("");
        // Emptying the search field, with no submit, brings back the whole friend list, now
        // including bob and carol.
        assertEquals(List.of("bob", "carol", "dave", "erin"), rows());
    }

    /** Opens the action bar's search, types the text and submits it. */
    private void search(String text) throws InterruptedException {
        View searchItem = buddies.getWindow().getDecorView().findViewById(R.id.menu_search);
        // The search item is clicked only when it is present and shown; otherwise the search field
        // is used as it is found.
        if (searchItem != null && searchItem.isShown()) {
            searchItem.performClick();
        }
        EditText query = searchField();
        query.setText(text);
        // The search is submitted through the IME search action, as the keyboard's search key
        // would do it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.settle();
    }

    private EditText searchField() {
        // The search field is looked up in the window's decor view by its ActionBarSherlock id,
        // not in the screen's own views.
        return (EditText) buddies.getWindow().getDecorView().findViewById(com.actionbarsherlock.R.id.abs__search_src_text);
    }

    private ListView list() {
        return (ListView) buddies.findViewById(android.R.id.list);
    }

    private View row(int position) {
        // Each call builds a row with no view to recycle, so the views it returns belong to that
        // call only.
        return list().getAdapter().getView(position, null, list());
    }

    /**
     * Gives the titles in adapter order, and an empty list when the adapter has no rows, as after
     * the search with no match.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }
}
