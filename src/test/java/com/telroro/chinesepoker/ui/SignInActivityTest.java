/*
 * Robolectric tests of signing in from the launcher, plus package-level static helpers that the
 * sign-up tests import. launch starts the activity through the package's launch intent and settles
 * the server, so a sign-in with saved credentials has finished when it returns. Credentials are
 * saved with SystemPreferencesHelper under "name" and "password"; their presence decides whether a
 * launch shows the form or goes straight to the lounge. click finds a shown Button by its text and
 * settles, and the alert helpers read dialogs from ShadowDialog, passing over the progress dialog.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import sfs2x.client.InProcessServer;
import sfs2x.client.SmartFox;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * The application context, used to read and write the encrypted preferences that hold the
     * saved credentials.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
        // Only alice exists, so "nobody" in the failure test is an unknown user.
        TestServer.register("alice", "secret1", null);
    }

    @Test
    public void launcherShowsTheFormThenSignsInWithSavedCredentials() throws Exception {
        // With nothing saved, the form shows an empty username field, nothing is started and the
        // screen stays open.
        SignInActivity form = launch();
        EditText username = (EditText) form.findViewById(R.id.text_username);
        assertTrue(username.isShown());
        assertEquals("", username.getText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());

        // Saving both name and password is what lets the next launch sign in without the form.
        SystemPreferencesHelper.saveEncryptPreference(context, "name", "alice");
        SystemPreferencesHelper.saveEncryptPreference(context, "password", "secret1");
        SignInActivity again = launch();

        assertTrue(SFSManager.isLogged());
        assertEquals("alice", SFSManager.getMyName());
        // The auto sign-in finishes the sign-in screen and starts the lounge in its place.
        assertTrue(again.isFinishing());
        Intent hub = shadowOf(again).getNextStartedActivity();
        assertEquals(LoungeRoomActivity.class.getName(), hub.getComponent().getClassName());
    }

    @Test
    public void signsInWithUsernameAndPasswordAndSavesThem() throws Exception {
        SignInActivity form = launch();
        // signIn types both fields and clicks sign in; click already settles the server.
        signIn(form, "alice", "secret1");

        assertTrue(SFSManager.isLogged());
        assertEquals("alice", SFSManager.getMyName());
        assertEquals(LoungeRoomActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Credentials are saved under the same keys the launcher test reads on its second launch.
        assertEquals("alice", SystemPreferencesHelper.getEncryptPreference(context, "name"));
        assertEquals("secret1", SystemPreferencesHelper.getEncryptPreference(context, "password"));
    }

    @Test
    public void wrongPasswordUnknownUserAndEmptyFieldsGetTheirMessages() throws Exception {
        SignInActivity form = launch();

        // A wrong password and an unknown user get the same message; an empty username gets a
        // separate fields message. Each shownAlert call checks the newest alert and closes it.
        signIn(form, "alice", "wrong12");
        assertEquals(form.getString(R.string.error_login), shownAlert());
        signIn(form, "nobody", "secret1");
        assertEquals(form.getString(R.string.error_login), shownAlert());
        signIn(form, "", "secret1");
        assertEquals(form.getString(R.string.error_login_fields), shownAlert());

        // After all three failures, no one is logged in, nothing was started and no name was
        // saved.
        assertFalse(SFSManager.isLogged());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(SystemPreferencesHelper.getEncryptPreference(context, "name"));
    }

    @Test
    public void aLoginQueuedWhileDisconnectedUsesItsOwnCredentials() throws Exception {
        SignInActivity form = launch();
        // A new client object replaces the static one, so the login below is asked for on a client
        // that has not connected yet.
        SFSManager.sfsClient = new SmartFox(false);
        SFSManager.getInstance(form).enterPrivateZone("alice", "secret1");
        TestServer.settle();
        // The login goes through as alice, with the credentials given to enterPrivateZone.
        assertTrue(SFSManager.isLogged());
        assertEquals("alice", SFSManager.getMyName());
    }

    @Test
    public void oldVersionNoticeShowsItsDialogAndOffersTheStore() throws Exception {
        // Raises the version the server demands; the test expects the app's own version to fall
        // below it, so the notice appears.
        InProcessServer.setMinimumAppVersion("2.0");
        SignInActivity form = launch();
        signIn(form, "alice", "secret1");

        // latestAlert skips the progress dialog, so this is the old-version notice.
        AlertDialog notice = latestAlert();
        assertTrue(notice.isShowing());
        assertEquals(form.getString(R.string.title_old_version), shadowOf(notice).getTitle().toString());
        assertEquals(form.getString(R.string.message_old_version), shadowOf(notice).getMessage().toString());

        // The sign-in still goes on to the lounge while the notice is on screen.
        assertEquals(LoungeRoomActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // The positive button sends a market URI for the app's own package.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        Intent store = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + form.getPackageName(), store.getDataString());
    }

    private static void signIn(SignInActivity form, String username, String password) throws Exception {
        type(form, R.id.text_username, username);
        type(form, R.id.text_password, password);
        click(form, R.string.layout_sign_in);
    }

    // ---- Shared with the other sign-in screens' tests ----

    /** Starts the manifest's launcher activity as the launcher icon does. */
    static SignInActivity launch() throws Exception {
        // The launch intent comes from the manifest, so this assertion checks that SignInActivity
        // is the launcher entry.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SignInActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume; the settle that follows lets an auto sign-in
        // complete.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, launch).setup().get();
        TestServer.settle();
        return activity;
    }

    /**
     * Sets the text directly, with no key events; the cast fails if the id is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the button showing the text, then lets the server answer. */
    static void click(Activity activity, int textId) throws Exception {
        // Searches the activity's whole window for the exact text of the string resource.
        View button = findText(activity.getWindow().getDecorView(), activity.getString(textId));
        // A null result fails the instanceof test instead of throwing; performClick returns true
        // only when a click listener ran.
        assertTrue(button instanceof Button && button.performClick());
        TestServer.settle();
    }

    /** The shown view whose text is the given one, or null. */
    static TextView findText(View view, String text) {
        // isShown is false for views with a hidden ancestor, so hidden subtrees are skipped whole.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly, case included.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first in child order, so the first match found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Follows the link in a text view, as a tap on it does, and returns the intent it started. */
    static Intent followLink(Activity activity, int textViewId) {
        TextView text = (TextView) activity.findViewById(textViewId);
        // Exactly one URLSpan is allowed, so the link followed is never ambiguous.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // onClick runs what a tap on the link runs, starting its intent from the text view's
        // context.
        links[0].onClick(text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The link's intent resolves, through the manifest's intent filters, to the screen. */
    static void assertResolvesTo(Class<? extends Activity> screen, Intent link) {
        // MATCH_DEFAULT_ONLY keeps only activities whose filters take CATEGORY_DEFAULT, as an
        // implicit start would.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(screen.getName(), target.activityInfo.name);
    }

    /** The last alert shown, passing over the wait screen (a ProgressDialog). */
    static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards, so the latest alert is found first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is itself an AlertDialog, so it needs the second check to be passed
            // over.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        // No alert has been shown.
        return null;
    }

    /** The message of the alert on screen, which is then closed. */
    static String shownAlert() {
        AlertDialog alert = latestAlert();
        assertTrue(alert.isShowing());
        String message = shadowOf(alert).getMessage().toString();
        // Closed so the next check starts with this alert off screen.
        alert.dismiss();
        return message;
    }
}
