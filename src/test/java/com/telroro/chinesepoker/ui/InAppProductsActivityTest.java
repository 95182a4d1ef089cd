/*
 * Exercises the store, InAppProductsActivity, from two entry points: the premium dialog in
 * settings and the lounge's extras button. PayingUser decides whether a purchase goes through. buy
 * clicks a row's action button and waits for TestServer to settle. Each outcome is then checked on
 * the row, in a toast or dialog, in the server's hand bank and in the settings' four-colour deck
 * preference.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.fragments.SettingsFragment;
import com.telroro.chinesepoker.util.appbilling.PayingUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/** Job 17: the store lists premium features and hands; only a paid purchase unlocks or credits. */
@RunWith(RobolectricTestRunner.class)
public class InAppProductsActivityTest {

    /**
     * Fragment tag of the dialog settings show for a locked premium feature; finding it means the
     * feature is still locked.
     */
    private static final String PREMIUM_DIALOG = "premium_feature_dialog";

    @Before
    public void setUp() {
        TestServer.reset();
        // Sets DatabaseManager's static mInstance to null by reflection, so a test does not reach
        // an instance kept from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
        // Purchases fail unless a test switches this on, as the paid test does.
        PayingUser.set(false);
        TestServer.register("alice", "secret1", null);
        TestServer.register("bob", "secret1", null);
    }

    @After
    public void tearDown() {
        // Switched off after each test so a paid state set inside one does not carry into the
        // next.
        PayingUser.set(false);
    }

    @Test
    public void anUnpaidPurchaseLeavesTheFeatureLocked() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Tapping the locked preference opens the premium dialog, and its OK starts the store.
        AppScreens.clickPreference(settings, "four_color_deck");
        DialogFragment premium = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(PREMIUM_DIALOG);
        ((AlertDialog) premium.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        InAppProductsActivity store = open(shadowOf(settings).getNextStartedActivity());
        // The store opens on premium features in this order, so position 2 is Four-colour deck.
        assertEquals(List.of("Criss-cross", "Fantasy Land", "Four-colour deck"), titles(store));
        store.findViewById(R.id.btn_hand_bank).performClick();
        TestServer.settle();
        // The hand bank tab lists three packs; position 1 is 200 hands.
        assertEquals(List.of("50 hands", "200 hands", "500 hands"), titles(store));
        store.findViewById(R.id.btn_premium_features).performClick();
        TestServer.settle();

        // Unpaid, buying Four-colour deck shows the purchase error toast and leaves its buy button
        // in place.
        buy(store, 2);
        assertEquals(store.getString(R.string.error_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(store, 2).findViewById(R.id.btn_action).getVisibility());

        TestServer.settle();
        AppScreens.clickPreference(settings, "four_color_deck");
        // The preference still opens the premium dialog and stays unchecked.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag(PREMIUM_DIALOG) != null);
        assertFalse(fourColourDeck(settings).isChecked());
    }

    @Test
    public void aPaidPurchaseUnlocksTheFeatureAndBoughtHandsAreCredited() throws Exception {
        PayingUser.set(true);
        LoungeRoomActivity lounge = AppScreens.signedIn(LoungeRoomActivity.class, "alice", "secret1").get();
        AppScreens.extraFeature(lounge, R.id.btn_purchase_extras).performClick();
        InAppProductsActivity store = open(shadowOf(lounge).getNextStartedActivity());

        // Position 2 is Four-colour deck in the premium list; once paid, its row shows the
        // completed text.
        buy(store, 2);
        assertEquals(store.getString(R.string.message_purchase_complete), AppScreens.dialogMessage());
        assertEquals(View.VISIBLE, row(store, 2).findViewById(R.id.action_completed_text).getVisibility());

        store.findViewById(R.id.btn_hand_bank).performClick();
        TestServer.settle();
        buy(store, 1);
        assertEquals(store.getString(R.string.message_purchase_hands_complete), AppScreens.dialogMessage());
        // Buying position 1, 200 hands, brings alice's hand bank to 200, and no purchase is left
        // pending in the local database.
        assertEquals("200", AppScreens.handBankOf("alice"));
        assertTrue(DatabaseManager.getInstance().getPendingPurchases().isEmpty());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestServer.settle();
        AppScreens.clickPreference(settings, "four_color_deck");
        // No premium dialog and a checked preference: the paid purchase unlocked the feature in
        // settings.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(PREMIUM_DIALOG));
        assertTrue(fourColourDeck(settings).isChecked());
    }

    private static InAppProductsActivity open(Intent intent) throws InterruptedException {
        // visible() attaches the window so list rows can be built, and settle lets the product
        // list arrive.
        InAppProductsActivity store = Robolectric.buildActivity(InAppProductsActivity.class, intent).setup().visible().get();
        TestServer.settle();
        return store;
    }

    private static ListView list(Activity store) {
        return (ListView) store.findViewById(android.R.id.list);
    }

    private static View row(Activity store, int position) {
        // Asks the adapter for a new row view (null convertView), so a click reaches the listeners
        // on the row's own buttons.
        return list(store).getAdapter().getView(position, null, list(store));
    }

    private static List<String> titles(Activity store) {
        List<String> titles = new ArrayList<String>();
        // Reads each row's title in adapter order.
        for (int i = 0; i < list(store).getAdapter().getCount(); i++) {
            titles.add(((TextView) row(store, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void buy(Activity store, int position) throws InterruptedException {
        row(store, position).findViewById(R.id.btn_action).performClick();
        TestServer.settle();
    }

    private static CheckBoxPreference fourColourDeck(SettingsActivity settings) {
        // The preference is found through the SettingsFragment held in the settings_fragment
        // container.
        return (CheckBoxPreference) ((SettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment)).findPreference("four_color_deck");
    }
}
