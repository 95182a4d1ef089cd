/*
 * Lets the user view and edit a RuleConfiguration through a preference screen hosted in a
 * RulesFragment, and saves it to the database from the action bar. onCreate takes the
 * configuration and an editable flag from the launching intent, then updatePreferences walks the
 * preference tree and copies each field into its widget through getValue. Edits come back through
 * onPreferenceChange, which hands them to setValue to check and store in mRuleConfig. Its integer
 * result code decides whether the change is vetoed and how the summary is written. The save item
 * writes mRuleConfig only when fewer cards are passed than are dealt, then closes the screen.
 */
package com.telroro.chinesepoker.ui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telroro.chinesepoker.dbutils.DatabaseManager;
import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.model.RuleConfiguration;
import com.telroro.chinesepoker.ui.fragments.PreferenceFragment;
import com.telroro.chinesepoker.ui.fragments.RulesFragment;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;

import java.util.Arrays;

/**
 * Holds one mutable RuleConfiguration for the life of the screen, and every accepted edit changes
 * it in place. The only database write in this class is in the save branch of
 * onOptionsItemSelected.
 */
public class RulesActivity extends BaseActivity implements PreferenceFragment.OnPreferenceAttachedListener, Preference.OnPreferenceChangeListener {

    /**
     * Intent extra key for the Serializable RuleConfiguration to edit. When it is missing, or the
     * intent has no extras, onCreate starts from a new default RuleConfiguration.
     */
    public static final String RULE_CONFIGURATION = "rule_config";
    /**
     * Intent extra key for a boolean saying whether the rules may be changed. If it is absent the
     * screen is editable, because the field's default of true is passed as the fallback.
     */
    public static final String RULES_EDITABLE = "rules_editable";
    /**
     * Working copy that getValue reads from and setValue writes to; this object is what the save
     * item stores.
     */
    private RuleConfiguration mRuleConfig;
    /**
     * When false, updatePreferences disables every leaf preference and the save item is hidden,
     * which makes the screen read-only.
     */
    private boolean mRulesEnabled = true;
    /**
     * Result codes from setValue, read by onPreferenceChange. Code 0 rejects the change and -1
     * accepts it with no summary. These three accept it and choose how the summary is written: the
     * raw text, a label from the top-hand arrays, or a label from the middle/bottom arrays.
     */
    private static final int RESULT_OK_AND_SHOW_SUMMARY = 1;
    private static final int RESULT_OK_AND_SHOW_TOP_VALUES_SUMMARY = 2;
    private static final int RESULT_OK_AND_SHOW_MIDDLE_AND_BOTTOM_VALUES_SUMMARY = 3;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_rules);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras returns null when the intent carries no extras, so both reads are guarded and
        // the defaults stand.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRuleConfig = (RuleConfiguration) extras.getSerializable(RULE_CONFIGURATION);
            mRulesEnabled = extras.getBoolean(RULES_EDITABLE, mRulesEnabled);
        }
        // Covers both the case of no extras and the case of extras without a configuration, so
        // later code can dereference mRuleConfig without checks.
        if (mRuleConfig == null) {
            mRuleConfig = new RuleConfiguration();
        }

        // The fragment comes from the layout set just above. Filling it has to follow the null
        // default, because getValue reads mRuleConfig for every key.
        RulesFragment frag = (RulesFragment) getSupportFragmentManager().findFragmentById(R.id.preference_fragment);
        updatePreferences(frag.getPreferenceScreen());

        boolean mRulesEnabled = this.mRulesEnabled;
        // Runs after updatePreferences, so this setEnabled(false) overrides the enable state that
        // pass applied from mRulesEnabled. It only applies when the rules are editable; on a
        // read-only screen the entry is already disabled.
        if (!isPaidVersion() & mRulesEnabled) {
            Preference numberOfRoundsPreference = frag.findPreference(getString(R.key.preferences_number_of_rounds));
            numberOfRoundsPreference.setEnabled(false);
            numberOfRoundsPreference.setSummary(getString(R.string.message_feature_not_customizable));
        }

        // Surrender options are not offered on this screen
        PreferenceGroup myCategory = (PreferenceGroup) frag.findPreference(getResources().getString(R.key.category_general));
        // Removal happens after updatePreferences, so both surrender entries are filled in first
        // and then taken out of the general category so they are no longer shown.
        myCategory.removePreference(myCategory.findPreference(getString(R.key.preferences_surrender)));
        myCategory.removePreference(myCategory.findPreference(getString(R.key.preferences_surrender_points)));
    }

    /**
     * Required by PreferenceFragment.OnPreferenceAttachedListener. The screen is filled in
     * onCreate instead, so this callback does nothing.
     */
    @Override
    public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
        // Nothing to do
    }

    /**
     * Recursively copies mRuleConfig into the preference tree, depth-first. Groups such as
     * categories are descended into rather than filled. Each leaf gets its stored value from
     * getValue according to its widget type, then the read-only state. A leaf whose key getValue
     * does not know keeps its XML value but is still enabled or disabled.
     */
    private void updatePreferences(PreferenceGroup group) {

        // The count is read once, and nothing in the loop adds or removes children of this group.
        int count = group.getPreferenceCount();

        for (int i = 0; i < count; i++) {
            Preference preference = group.getPreference(i);

            if (preference instanceof PreferenceGroup) {
                updatePreferences((PreferenceGroup) preference);
            }
            else {

                String key = preference.getKey();
                Object value = getValue(key);
                if (value != null) {

                    // For a checkbox, the value from getValue is expected to be a Boolean so the
                    // cast holds; the flag keys in getValue read the boolean-style fields that
                    // setValue fills from Boolean values.
                    if (preference instanceof CheckBoxPreference) {
                        ((CheckBoxPreference) preference).setChecked((Boolean) value);
                    }

                    else if (preference instanceof ListPreference) {
                        // List values are matched as strings, so an int field becomes text, for
                        // example 3 becomes "3". That same string is what the summary helpers look
                        // up in the values arrays.
                        String stringValue = value.toString();
                        ((ListPreference) preference).setValue(stringValue);
                        // Only the two top-hand fantasyland keys use the top-hand label arrays.
                        // Every other list preference goes to the middle/bottom arrays, which
                        // matches the codes setValue returns for the same keys.
                        if (key.equals(getString(R.key.preferences_fantasyland_enter_top_hand)) |
                                key.equals(getString(R.key.preferences_fantasyland_remain_top_hand))) {
                            setPreferenceSummaryFromTopValues(preference, stringValue);
                        }
                        else {
                            setPreferenceSummaryFromMiddleAndBottomValues(preference, stringValue);
                        }
                    }

                    else if (preference instanceof EditTextPreference) {
                        ((EditTextPreference) preference).setText(value.toString());
                        // Edit-text entries show their current value as the summary, the same text
                        // setPreferenceSummary writes after a later accepted change.
                        preference.setSummary(value.toString());
                    }

                }

                // Applied to every leaf, including ones with no stored value, so a read-only
                // screen disables every leaf entry.
                preference.setEnabled(mRulesEnabled);

            }
        }

    }

    /**
     * Inflates the rules menu and hides the save item when the screen is read-only; returning true
     * shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.rules_menu, menu);

        MenuItem saveMenuItem = menu.findItem(R.id.menu_save);
        saveMenuItem.setVisible(mRulesEnabled);

        return true;
    }

    /**
     * Handles the save item here and passes every other item to the superclass, returning its
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_save:
                // The passed-card count must stay below the starting-card count. setValue enforces
                // this on each passed-card edit, but lowering the starting cards afterwards can
                // break it, so it is checked again here. For example, 13 starting and 3 passed
                // saves, while 3 starting and 3 passed shows the error.
                if (mRuleConfig.numberOfPassedCards >= mRuleConfig.numberOfStartingCards) {
                    // The message template is given the passed count first, then the starting
                    // count.
                    final String message = String.format(getString(R.string.message_variations_not_saved),
                            mRuleConfig.numberOfPassedCards, mRuleConfig.numberOfStartingCards);
                    // The dialog has only an OK button with no listener, so dismissing it leaves
                    // the screen open with the edits kept in mRuleConfig.
                    new AlertDialog.Builder(
                            RulesActivity.this).setMessage(message).setTitle(R.string.title_error)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
                else {
                    // Stores the working copy through the database manager and then closes the
                    // screen. The manager is initialized with the application context on every
                    // save, just before getInstance is used.
                    DatabaseManager.init(getApplicationContext());
                    DatabaseManager.getInstance().createRuleConfiguration(mRuleConfig);
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }

    /**
     * Called for a preference whose change listener is this activity. setValue checks and stores
     * the value first, and only then is the summary refreshed, so a rejected value leaves both the
     * model and the summary unchanged. Returning false tells the framework not to keep the new
     * value, so the widget keeps its old state.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int result = setValue(preference.getKey(), newValue);
        switch (result) {
            case 0:
                // Preference value was not valid
                return false;
            // The three summary codes come only from setValue's String branch, so the casts of
            // newValue to String hold in these cases.
            case RESULT_OK_AND_SHOW_SUMMARY:
                setPreferenceSummary(preference, (String) newValue);
                break;
            case RESULT_OK_AND_SHOW_TOP_VALUES_SUMMARY:
                setPreferenceSummaryFromTopValues(preference, (String) newValue);
                break;
            case RESULT_OK_AND_SHOW_MIDDLE_AND_BOTTOM_VALUES_SUMMARY:
                setPreferenceSummaryFromMiddleAndBottomValues(preference, (String) newValue);
                break;
            default:
                // No summary to set, do nothing.
                break;
        }
        return true;
    }

    /**
     * Shows the entered text as is; used for the name and the numeric entries.
     */
    private void setPreferenceSummary(final Preference preference, String value) {
        preference.setSummary(value);
    }

    /**
     * Maps a stored list value to its display label. The value's position in the values array
     * picks the entry at the same position in the labels array. If the value is fourth in
     * preferences_top_hand_values, the fourth label of preferences_top_hand is shown, so both
     * arrays must have the same order and length.
     */
    private void setPreferenceSummaryFromTopValues(final Preference preference, String value) {
        String[] array = getResources().getStringArray(R.array.preferences_top_hand);
        String[] arrayValues = getResources().getStringArray(R.array.preferences_top_hand_values);
        preference.setSummary(array[Arrays.asList(arrayValues).indexOf(value)]);
    }

    /**
     * Same position lookup as the top-hand version, but using the middle/bottom arrays, whose
     * label and value resources have different names.
     */
    private void setPreferenceSummaryFromMiddleAndBottomValues(final Preference preference, String value) {
        String[] array = getResources().getStringArray(R.array.preferences_bottom_middle_hand);
        String[] arrayValues = getResources().getStringArray(R.array.preferences_middle_bottom_hand_values);
        preference.setSummary(array[Arrays.asList(arrayValues).indexOf(value)]);
    }

    /**
     * Checks one new value and, if it is accepted, writes it into the matching mRuleConfig field,
     * returning one of the codes described at the constants. The key is compared with each
     * resource string in turn and only the first matching branch runs. Branch order therefore
     * matters where a range check sits among the branches.
     */
    private int setValue(String key, Object newValue) {
        int result = 0;

        Resources res = getResources();
        // Booleans come from checkbox entries. Any Boolean key, known or not, is accepted with -1
        // unless the criss-cross branch refuses it.
        if (newValue instanceof Boolean) {
            Boolean booleanValue = (Boolean)newValue;
            if (key.equals(res.getString(R.key.preferences_deuce_to_seven))) {
                mRuleConfig.highOnly = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_set_hands_face_up))) {
                mRuleConfig.handsSetFaceUp = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_high_royalty_only))) {
                mRuleConfig.onlyHigherRoyalty = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_naturals))) {
                mRuleConfig.naturalsAllowed = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_naturals_end_hand))) {
                mRuleConfig.naturalsEndHand = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_surrender))) {
                mRuleConfig.surrenderAllowed = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_fantasyland))) {
                mRuleConfig.fantasyland = booleanValue;
            }
            else if (key.equals(res.getString(R.key.preferences_criss_cross))) {
                // Criss-cross is only stored when SystemPreferencesHelper returns true for this
                // same key. Otherwise a premium-feature alert is shown and 0 is returned, so the
                // checkbox change is vetoed.
                if (SystemPreferencesHelper.getPreferenceBool(this, key)) {
                    mRuleConfig.crissCross = booleanValue;
                }
                else {
                    AlertFragmentHelper.premiumFeatureNotAvailable(this, getString(R.string.preferences_criss_cross));
                    return result;
                }
            }
            // Accepted, but no summary to show
            result = -1;
        }
        else if (newValue instanceof String) {
            // An empty string is rejected for every text key, including the name, so result stays
            // 0 and the old value is kept.
            if (!newValue.equals("")) {
                // The name is the only key stored as text; every other key is parsed as an
                // integer.
                if (key.equals(res.getString(R.key.preferences_name))) {
                    mRuleConfig.name = (String)newValue;
                    result = RESULT_OK_AND_SHOW_SUMMARY;
                }
                else {
                    // Every key other than the name is parsed here, before any further key test,
                    // so the list-backed fantasyland keys and the numeric edit-text keys share one
                    // parse.
                    Integer integerValue = Integer.valueOf((String)newValue);
                    if (key.equals(res.getString(R.key.preferences_number_of_rounds))) {
                        // Rounds must be 1 to 9999: 0 is rejected, 9999 is accepted and 10000 is
                        // rejected.
                        if (integerValue <= 0 | integerValue > 9999) {
                            // Invalid value: do nothing
                        }
                        else {
                            mRuleConfig.rounds = integerValue;
                            result = RESULT_OK_AND_SHOW_SUMMARY;
                        }
                    }
                    else if (key.equals(res.getString(R.key.preferences_starting_cards))) {
                        // Starting cards must be 1 to 13. This check does not look at the
                        // passed-card count, which is why the save item checks the pair again.
                        if (integerValue <= 0 | integerValue > 13) {
                            // Invalid value: do nothing
                        }
                        else {
                            mRuleConfig.numberOfStartingCards = integerValue;
                            result = RESULT_OK_AND_SHOW_SUMMARY;
                        }
                    }
                    else if (key.equals(res.getString(R.key.preferences_passed_cards))) {
                        // Passed cards may be 0 up to one fewer than the current starting cards.
                        // With 13 starting cards, 12 is accepted and 13 rejected. With 5 starting
                        // cards, 5 is rejected even though it lies within 0 to 13.
                        if (integerValue < 0 | integerValue > 13 | integerValue >= mRuleConfig.numberOfStartingCards) {
                            // Invalid value: do nothing
                        }
                        else {
                            mRuleConfig.numberOfPassedCards = integerValue;
                            result = RESULT_OK_AND_SHOW_SUMMARY;
                        }
                    }

                    else if (key.equals(res.getString(R.key.preferences_fantasyland_enter_top_hand))) {
                        // The four fantasyland thresholds are tested before the 0 to 99 check
                        // below, so that range does not limit them. They come from list entries
                        // and return the code that picks the matching label arrays.
                        mRuleConfig.topLineRoyalties.enterFantasyland = integerValue;
                        result = RESULT_OK_AND_SHOW_TOP_VALUES_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_top_hand))) {
                        // The top-hand "remain" threshold shares the top-hand label arrays with
                        // the "enter" threshold, matching the key test in updatePreferences.
                        mRuleConfig.topLineRoyalties.remainFantasyland = integerValue;
                        result = RESULT_OK_AND_SHOW_TOP_VALUES_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_middle_hand))) {
                        // The middle and bottom thresholds both use the middle/bottom label
                        // arrays.
                        mRuleConfig.middleLineRoyalties.remainFantasyland = integerValue;
                        result = RESULT_OK_AND_SHOW_MIDDLE_AND_BOTTOM_VALUES_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_bottom_hand))) {
                        mRuleConfig.bottomLineRoyalties.remainFantasyland = integerValue;
                        result = RESULT_OK_AND_SHOW_MIDDLE_AND_BOTTOM_VALUES_SUMMARY;
                    }

                    else if (integerValue < 0 | integerValue > 99) {
                        // Invalid value: do nothing
                    }
                    else if (key.equals(res.getString(R.key.preferences_points_per_line))) {
                        // Reached only after the range gate, so line, scoop and surrender points
                        // are all limited to 0 to 99 and show the raw number as summary. For
                        // example, 150 for scoop points stops at the gate with result 0, while 99
                        // reaches its branch.
                        mRuleConfig.pointsPerLine = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_scoop_points))) {
                        mRuleConfig.scoopPoints = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_surrender_points))) {
                        mRuleConfig.surrenderPoints = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_22))) {
                        // Top-line royalties for each pair rank, from 22 up to AA, each kept in
                        // its own field of topLineRoyalties.
                        mRuleConfig.topLineRoyalties.royalty22 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_33))) {
                        mRuleConfig.topLineRoyalties.royalty33 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_44))) {
                        mRuleConfig.topLineRoyalties.royalty44 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_55))) {
                        mRuleConfig.topLineRoyalties.royalty55 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_66))) {
                        mRuleConfig.topLineRoyalties.royalty66 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_77))) {
                        mRuleConfig.topLineRoyalties.royalty77 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_88))) {
                        mRuleConfig.topLineRoyalties.royalty88 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_99))) {
                        mRuleConfig.topLineRoyalties.royalty99 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_tt))) {
                        mRuleConfig.topLineRoyalties.royaltyTT = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_jj))) {
                        mRuleConfig.topLineRoyalties.royaltyJJ = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_qq))) {
                        mRuleConfig.topLineRoyalties.royaltyQQ = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_kk))) {
                        mRuleConfig.topLineRoyalties.royaltyKK = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_aa))) {
                        mRuleConfig.topLineRoyalties.royaltyAA = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_222))) {
                        // Top-line royalties for three of a kind, from 222 up to AAA, also in
                        // topLineRoyalties.
                        mRuleConfig.topLineRoyalties.royalty222 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_333))) {
                        mRuleConfig.topLineRoyalties.royalty333 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_444))) {
                        mRuleConfig.topLineRoyalties.royalty444 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_555))) {
                        mRuleConfig.topLineRoyalties.royalty555 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_666))) {
                        mRuleConfig.topLineRoyalties.royalty666 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_777))) {
                        mRuleConfig.topLineRoyalties.royalty777 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_888))) {
                        mRuleConfig.topLineRoyalties.royalty888 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_999))) {
                        mRuleConfig.topLineRoyalties.royalty999 = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_ttt))) {
                        mRuleConfig.topLineRoyalties.royaltyTTT = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_jjj))) {
                        mRuleConfig.topLineRoyalties.royaltyJJJ = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_qqq))) {
                        mRuleConfig.topLineRoyalties.royaltyQQQ = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_kkk))) {
                        mRuleConfig.topLineRoyalties.royaltyKKK = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_top_hand_aaa))) {
                        mRuleConfig.topLineRoyalties.royaltyAAA = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_one_pair))) {
                        // Middle-line royalties by hand class, from one pair up to royal flush.
                        mRuleConfig.middleLineRoyalties.royaltyPair = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_two_pair))) {
                        mRuleConfig.middleLineRoyalties.royaltyTwoPair = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_three_of_a_kind))) {
                        mRuleConfig.middleLineRoyalties.royaltyThreeOfAKind = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_straight))) {
                        mRuleConfig.middleLineRoyalties.royaltyStraight = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_flush))) {
                        mRuleConfig.middleLineRoyalties.royaltyFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_full))) {
                        mRuleConfig.middleLineRoyalties.royaltyFullHouse = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_four_of_a_kind))) {
                        mRuleConfig.middleLineRoyalties.royaltyFourOfAKind = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_straight_flush))) {
                        mRuleConfig.middleLineRoyalties.royaltyStraightFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_middle_hand_royal_flush))) {
                        mRuleConfig.middleLineRoyalties.royaltyRoyalFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_one_pair))) {
                        // Bottom-line royalties, with the same hand classes as the middle line but
                        // stored in bottomLineRoyalties.
                        mRuleConfig.bottomLineRoyalties.royaltyPair = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_two_pair))) {
                        mRuleConfig.bottomLineRoyalties.royaltyTwoPair = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_three_of_a_kind))) {
                        mRuleConfig.bottomLineRoyalties.royaltyThreeOfAKind = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_straight))) {
                        mRuleConfig.bottomLineRoyalties.royaltyStraight = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_flush))) {
                        mRuleConfig.bottomLineRoyalties.royaltyFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_full))) {
                        mRuleConfig.bottomLineRoyalties.royaltyFullHouse = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_four_of_a_kind))) {
                        mRuleConfig.bottomLineRoyalties.royaltyFourOfAKind = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_straight_flush))) {
                        mRuleConfig.bottomLineRoyalties.royaltyStraightFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_bottom_hand_royal_flush))) {
                        mRuleConfig.bottomLineRoyalties.royaltyRoyalFlush = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_naturals_six_pairs))) {
                        // Bonus points for each kind of natural, stored in naturalsPoints and
                        // limited to 0 to 99 like the royalties.
                        mRuleConfig.naturalsPoints.naturalsBonusSixPairs = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_naturals_three_straights))) {
                        mRuleConfig.naturalsPoints.naturalsBonusThreeStraights = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_naturals_three_flushes))) {
                        mRuleConfig.naturalsPoints.naturalsBonusThreeFlushes = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_naturals_no_broadway_cards))) {
                        mRuleConfig.naturalsPoints.naturalsBonusNoBroadway = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else if (key.equals(res.getString(R.key.preferences_naturals_dragon))) {
                        mRuleConfig.naturalsPoints.naturalsBonusDragon = integerValue;
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                    else {
                        // A number in range for a key no branch knows is accepted with a summary,
                        // but it is not stored anywhere in mRuleConfig.
                        result = RESULT_OK_AND_SHOW_SUMMARY;
                    }
                }
            }
        }
        else {
            // Accepted, but no summary to show
            result = -1;
        }

        // Returns 0 when a check failed or the string was empty; otherwise returns the code set by
        // the branch that matched.
        return result;
    }

    /**
     * Reads the mRuleConfig field for a preference key and returns it as an Object, or null for a
     * key with no branch. updatePreferences treats null as nothing to fill. Unlike setValue, this
     * chain has no range checks.
     */
    private Object getValue(String key) {
        Object result = null;

        Resources res = getResources();
        if (key.equals(res.getString(R.key.preferences_name))) {
            result = mRuleConfig.name;
        }
        else if (key.equals(res.getString(R.key.preferences_deuce_to_seven))) {
            result = mRuleConfig.highOnly;
        }
        else if (key.equals(res.getString(R.key.preferences_set_hands_face_up))) {
            result = mRuleConfig.handsSetFaceUp;
        }
        else if (key.equals(res.getString(R.key.preferences_fantasyland))) {
            result = mRuleConfig.fantasyland;
        }
        else if (key.equals(res.getString(R.key.preferences_criss_cross))) {
            result = mRuleConfig.crissCross;
        }
        else if (key.equals(res.getString(R.key.preferences_high_royalty_only))) {
            result = mRuleConfig.onlyHigherRoyalty;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals))) {
            result = mRuleConfig.naturalsAllowed;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_end_hand))) {
            result = mRuleConfig.naturalsEndHand;
        }
        else if (key.equals(res.getString(R.key.preferences_surrender))) {
            result = mRuleConfig.surrenderAllowed;
        }
        else if (key.equals(res.getString(R.key.preferences_number_of_rounds))) {
            // Numeric fields are returned as numbers, and updatePreferences turns them into text
            // with toString for list and edit-text entries; 4 rounds becomes "4".
            result = mRuleConfig.rounds;
        }
        else if (key.equals(res.getString(R.key.preferences_points_per_line))) {
            result = mRuleConfig.pointsPerLine;
        }
        else if (key.equals(res.getString(R.key.preferences_scoop_points))) {
            result = mRuleConfig.scoopPoints;
        }
        else if (key.equals(res.getString(R.key.preferences_surrender_points))) {
            result = mRuleConfig.surrenderPoints;
        }
        else if (key.equals(res.getString(R.key.preferences_starting_cards))) {
            result = mRuleConfig.numberOfStartingCards;
        }
        else if (key.equals(res.getString(R.key.preferences_passed_cards))) {
            result = mRuleConfig.numberOfPassedCards;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_22))) {
            // The royalty reads mirror the branches in setValue, with one field per key for the
            // top, middle and bottom lines.
            result = mRuleConfig.topLineRoyalties.royalty22;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_33))) {
            result = mRuleConfig.topLineRoyalties.royalty33;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_44))) {
            result = mRuleConfig.topLineRoyalties.royalty44;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_55))) {
            result = mRuleConfig.topLineRoyalties.royalty55;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_66))) {
            result = mRuleConfig.topLineRoyalties.royalty66;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_77))) {
            result = mRuleConfig.topLineRoyalties.royalty77;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_88))) {
            result = mRuleConfig.topLineRoyalties.royalty88;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_99))) {
            result = mRuleConfig.topLineRoyalties.royalty99;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_tt))) {
            result = mRuleConfig.topLineRoyalties.royaltyTT;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_jj))) {
            result = mRuleConfig.topLineRoyalties.royaltyJJ;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_qq))) {
            result = mRuleConfig.topLineRoyalties.royaltyQQ;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_kk))) {
            result = mRuleConfig.topLineRoyalties.royaltyKK;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_aa))) {
            result = mRuleConfig.topLineRoyalties.royaltyAA;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_222))) {
            result = mRuleConfig.topLineRoyalties.royalty222;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_333))) {
            result = mRuleConfig.topLineRoyalties.royalty333;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_444))) {
            result = mRuleConfig.topLineRoyalties.royalty444;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_555))) {
            result = mRuleConfig.topLineRoyalties.royalty555;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_666))) {
            result = mRuleConfig.topLineRoyalties.royalty666;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_777))) {
            result = mRuleConfig.topLineRoyalties.royalty777;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_888))) {
            result = mRuleConfig.topLineRoyalties.royalty888;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_999))) {
            result = mRuleConfig.topLineRoyalties.royalty999;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_ttt))) {
            result = mRuleConfig.topLineRoyalties.royaltyTTT;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_jjj))) {
            result = mRuleConfig.topLineRoyalties.royaltyJJJ;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_qqq))) {
            result = mRuleConfig.topLineRoyalties.royaltyQQQ;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_kkk))) {
            result = mRuleConfig.topLineRoyalties.royaltyKKK;
        }
        else if (key.equals(res.getString(R.key.preferences_top_hand_aaa))) {
            result = mRuleConfig.topLineRoyalties.royaltyAAA;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_one_pair))) {
            result = mRuleConfig.middleLineRoyalties.royaltyPair;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_two_pair))) {
            result = mRuleConfig.middleLineRoyalties.royaltyTwoPair;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_three_of_a_kind))) {
            result = mRuleConfig.middleLineRoyalties.royaltyThreeOfAKind;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_straight))) {
            result = mRuleConfig.middleLineRoyalties.royaltyStraight;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_flush))) {
            result = mRuleConfig.middleLineRoyalties.royaltyFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_full))) {
            result = mRuleConfig.middleLineRoyalties.royaltyFullHouse;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_four_of_a_kind))) {
            result = mRuleConfig.middleLineRoyalties.royaltyFourOfAKind;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_straight_flush))) {
            result = mRuleConfig.middleLineRoyalties.royaltyStraightFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_middle_hand_royal_flush))) {
            result = mRuleConfig.middleLineRoyalties.royaltyRoyalFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_one_pair))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyPair;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_two_pair))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyTwoPair;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_three_of_a_kind))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyThreeOfAKind;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_straight))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyStraight;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_flush))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_full))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyFullHouse;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_four_of_a_kind))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyFourOfAKind;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_straight_flush))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyStraightFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_bottom_hand_royal_flush))) {
            result = mRuleConfig.bottomLineRoyalties.royaltyRoyalFlush;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_six_pairs))) {
            // The naturals bonuses are read from naturalsPoints, the same object setValue writes
            // them to.
            result = mRuleConfig.naturalsPoints.naturalsBonusSixPairs;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_three_straights))) {
            result = mRuleConfig.naturalsPoints.naturalsBonusThreeStraights;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_three_flushes))) {
            result = mRuleConfig.naturalsPoints.naturalsBonusThreeFlushes;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_no_broadway_cards))) {
            result = mRuleConfig.naturalsPoints.naturalsBonusNoBroadway;
        }
        else if (key.equals(res.getString(R.key.preferences_naturals_dragon))) {
            result = mRuleConfig.naturalsPoints.naturalsBonusDragon;
        }
        else if (key.equals(res.getString(R.key.preferences_fantasyland_enter_top_hand))) {
            // The fantasyland thresholds are read last here but tested first in setValue. Their
            // text form has to appear in the values arrays used by the summary helpers for the
            // label lookup to find a position.
            result = mRuleConfig.topLineRoyalties.enterFantasyland;
        }
        else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_top_hand))) {
            result = mRuleConfig.topLineRoyalties.remainFantasyland;
        }
        else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_middle_hand))) {
            result = mRuleConfig.middleLineRoyalties.remainFantasyland;
        }
        else if (key.equals(res.getString(R.key.preferences_fantasyland_remain_bottom_hand))) {
            result = mRuleConfig.bottomLineRoyalties.remainFantasyland;
        }
        // Still null here when the key matched no branch.
        return result;
    }

}
