/*
 * Drives the rule variations screens through Robolectric: from settings it follows the started
 * intent to the variations list, adds a variation through the rules screen, checks the free
 * edition's limits and the card count checks, saves, then reopens the saved row, edits it and
 * reads the saved RuleConfiguration back from the row's intent. Helpers reach the preference
 * fragment by its container id, type into an EditTextPreference's dialog, read row titles from the
 * list adapter and click rows as a tap would.
 */
package com.telroro.chinesepoker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.widget.ListView;
import android.widget.TextView;

import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.sfs.TestServer;
import com.telroro.chinesepoker.ui.fragments.RulesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 16: rule variations listed, created, edited and saved, with the rules screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
        // The database singleton outlives a test, so its static field is cleared by reflection and
        // no instance carries over from an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
    }

    @Test
    public void variationsAreCreatedCheckedEditedAndSaved() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppScreens.clickPreference(settings, "settings_game_variations");
        ActivityController<VariationsActivity> list = Robolectric.buildActivity(VariationsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        assertEquals(List.of("Open Face", "Standard Chinese"), names(list.get()));

        AppScreens.chooseMenuItem(list.get(), R.string.menu_add_variation);
        RulesActivity rules = open(shadowOf(list.get()).getNextStartedActivity());
        // The free edition keeps the number of rounds; the criss-cross rule is premium.
        assertFalse(rules(rules).findPreference("preferences_number_of_rounds").isEnabled());
        AppScreens.clickPreference(rules, "criss_cross");
        assertTrue(rules.getSupportFragmentManager().findFragmentByTag("premium_feature_dialog") != null);
        assertFalse(((CheckBoxPreference) rules(rules).findPreference("criss_cross")).isChecked());

        type(rules, "preferences_name", "House rules");
        // Masking with TYPE_MASK_CLASS keeps only the class bits of the input type, so variation
        // flags on the field don't affect the comparison with TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit(rules, "preferences_starting_cards").getEditText().getInputType()
                & InputType.TYPE_MASK_CLASS);
        type(rules, "preferences_starting_cards", "14");
        // The entry 14 is refused: the stored value stays 5.
        assertEquals("5", edit(rules, "preferences_starting_cards").getText());
        type(rules, "preferences_passed_cards", "5");
        // Five passed cards with five starting cards is refused and the stored value stays 0,
        // since passed cards must stay below starting cards.
        assertEquals("0", edit(rules, "preferences_passed_cards").getText());
        type(rules, "preferences_passed_cards", "3");
        // Passed 3 is accepted first, then starting 3 is accepted too even though it equals passed
        // cards; only saving catches that pair.
        type(rules, "preferences_starting_cards", "3");

        // Passed cards no longer below starting cards: not saved.
        AppScreens.chooseMenuItem(rules, R.string.menu_save);
        // The message is formatted with both counts, 3 and 3, and the screen stays open.
        assertEquals(rules.getString(R.string.message_variations_not_saved, 3, 3), AppScreens.dialogMessage());
        assertFalse(rules.isFinishing());
        // With 13 starting cards, 3 passed cards are below it again, so the save goes through and
        // the screen finishes.
        type(rules, "preferences_starting_cards", "13");
        AppScreens.chooseMenuItem(rules, R.string.menu_save);
        assertTrue(rules.isFinishing());

        // Pausing and resuming the list makes it show the new variation, which is listed ahead of
        // the other two.
        list.pause().resume();
        assertEquals(List.of("House rules", "Open Face", "Standard Chinese"), names(list.get()));

        // Edit it: the changes are saved into the same variation.
        rules = open(clickRow(list, 0));
        assertEquals("13", edit(rules, "preferences_starting_cards").getText());
        type(rules, "preferences_scoop_points", "6");
        AppScreens.chooseMenuItem(rules, R.string.menu_save);
        list.pause().resume();
        assertEquals(List.of("House rules", "Open Face", "Standard Chinese"), names(list.get()));
        // The row's intent carries the variation under "rule_config"; scoop points 6 with passed
        // cards still 3, and still three names listed, show the edit changed one value in the same
        // variation.
        RuleConfiguration saved = (RuleConfiguration) clickRow(list, 0).getSerializableExtra("rule_config");
        assertEquals(6, saved.scoopPoints);
        assertEquals(3, saved.numberOfPassedCards);
    }

    private static RulesActivity open(Intent intent) {
        // Building from the list's intent passes its extras to the rules screen.
        return Robolectric.buildActivity(RulesActivity.class, intent).setup().visible().get();
    }

    private static RulesFragment rules(RulesActivity rules) {
        return (RulesFragment) rules.getSupportFragmentManager().findFragmentById(R.id.preference_fragment);
    }

    private static EditTextPreference edit(RulesActivity rules, String key) {
        return (EditTextPreference) rules(rules).findPreference(key);
    }

    /** Opens the rule's text dialog, types the value and presses OK. */
    private static void type(RulesActivity rules, String key, String value) {
        AppScreens.clickPreference(rules, key);
        edit(rules, key).getEditText().setText(value);
        ((AlertDialog) edit(rules, key).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posted before the preference's value
        // is read.
        ShadowLooper.idleMainLooper();
    }

    private static ListView listView(Activity variations) {
        return (ListView) variations.findViewById(android.R.id.list);
    }

    private static List<String> names(Activity variations) {
        List<String> names = new ArrayList<String>();
        ListView list = listView(variations);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, and the
            // title is read from it.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static Intent clickRow(ActivityController<VariationsActivity> variations, int position) {
        ListView list = listView(variations.get());
        // The row view, its position and the position as id are passed as a tap would pass them,
        // so the list's item click listener starts the rules screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(variations.get()).getNextStartedActivity();
    }
}
