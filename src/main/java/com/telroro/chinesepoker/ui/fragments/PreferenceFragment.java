package com.telroro.chinesepoker.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Support-library fragment that shows a PreferenceScreen in a list, for hosts that are
 * SherlockFragmentActivities and so cannot use the framework's PreferenceActivity. The framework
 * builds its PreferenceManager only for its own preference screens, so the manager's constructor
 * and its XML inflater are reached by reflection. Values are kept in the default
 * SharedPreferences unless a subclass names another file before adding its preferences.
 */
public class PreferenceFragment extends Fragment {

    /**
     * First request code the manager hands to preferences that start activities for a result.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    /**
     * Told, by the host activity, each time a preference XML has been added to the screen.
     */
    public interface OnPreferenceAttachedListener {
        public void onPreferenceAttached(PreferenceScreen root, int xmlId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        bindPreferences();
        return mList;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    /**
     * Inflates the XML into the screen (adding to what is already there), shows it and tells the
     * host activity when it implements {@link OnPreferenceAttachedListener}.
     */
    public void addPreferencesFromResource(int xmlResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), xmlResId, mPreferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        bindPreferences();

        if (getActivity() instanceof OnPreferenceAttachedListener) {
            ((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(mPreferenceScreen, xmlResId);
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceScreen.findPreference(key);
    }

    /**
     * The screen can be added before or after the list exists, so both paths bind here.
     */
    private void bindPreferences() {
        if (mList != null && mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
    }
}
