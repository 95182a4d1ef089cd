package com.telroro.chinesepoker.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import java.util.List;

public class Utils {

    /**
     * True when the app's process is in the foreground, i.e. the user sees one of its screens.
     */
    public static boolean isAppRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == myPid) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Rotates the seats so that the user's seat (myPosition) becomes position 0, keeping the
     * playing order: seat myPosition+1 becomes 1, and so on around the table.
     */
    public static int calculateHeroPosition(int seat, int numberOfPlayers, int myPosition) {
        return (seat - myPosition + numberOfPlayers) % numberOfPlayers;
    }

    public static CharSequence getUnderlinedString(String s) {
        SpannableString underlined = new SpannableString(s);
        underlined.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return underlined;
    }

    /**
     * True when the value is an Integer, so that a room variable holding it can be read with
     * getIntValue().
     */
    public static boolean isInteger(Object value) {
        return value instanceof Integer;
    }
}
