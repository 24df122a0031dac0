package com.tellefen.xu.jumai.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. The server sends dates as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * Current time in milliseconds.
     */
    public static long getNowDate() {
        return System.currentTimeMillis();
    }

    /**
     * Despite its name: true while the party has NOT yet taken place (its date is later than
     * now), false once its date has passed. A date that cannot be read is not treated as passed.
     */
    public static boolean isOverParty(String date) {
        Date partyDate = parse(date);
        if (partyDate == null) {
            return true;
        }
        return partyDate.getTime() > getNowDate();
    }

    /**
     * Display text of a server time: a Unix time (seconds, or milliseconds when longer than 10
     * digits) becomes "yyyy-MM-dd HH:mm"; any other text is shown as it is.
     */
    public static String getDateToString(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        if (t.matches("\\d{1,13}")) {
            long value = Long.parseLong(t);
            if (t.length() <= 10) {
                value = value * 1000L;
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(value));
        }
        return time;
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        String d = date.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(false);
            try {
                return format.parse(d);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
