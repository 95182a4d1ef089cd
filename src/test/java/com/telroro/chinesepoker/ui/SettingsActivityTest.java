/*
 * Robolectric tests that drive the settings screen, opened from the lounge menu while alice is
 * signed in against the in-process test server. Each test starts from a reset server with alice
 * and bob registered and alice's lounge open. openSettings builds a fresh settings activity from
 * the intent the lounge menu starts, then settles the server so the profile reply has arrived
 * before any preference is read. Preferences are looked up by key through the SettingsFragment,
 * and the passcode is read back from the passcode preference's title.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.telroro.chinesepoker.free.GCMIntentService;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.Card;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.fragments.SettingsFragment;
import com.telroro.chinesepoker.ui.widgets.CardView;
import com.telroro.chinesepoker.util.AlertFragmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sfs2x.client.InProcessServer;
import sfs2x.client.core.SFSEvent;

/** Job 15: the profile's privacy and passcode, and the app preferences as cards and notifications show them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Messages the in-process server pushes, collected by the listener the notification test
     * installs; only the first one is fed to the intent service.
     */
    private final List<String> pushes = new ArrayList<String>();
    /**
     * The signed-in lounge that every openSettings call starts from, since its menu is what
     * launches the settings screen.
     */
    private LoungeRoomActivity lounge;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the registrations so the two accounts below are made on a fresh
        // server; bob is needed only as the sender of the friend request in the notification test.
        TestServer.reset();
        TestServer.register("alice", "secret1", null);
        TestServer.register("bob", "secret1", null);
        lounge = AppScreens.signedIn(LoungeRoomActivity.class, "alice", "secret1").get();
    }

    @Test
    public void profileTurnsPrivateWithAPasscodeThatCanBeResetAndTurnsPublicAgain() throws Exception {
        // A new account starts with a public profile, and the passcode preference stays disabled
        // while the profile is public.
        SettingsActivity settings = openSettings();
        assertFalse(checkBox(settings, "settings_private_profile").isChecked());
        assertFalse(preference(settings, "settings_passcode").isEnabled());

        AppScreens.clickPreference(settings, "settings_private_profile");
        // Settling lets the server's reply, which carries the new passcode, reach the screen
        // before the title is read.
        TestServer.settle();
        assertTrue(checkBox(settings, "settings_private_profile").isChecked());
        // shownPasscode also asserts that the passcode preference has become enabled.
        String passcode = shownPasscode(settings);

        // The server keeps it: settings opened again show the same passcode.
        settings = openSettings();
        assertEquals(passcode, shownPasscode(settings));

        // Reset asks the server for a new passcode; the new value is read and compared from here
        // on instead of the first one.
        AppScreens.clickPreference(settings, "settings_passcode_reset");
        TestServer.settle();
        String reset = shownPasscode(settings);
        AppScreens.clickPreference(settings, "settings_passcode_email");
        // The email action starts a chooser, and the email intent itself travels inside it as
        // EXTRA_INTENT, so it is unwrapped before its body is checked for the new passcode.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(reset));
        // A fresh screen shows the reset passcode, so the reset was kept by the server and not
        // only shown locally.
        settings = openSettings();
        assertEquals(reset, shownPasscode(settings));

        // Turning private off again; after reopening, the box is unchecked and the reset action is
        // disabled along with the passcode.
        AppScreens.clickPreference(settings, "settings_private_profile");
        TestServer.settle();
        settings = openSettings();
        assertFalse(checkBox(settings, "settings_private_profile").isChecked());
        assertFalse(preference(settings, "settings_passcode_reset").isEnabled());
    }

    @Test
    public void aProfileReplyAfterTheScreenWasLeftIsIgnored() throws Exception {
        AppScreens.chooseMenuItem(lounge, R.string.lounge_menu_settings);
        // Unlike openSettings, this activity is set up but not made visible, and its controller is
        // kept so its lifecycle can be run to destroy.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(lounge).getNextStartedActivity()).setup();
        TestServer.settle();
        // The fragment is held before the activity goes, so a reply can still be handed to it
        // afterwards.
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        // Back leaves the screen; a profile reply comes after it is gone.
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
        // Params shaped like a getProfileSettings reply: passcode 1234 and a private profile.
        SFSObject params = new SFSObject();
        params.putInt("buddy_pin", 1234);
        params.putBool("private_profile", true);
        // There is no assertion: the test passes as long as dispatching the late reply to the
        // destroyed screen throws nothing.
        fragment.dispatch(new SFSEvent("extensionResponse", Map.of("cmd", "getProfileSettings", "params", params)));
    }

    @Test
    public void preferencesChangeTheCardsAndTheNotifications() throws Exception {
        SettingsActivity settings = openSettings();

        // The four-colour deck is premium: without a purchase it stays off and the store is offered.
        AppScreens.clickPreference(settings, "four_color_deck");
        // Tapping the premium option shows the premium dialog under this tag instead of turning
        // the option on.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("premium_feature_dialog")
                instanceof AlertFragmentHelper.PremiumFeatureFragment);
        assertFalse(checkBox(settings, "four_color_deck").isChecked());

        // Before any change, the last played ace of hearts gets a ColorDrawable background and is
        // drawn from card_14h, since the four-colour deck stayed off.
        CardView card = lastCardPlayed(settings);
        assertTrue(card.getBackground() instanceof ColorDrawable);
        assertEquals(R.drawable.card_14h, shadowOf(card.getDrawable()).getCreatedFromResId());

        // Of the three toggles, only highlighting is checked on a card here; sounds and vibration
        // are checked through the notification below.
        AppScreens.clickPreference(settings, "settings_highlight_last_card");
        AppScreens.clickPreference(settings, "settings_enable_sounds");
        AppScreens.clickPreference(settings, "settings_enable_vibration");
        // A new CardView is built after the change, so this reads the changed preference; the view
        // made earlier is not reused.
        assertFalse(lastCardPlayed(settings).getBackground() instanceof ColorDrawable);

        // A friend request arriving while the app is in the background: no sound, no vibration.
        InProcessServer.setPushListener((user, pushId, message) -> pushes.add(message));
        // The friend request makes the server push a message to alice, which the listener above
        // records.
        AppScreens.befriend("bob", "alice");
        // A process entry for this package and pid at IMPORTANCE_CACHED, set as the only running
        // process, so the app counts as in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                settings.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        // The recorded push is delivered as a C2DM RECEIVE intent, and handleIntent runs the
        // service's handling at once.
        Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", pushes.get(0))).handleIntent();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertNull(notification.sound);
        // A bit test: with defaults of DEFAULT_ALL (-1) the AND would give DEFAULT_VIBRATE (2), so
        // 0 means vibration was left out.
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
    }

    private SettingsActivity openSettings() throws InterruptedException {
        // Each call builds a new activity from the intent the lounge just started, so earlier
        // instances are not refreshed; visible() attaches the window and settle lets the profile
        // reply arrive.
        AppScreens.chooseMenuItem(lounge, R.string.lounge_menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(lounge).getNextStartedActivity()).setup().visible().get();
        TestServer.settle();
        return settings;
    }

    private static CardView lastCardPlayed(SettingsActivity settings) {
        // Ace of hearts (value 14) marked as the last card played, so the highlight preference
        // applies to the view.
        Card ace = new Card();
        ace.value = 14;
        ace.type = Card.CardType.Hearts;
        ace.isLastCardPlayed = true;
        CardView view = new CardView(settings);
        view.setValue(ace);
        return view;
    }

    private static Preference preference(SettingsActivity settings, String key) {
        // Looks the preference up through the fragment by key; findPreference returns null for a
        // key it does not hold.
        return ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference(key);
    }

    /**
     * Cast to a check box; a key whose preference is of another type throws ClassCastException.
     */
    private static CheckBoxPreference checkBox(SettingsActivity settings, String key) {
        return (CheckBoxPreference) preference(settings, key);
    }

    /** The passcode the screen shows in its title, "Passcode: 0123". */
    private static String shownPasscode(SettingsActivity settings) {
        // Only meaningful while the profile is private, because the preference must be enabled.
        assertTrue(preference(settings, "settings_passcode").isEnabled());
        String title = String.valueOf(preference(settings, "settings_passcode").getTitle());
        // The title must end in ": " and exactly four digits; the assertion message is the title
        // itself.
        assertTrue(title, title.matches(".*: \\d{4}"));
        // The last four characters are the passcode, kept as a string so a code like "0123" keeps
        // its leading zero.
        return title.substring(title.length() - 4);
    }
}
