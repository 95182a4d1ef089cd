package com.telroro.chinesepoker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import t0mm13b.AndroJNCryptor.JNCryptorFactory;
import t0mm13b.AndroJNCryptor.JNCryptorSettings;

/**
 * The app's own "system" preferences, in a file apart from the default shared preferences: the
 * signed-in user's credentials, stored encrypted, and the purchase flags, stored by SKU. The flags
 * share their key names with rule and settings checkboxes that write the default preferences, so
 * keeping them apart stops those checkboxes from overwriting a purchase.
 */
public class SystemPreferencesHelper {
    private static final String TAG = "SystemPreferencesHelper";
    private static final String PREFERENCES_FILE = "system_preferences";
    private static final char[] SECRET = "ofcp-system-preferences".toCharArray();
    private static final int KEY_ITERATIONS = 100;

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns the decrypted value saved under the key, or null when nothing (or nothing readable)
     * is saved.
     */
    public static String getEncryptPreference(Context ctx, String key) {
        String stored = getPreferences(ctx).getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] plain = JNCryptorFactory.getCryptor().decryptData(
                    Base64.decode(stored, Base64.NO_WRAP), SECRET, new JNCryptorSettings(KEY_ITERATIONS));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "Unreadable preference " + key, e);
            return null;
        }
    }

    /**
     * Saves the value encrypted under the key; a null value removes the key.
     */
    public static void saveEncryptPreference(Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            try {
                byte[] cipher = JNCryptorFactory.getCryptor().encryptData(
                        value.getBytes("UTF-8"), SECRET, new JNCryptorSettings(KEY_ITERATIONS));
                editor.putString(key, Base64.encodeToString(cipher, Base64.NO_WRAP));
            } catch (Exception e) {
                Log.e(TAG, "Cannot encrypt preference " + key, e);
                return;
            }
        }
        editor.commit();
    }

    /**
     * Returns the flag saved under the key, false when none is saved.
     */
    public static boolean getPreferenceBool(Context ctx, String key) {
        return getPreferences(ctx).getBoolean(key, false);
    }

    public static void savePreference(Context ctx, String key, boolean value) {
        getPreferences(ctx).edit().putBoolean(key, value).commit();
    }
}
