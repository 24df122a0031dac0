package com.tellefen.xu.jumai.tools;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers.
 */
public class TextTools {

    /**
     * Presence check, despite its name: returns true when the value is there and false when it
     * is missing. A value is missing when it is null, or when it is text (String, CharSequence)
     * of length 0. Any other non-null value counts as present, numbers (0 included: callers test
     * "!= 0" themselves where zero matters) and empty lists (callers test size() themselves).
     */
    public static boolean isNull(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        return true;
    }

    /**
     * Half-width to full-width: ASCII characters become their full-width forms and the space
     * becomes the ideographic space, so mixed Chinese/Latin text wraps evenly in a TextView.
     * null gives "".
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Checks a resident identity card number: 18 characters (17 digits and a check digit or X,
     * with a valid birth date and a matching check character), or the old 15-digit form with a
     * valid birth date. When the number is not valid it tells the user so with a toast and
     * returns false.
     */
    public static boolean isIdNumPattern(Context context, String idNumber) {
        boolean ok = checkIdNum(idNumber);
        if (!ok) {
            ShowToast.showToast(context, "身份证号码格式不正确");
        }
        return ok;
    }

    private static boolean checkIdNum(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.US);
        if (id.matches("\\d{15}")) {
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
