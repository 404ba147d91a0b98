package com.raltetix.news.qfxw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A post time ("yyyy-MM-dd HH:mm:ss") as the list shows it: how long ago within a day, else its date.
     */
    public static String get(String postDate) throws ParseException {
        if (postDate == null) {
            throw new ParseException("no date", 0);
        }
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(postDate);
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < HOUR) {
            return ago / MINUTE + " min ago";
        } else if (ago < DAY) {
            return ago / HOUR + " h ago";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
