package com.dallefen.splitter.utils;

import com.dallefen.friends.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times as the lists show them. */
public class TimeFormatter {

    /* how long after sending a message can still be deleted for everyone */
    private static final long DELETE_LIMIT = 60 * 60 * 1000L;

    private static String pattern(String pattern, long timestamp) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp));
    }

    /** 0 for today, 1 for yesterday, else 2 */
    private static int dayOf(long timestamp) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) return 0;
        today.add(Calendar.DAY_OF_YEAR, -1);
        return sameDay(day, today) ? 1 : 2;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** for a row: "14:05" today, "Yesterday", else "31/01/2024" */
    public static CharSequence formatTimestamp(long timestamp) {
        switch (dayOf(timestamp)) {
            case 0:
                return pattern("HH:mm", timestamp);
            case 1:
                return MyApp.getAppContext().getString(R.string.yesterday);
            default:
                return pattern("dd/MM/yyyy", timestamp);
        }
    }

    /** for a status: "Today, 14:05", "Yesterday, 14:05", else "31/01/2024, 14:05" */
    public static String format(long timestamp) {
        String day;
        switch (dayOf(timestamp)) {
            case 0:
                day = MyApp.getAppContext().getString(R.string.today);
                break;
            case 1:
                day = MyApp.getAppContext().getString(R.string.yesterday);
                break;
            default:
                day = pattern("dd/MM/yyyy", timestamp);
        }
        return day + ", " + pattern("HH:mm", timestamp);
    }

    /** today as YYYYMMDD */
    public static String getVersionDate() {
        return pattern("yyyyMMdd", System.currentTimeMillis());
    }

    /** the message is recent enough (an hour) to be deleted for everyone */
    public static boolean isWithinLimit(long now, long messageTimestamp) {
        return now - messageTimestamp <= DELETE_LIMIT;
    }
}
