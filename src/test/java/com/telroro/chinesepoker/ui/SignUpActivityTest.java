/*
 * Robolectric tests of signing up, reached the way a user goes: launcher, then its sign-up button,
 * then accepting the terms. They reuse the sign-in tests' helpers to type, follow links and read
 * alerts. A submission fills all six fields, clicks sign up and, for a valid form, answers the
 * profile type prompt, Yes for a private profile and No for a public one. Success is checked by
 * the toast, the login, the saved credentials and the start of the lounge; the profile kept on the
 * server is read back through a separate client logged in as the new user.
 */
package com.telroro.chinesepoker.ui;

import static com.telroro.chinesepoker.ui.SignInActivityTest.assertResolvesTo;
import static com.telroro.chinesepoker.ui.SignInActivityTest.followLink;
import static com.telroro.chinesepoker.ui.SignInActivityTest.latestAlert;
import static com.telroro.chinesepoker.ui.SignInActivityTest.shownAlert;
import static com.telroro.chinesepoker.ui.SignInActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void setUp() {
        // bob is registered in advance so the taken-name case has a name to collide with.
        TestServer.reset();
        TestServer.register("bob", "secret1", null);
    }

    @Test
    public void signsUpWithAPublicProfile() throws Exception {
        SignUpActivity form = openSignUp();
        fill(form, "Carol", "Smith", "carol", "secret1", "secret1", "carol@example.com");
        // No picks a public profile.
        answerProfilePrompt(form, DialogInterface.BUTTON_NEGATIVE);

        assertSignedUpAndInTheHub(form, "carol", "secret1");
        // Read from the server, not the screen, so the choice must have been stored with the
        // account.
        assertFalse(profileSettings("carol", "secret1").getBool("private_profile"));
    }

    @Test
    public void signsUpWithAPrivateProfileAndItsFourDigitPasscode() throws Exception {
        SignUpActivity form = openSignUp();
        fill(form, "Dana", "Jones", "dana", "secret2", "secret2", "dana.jones@example.co.uk");
        // Yes picks a private profile, which comes with a passcode.
        answerProfilePrompt(form, DialogInterface.BUTTON_POSITIVE);

        assertSignedUpAndInTheHub(form, "dana", "secret2");
        SFSObject profile = profileSettings("dana", "secret2");
        assertTrue(profile.getBool("private_profile"));
        int passcode = profile.getInt("buddy_pin");
        // 0 to 9999 covers every four-digit code; held as an int, a code such as 0123 comes back
        // as 123.
        assertTrue(passcode >= 0 && passcode <= 9999);
    }

    @Test
    public void formChecksAndATakenNameGetTheirMessages() throws Exception {
        SignUpActivity form = openSignUp();

        // Each case refills all six fields, so only the field named differs from a valid form:
        // empty names, a username with a space, a five-character password (seven is accepted),
        // differing passwords, and an email with no dot after the @.
        assertEquals(form.getString(R.string.error_first_name),
                rejected(form, "", "Smith", "erin", "secret1", "secret1", "erin@example.com"));
        assertEquals(form.getString(R.string.error_last_name),
                rejected(form, "Erin", "", "erin", "secret1", "secret1", "erin@example.com"));
        assertEquals(form.getString(R.string.error_username),
                rejected(form, "Erin", "Smith", "", "secret1", "secret1", "erin@example.com"));
        assertEquals(form.getString(R.string.error_username_empty_space),
                rejected(form, "Erin", "Smith", "erin s", "secret1", "secret1", "erin@example.com"));
        assertEquals(form.getString(R.string.error_password),
                rejected(form, "Erin", "Smith", "erin", "five5", "five5", "erin@example.com"));
        assertEquals(form.getString(R.string.error_password_no_match),
                rejected(form, "Erin", "Smith", "erin", "secret1", "secret2", "erin@example.com"));
        assertEquals(form.getString(R.string.error_email),
                rejected(form, "Erin", "Smith", "erin", "secret1", "secret1", "erin@example"));

        // A valid form with a taken name passes the local checks and reaches the prompt; the
        // refusal then comes as the server's message.
        fill(form, "Bob", "Other", "bob", "secret3", "secret3", "bob.other@example.com");
        answerProfilePrompt(form, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The user name bob is already taken", shownAlert());
        // The refused sign-up leaves no one logged in and starts nothing.
        assertFalse(SFSManager.isLogged());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensTheTermsAndConditions() throws Exception {
        SignUpActivity form = openSignUp();
        // The link's intent is checked against the manifest's filters before the screen is built
        // from it.
        Intent link = followLink(form, R.id.read_terms_text);
        assertResolvesTo(TermsAndConditionsActivity.class, link);

        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, link)
                .setup().get();
        String shown = shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        // The WebView must have loaded a page from the app's assets.
        assertTrue(shown.startsWith("file:///android_asset/"));
        // Stripping the asset URL prefix gives the asset path, and reading a byte other than -1
        // shows the file exists and is not empty.
        InputStream file = terms.getAssets().open(shown.substring("file:///android_asset/".length()));
        assertNotEquals(-1, file.read());
        file.close();
    }

    /** From the launcher's sign-up button, as the user goes. */
    private static SignUpActivity openSignUp() throws Exception {
        SignInActivity signIn = SignInActivityTest.launch();
        SignInActivityTest.click(signIn, R.string.layout_sign_up);
        // The sign-in screen finishes itself when it starts the sign-up screen.
        assertTrue(signIn.isFinishing());
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        TestServer.settle();
        // The sign-up button stays off until the terms are accepted.
        assertFalse(form.findViewById(R.id.btn_sign_up).isEnabled());
        // Ticking the terms is what turns the sign-up button on.
        form.findViewById(R.id.read_terms).performClick();
        assertTrue(form.findViewById(R.id.btn_sign_up).isEnabled());
        return form;
    }

    private static void fill(SignUpActivity form, String firstName, String lastName, String username,
                             String password, String repeat, String email) {
        // All six fields are set on each call, overwriting whatever the previous case left.
        type(form, R.id.text_name, firstName);
        type(form, R.id.text_last_name, lastName);
        type(form, R.id.text_username, username);
        type(form, R.id.text_password, password);
        type(form, R.id.text_verify_password, repeat);
        type(form, R.id.text_email, email);
    }

    private static void submit(SignUpActivity form) throws Exception {
        // performClick returns true only if the button's click listener ran.
        assertTrue(form.findViewById(R.id.btn_sign_up).performClick());
        TestServer.settle();
    }

    private static String rejected(SignUpActivity form, String firstName, String lastName, String username,
                                   String password, String repeat, String email) throws Exception {
        fill(form, firstName, lastName, username, password, repeat, email);
        submit(form);
        return shownAlert();
    }

    /** Submits the form and answers the profile type prompt: Yes for private, No for public. */
    private static void answerProfilePrompt(SignUpActivity form, int button) throws Exception {
        // Submitting a valid form shows the profile type prompt, identified by its title.
        submit(form);
        AlertDialog prompt = latestAlert();
        assertTrue(prompt.isShowing());
        assertEquals(form.getString(R.string.sign_up_profile_type_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(button).performClick();
        // Settling lets the sign-up request and the login that follows it finish.
        TestServer.settle();
        // The chosen answer must close the prompt.
        assertFalse(prompt.isShowing());
    }

    private static void assertSignedUpAndInTheHub(SignUpActivity form, String username, String password) {
        // The toast confirms the account was created before the sign-in checks.
        assertEquals(form.getString(R.string.message_user_created), ShadowToast.getTextOfLatestToast());
        assertTrue(SFSManager.isLogged());
        assertEquals(username, SFSManager.getMyName());
        assertEquals(username, SystemPreferencesHelper.getEncryptPreference(form, "name"));
        assertEquals(password, SystemPreferencesHelper.getEncryptPreference(form, "password"));
        // On success the form finishes and the lounge is started in its place.
        assertTrue(form.isFinishing());
        assertEquals(LoungeRoomActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The account's profile settings as the server keeps them, asked by a client of the test's own. */
    private static SFSObject profileSettings(String username, String password) throws Exception {
        // A separate client, logged in as the new user, so the reply comes from the server and not
        // from the app's own client.
        SmartFox client = TestServer.login(username, password);
        // A one-slot array holds the reply, since a lambda can only capture effectively final
        // locals.
        final SFSObject[] reply = new SFSObject[1];
        // Any extension response stores its params; the slot stays null if no reply arrives before
        // settle returns.
        client.addEventListener(SFSEvent.EXTENSION_RESPONSE,
                event -> reply[0] = (SFSObject) event.getArguments().get("params"));
        client.send(new ExtensionRequest("v1.getProfileSettings", new SFSObject()));
        TestServer.settle();
        return reply[0];
    }
}
