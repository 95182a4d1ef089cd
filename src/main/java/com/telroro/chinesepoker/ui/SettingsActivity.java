/*
 * Inflates the settings layout and turns on the action bar's up arrow.
 */
package com.telroro.chinesepoker.ui;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.fragments.PreferenceFragment;

/**
 * Activity that lists the app settings
 */
public class SettingsActivity extends BaseActivity implements PreferenceFragment.OnPreferenceAttachedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings screen's content comes entirely from this layout resource; the activity
        // adds no views or preferences in code.
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* (non-Javadoc)
     * @see com.telroro.chinesepoker.ui.fragments.PreferenceFragment.OnPreferenceAttachedListener#onPreferenceAttached(android.preference.PreferenceScreen, int)
     */
    @Override
    public void onPreferenceAttached(PreferenceScreen root, int xmlId) {

    }
}
