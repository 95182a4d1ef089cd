/*
 * Settings screen built from the settings XML, with a profile section for privacy and a passcode
 * that stays on screen only while the user is logged in to the game server. When logged in, it
 * asks the server for the profile settings behind a loading dialog and fills the local ChpkUser
 * from the getProfileSettings reply. Privacy and passcode changes update that user, are sent back
 * when logged in, and then reloadUI redraws the profile rows. Other changes are refused when the
 * key is an in-app purchase SKU whose stored preference is not true.
 */
package com.telroro.chinesepoker.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.sfs.ChpkUser;
import com.telroro.chinesepoker.sfs.SFSManager;
import com.telroro.chinesepoker.ui.VariationsActivity;
import com.telroro.chinesepoker.util.AlertFragmentHelper;
import com.telroro.chinesepoker.util.SystemPreferencesHelper;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener, IEventListener {
	private ProgressDialog dialog;
	/**
	 * Local copy of the profile settings; it is overwritten by the server reply and by the user's
	 * privacy and passcode actions.
	 */
	ChpkUser user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = new ChpkUser();
		addPreferencesFromResource(R.xml.settings);

		// Pressing back while loading closes the dialog and also leaves the screen, so the user is
		// not held on the dialog while waiting for a reply.
		dialog = new ProgressDialog(getActivity()) {
			public void onBackPressed() {
				dismiss();
				getActivity().onBackPressed();
			};
		};
		dialog.setMessage(getString(R.string.message_loading));
		dialog.setCanceledOnTouchOutside(false);

		findPreference(getString(R.key.settings_game_variations)).setOnPreferenceClickListener(this);
		findPreference(getString(R.key.settings_passcode_email)).setOnPreferenceClickListener(this);
		findPreference(getString(R.key.settings_passcode_reset)).setOnPreferenceClickListener(this);
		findPreference(getString(R.key.settings_game_variations)).setOnPreferenceClickListener(this);
		findPreference(getString(R.key.settings_four_color_deck)).setOnPreferenceChangeListener(this);
		findPreference(getString(R.key.settings_private_profile)).setOnPreferenceChangeListener(this);
		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getResources().getString(R.key.preference_screen));
		if (SFSManager.isLogged()) {
			SFSManager.getInstance(this).getProfileSettings();
			setWaitScreen(true);
		} else {
			setWaitScreen(false);
			// Without a login the whole profile category is taken off the screen, so its privacy
			// and passcode rows can't be used.
			PreferenceGroup myCategory = (PreferenceGroup) findPreference(getResources().getString(R.key.category_profile));
			preferenceScreen.removePreference(myCategory);
		}

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(getString(R.key.settings_game_variations))) {
			startActivity(new Intent(getActivity(), VariationsActivity.class));
		} else if (preference.getKey().equals(getString(R.key.settings_passcode_email))) {
			// The message/rfc822 type offers email apps in the chooser, and the body template is
			// filled with the formatted passcode and the player's name.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.passcode_email_title));
			emailIntent.putExtra(Intent.EXTRA_TEXT,
					String.format(getString(R.string.passcode_email_body), user.getFormatedPasscode(), SFSManager.getMyName()));
			startActivity(Intent.createChooser(emailIntent, "Send Email"));
		} else if (preference.getKey().equals(getString(R.key.settings_passcode_reset))) {
			// The new passcode is drawn from 0 to 9999. It is sent to the server only when logged
			// in, but reloadUI runs in either case.
			user.buddyPin = new SecureRandom().nextInt(10000);

			if (SFSManager.isLogged()) {
				SFSManager.getInstance(this).setProfileSettings(user);
			}

			reloadUI();
		}
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		boolean shouldProceed = true;
		if (preference.getKey().equals(getString(R.key.settings_private_profile))) {
			// Only a Boolean value is applied. Turning privacy on always draws a new passcode,
			// while turning it off keeps the old pin.
			if (newValue instanceof Boolean) {
				user.isPrivate = (Boolean) newValue;
				if (user.isPrivate)
					user.buddyPin = new SecureRandom().nextInt(10000);

				if (SFSManager.isLogged()) {
					SFSManager.getInstance(this).setProfileSettings(user);
				}

				reloadUI();
			}
		} else {
			Resources res = getResources();
			String key = preference.getKey();
			List<String> skus = Arrays.asList(res.getStringArray(R.array.in_app_purchase_skus));
			List<String> titles = Arrays.asList(res.getStringArray(R.array.in_app_purchase_titles));
			boolean isKeySku = skus.contains(key);
			// A SKU key is refused, with a premium-feature alert showing its title, unless its
			// stored preference is true; keys outside the SKU list always proceed. Titles are
			// looked up by the SKU's index, so the two arrays must stay in the same order.
			// Returning false leaves the preference unchanged.
			if (!SystemPreferencesHelper.getPreferenceBool(getActivity(), key) & isKeySku) {
				AlertFragmentHelper.premiumFeatureNotAvailable(getActivity(), titles.get(skus.indexOf(key)));
				shouldProceed = false;
			}
		}
		return shouldProceed;
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		// Only the getProfileSettings reply is handled, and only while the screen is attached;
		// every other command is ignored.
		if (isAdded() && event.getArguments().get("cmd").toString().equals("getProfileSettings")) {
			user.buddyPin = ((SFSObject) event.getArguments().get("params")).getInt("buddy_pin");
			user.isPrivate = ((SFSObject) event.getArguments().get("params")).getBool("private_profile");
			reloadUI();
		}
	}

	/**
	 * Hides the loading dialog. It ticks the private box and enables the three passcode rows only
	 * when the profile is private and the login is still active. In that case a pin of -1 first
	 * gets a new random value, so the title always shows a real passcode.
	 */
	private void reloadUI() {
		setWaitScreen(false);
		((CheckBoxPreference) findPreference(getString(R.key.settings_private_profile))).setChecked(user.isPrivate
				&& SFSManager.isLogged());
		findPreference(getString(R.key.settings_passcode_email)).setEnabled(user.isPrivate && SFSManager.isLogged());
		findPreference(getString(R.key.settings_passcode_reset)).setEnabled(user.isPrivate && SFSManager.isLogged());
		findPreference(getString(R.key.settings_passcode)).setEnabled(user.isPrivate && SFSManager.isLogged());

		if (user.isPrivate && SFSManager.isLogged()) {
			if (user.buddyPin == -1)
				user.buddyPin = new SecureRandom().nextInt(10000);
			findPreference(getString(R.key.settings_passcode)).setTitle(
					getString(R.string.settings_passcode) + ": " + user.getFormatedPasscode());
		} else
			findPreference(getString(R.key.settings_passcode)).setTitle(getString(R.string.settings_passcode));
	}

	public void setWaitScreen(final boolean set) {
		setWaitScreen(set, R.string.message_loading);
	}

	/**
	 * Posting to the UI thread lets this run from any thread, including the server event path
	 * through dispatch and reloadUI. Exceptions from showing or dismissing the dialog are
	 * discarded.
	 */
	public void setWaitScreen(final boolean set, final int message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setMessage(getString(message));
				try {
					if (set)
						dialog.show();
					else
						dialog.dismiss();
				} catch (Exception ignore) {

				}
			}
		});
	}
}
