package com.telroro.chinesepoker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Test helpers that act as the user: open a screen that needs a session, choose a menu item, click
 * a preference, read the dialog shown.
 */
final class AppScreens {

    private AppScreens() {
    }

    /**
     * Opens a screen that needs a session as the app does: the screen sends the user to sign-in,
     * which signs in with the saved credentials and returns to it.
     */
    static <T extends Activity> ActivityController<T> signedIn(Class<T> screen, String name, String password) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        SystemPreferencesHelper.saveEncryptPreference(app, "name", name);
        SystemPreferencesHelper.saveEncryptPreference(app, "password", password);
        Activity first = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(first).getNextStartedActivity())
                .setup().get();
        TestServer.settle();
        ActivityController<T> shown = Robolectric.buildActivity(screen, shadowOf(signIn).getNextStartedActivity())
                .setup().visible();
        TestServer.settle();
        return shown;
    }

    /** Makes the named user add the friend, from a client of the test's own. */
    static void befriend(String name, String friend) {
        SmartFox client = TestServer.login(name, "secret1");
        SFSObject params = new SFSObject();
        params.putUtfString("new_buddy", friend);
        client.send(new ExtensionRequest("v1.addBuddy", params));
    }

    /** The button of the hub's extra-features row that leads to this feature. */
    static View extraFeature(Activity lounge, int feature) {
        ListView list = (ListView) lounge.findViewById(R.id.extra_features_container).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View button = list.getAdapter().getView(i, null, list).findViewById(R.id.btn_action);
            if (Integer.valueOf(feature).equals(button.getTag())) {
                return button;
            }
        }
        throw new AssertionError("No extra feature " + feature);
    }

    /** Chooses the options menu item with this title, as the action bar or the menu key does. */
    static void chooseMenuItem(Activity activity, int titleRes) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && activity.getString(titleRes).equals(String.valueOf(item.getTitle()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new AssertionError("No menu item " + activity.getString(titleRes));
    }

    /** Clicks the row of the preference with this key in the screen's preference list. */
    static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }

    /** The message of the dialog shown last, or null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    /** The hand bank the server holds for the user, as another player's search shows it. */
    static String handBankOf(String name) throws InterruptedException {
        final SFSObject[] reply = new SFSObject[1];
        SmartFox bob = TestServer.login("bob", "secret1");
        bob.addEventListener("extensionResponse", event -> reply[0] = (SFSObject) event.getArguments().get("params"));
        SFSObject params = new SFSObject();
        params.putUtfString("usernameOrEmail", name);
        bob.send(new ExtensionRequest("v1.requestUserData", params));
        TestServer.settle();
        return reply[0].getUtfString("hand_bank");
    }
}
