package com.telroro.chinesepoker.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates the server writes (room "created_date", chat lines, push "date"), all in
 * SERVER_DATE_FORMAT.
 */
public class DateUtils {
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date convertStringToDate(String s) throws ParseException {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(s);
    }

    /**
     * The date as a short date of the user's locale; the text itself when it is not a server date.
     */
    public static String formatToShortDate(String s) {
        try {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(convertStringToDate(s));
        } catch (ParseException e) {
            return s;
        }
    }
}
