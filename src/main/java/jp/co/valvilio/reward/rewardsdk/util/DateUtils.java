/*
 * Formats and parses dates with fixed compact patterns, routing calls through formatDate or
 * parseDateWithPattern. Both build a new SimpleDateFormat on every call, so no formatter is shared
 * between threads. They use the device's default locale and time zone; only formatCookieDate fixes
 * US English and GMT.
 */
package jp.co.valvilio.reward.rewardsdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String formatDay(Date date) {
        return formatDate(date, "yyyyMMdd");
    }

    public static String formatDate(Date date, String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static String formatTimestamp(Date date) {
        // The Z pattern letter appends the numeric zone offset, such as +0900, directly after the
        // seconds.
        return formatDate(date, "yyyyMMddHHmmssZ");
    }

    public static String formatMinute(Date date) {
        return formatDate(date, "yyyyMMddHHmm");
    }

    public static Date parseDate(String date) throws ParseException {
        return parseDateWithPattern(date, "yyyyMMdd");
    }

    public static Date parseDateWithPattern(String date, String pattern) throws ParseException {
        DateFormat formatter = new SimpleDateFormat(pattern);
        // parse reads a match from the start of the string and throws ParseException when the
        // start cannot be parsed.
        return formatter.parse(date);
    }

    public static Date parseDateTime(String date) throws ParseException {
        return parseDateWithPattern(date, "yyyyMMddHHmm");
    }

    public static Date addOneYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add clamps the day of the month, so February 29 plus one year becomes February
        // 28.
        c.add(Calendar.YEAR, 1);
        return c.getTime();
    }

    public static String formatCookieDate(Date date) {
        SimpleDateFormat sm = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        sm.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The pattern prints no zone, so the literal " GMT" suffix is appended to produce the
        // cookie expiry format.
        return sm.format(date) + " GMT";
    }

}
