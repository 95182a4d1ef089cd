/*
 * Sends usage events to the Flurry analytics service through FlurryAgent. start and stop bracket a
 * session for an activity, and the logging methods record a named event, with or without a map of
 * string parameters. Event names and parameter values are public constants so every caller sends
 * identical strings, while the two parameter keys stay private and are filled in only by
 * logDealTapped and logVariationRulesSelected.
 */
package com.telroro.chinesepoker.util;

import com.telroro.chinesepoker.free.R;
import com.telroro.chinesepoker.ui.BaseActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics {
	/**
	 * Event names as sent to Flurry; the string value is what gets logged, not the constant name,
	 * so editing a value makes later logs arrive under a different name.
	 */
	public static final String MORE_GAMES_TAPPED = "More Games Tapped";
	public static final String PASS_AND_PLAY_TAPPED = "Pass and Play Tapped";
	public static final String TABLE_REFRESHED = "Table Refreshed";
	public static final String INTERNET_LOUNGE_TAPPED = "Lounge Tapped";
	public static final String MAGNIFIER_USED = "Magnifier Used";
	public static final String BUDDY_LIST_TAPPED = "Buddy List Tapped";
	public static final String INVITE_FACEBOOK_TAPPED = "Invite Facebook Tapped";
	public static final String WATCH_PROS_TAPPED = "Watch Pros Tapped";
	public static final String MORE_HANDS_TAPPED = "Get More Hands Tapped";
	public static final String MORE_HANDS_WITH_HYPRMX_TAPPED = "Earn Hands with HyprMX Tapped";
	public static final String MORE_HANDS_WITH_ADCOLONY_TAPPED = "Earn Hands with AdColony Tapped";
	public static final String MORE_HANDS_WITH_FLURRY_TAPPED = "Earn Hands with Flurry Tapped";
	public static final String ACTIVE_GAMES_TAPPED = "Active Games Tapped";
	public static final String ONLINE_GAME_TAPPED = "Online Game Tapped";
	public static final String BLUETOOTH_TAPPED = "Bluetooth Tapped";
	public static final String DEAL_TAPPED = "Deal Tapped";
	public static final String SHOW_VARIATIONS_SELECTED = "Show Game Variations Selected";
	public static final String VARIATIONS_SELECTED = "Variations Selected";
	public static final String OPEN_FACE_SELECTED = "Open Face Selected";
	public static final String STANDARD_CHINESE_SELECTED = "Standard Chinese Selected";
	public static final String CUSTOM_VARIATION_SELECTED = "Custom Variation Selected";
	public static final String NEW_GAME_TAPPED = "New Game Tapped";
	public static final String LAST_CARD_ISSUE_FIXED = "Last Card Issue Fixed";
	public static final String BANNER_AD_SHOWN = "Banner Ad Shown";
	public static final String BANNER_AD_NO_BANNER = "Banner Ad No Banner";
	public static final String QUICK_MATCH_TAPPED = "Quick Match Tapped";

	/**
	 * Parameter keys for the maps built below; private, so callers supply only the values.
	 */
	private static final String TYPE = "type";
	private static final String VARIATION = "variation";

	/**
	 * Values meant for the type parameter of logDealTapped and logVariationRulesSelected, though
	 * both accept any string.
	 */
	public static final String TYPE_PASS_AND_PLAY = "passandplay";
	public static final String TYPE_BLUETOOTH = "bluetooth";
	public static final String TYPE_ONLINE = "online";

	/**
	 * The key resource is picked by isPaidVersion: true uses flurry_key, false uses
	 * flurry_key_free. Pairs with stop, which ends the session for the same activity.
	 */
	public static void start(BaseActivity activity) {
		FlurryAgent.onStartSession(activity,
				activity.getString(activity.isPaidVersion() ? R.key.flurry_key : R.key.flurry_key_free));
	}

	public static void stop(BaseActivity activity) {
		FlurryAgent.onEndSession(activity);
	}

	public static void logFlurryEvent(String event) {
		FlurryAgent.logEvent(event);
	}

	/**
	 * Both overloads are thin pass-throughs, so every event this class sends goes through one of
	 * them.
	 */
	public static void logFlurryEvent(String event, Map<String, String> pm) {
		FlurryAgent.logEvent(event, pm);
	}

	/**
	 * Logs DEAL_TAPPED with the single parameter type; a null type is stored as a null map value,
	 * which HashMap allows.
	 */
	public static void logDealTapped(String type) {
		Map<String, String> pm = new HashMap<String, String>();
		pm.put(TYPE, type);
		logFlurryEvent(DEAL_TAPPED, pm);
	}

	/**
	 * Picks the event from an exact, case-sensitive match on the variation name: "Open Face" and
	 * "Standard Chinese" get their own events carrying only type, while any other name, null
	 * included, logs VARIATIONS_SELECTED with the name added under variation. Example: ("online",
	 * "Custom") sends VARIATIONS_SELECTED with {type=online, variation=Custom}.
	 */
	public static void logVariationRulesSelected(String type, String variationName) {
		Map<String, String> pm = new HashMap<String, String>();
		pm.put(TYPE, type);

		String event = VARIATIONS_SELECTED;
		if ("Open Face".equals(variationName)) {
			event = OPEN_FACE_SELECTED;
		} else if ("Standard Chinese".equals(variationName)) {
			event = STANDARD_CHINESE_SELECTED;
		} else {
			pm.put(VARIATION, variationName);
		}

		logFlurryEvent(event, pm);
	}
}
