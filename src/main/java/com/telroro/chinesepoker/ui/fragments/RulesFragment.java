package com.telroro.chinesepoker.ui.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.telroro.chinesepoker.free.R;

/**
 * The rules of one variation as preferences. The host activity edits its RuleConfiguration from
 * the changes, so it becomes the change listener of every rule.
 */
public class RulesFragment extends PreferenceFragment {

    /**
     * The rule checkboxes criss-cross and Fantasy Land use the same keys as the purchase flags, so
     * the rules are kept in a file of their own, apart from the settings and those flags.
     */
    private static final String RULES_PREFERENCES = "rules_preferences";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(RULES_PREFERENCES);
        addPreferencesFromResource(R.xml.rules);

        setOnPreferenceChangeListener(getPreferenceScreen(), (Preference.OnPreferenceChangeListener) getActivity());
    }

    private void setOnPreferenceChangeListener(PreferenceGroup group, Preference.OnPreferenceChangeListener listener) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                setOnPreferenceChangeListener((PreferenceGroup) preference, listener);
            } else {
                preference.setOnPreferenceChangeListener(listener);
            }
        }
    }
}
