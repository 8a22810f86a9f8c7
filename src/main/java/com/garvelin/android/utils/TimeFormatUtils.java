/*
 * Formats dates and millisecond values as text. Fixed-pattern SimpleDateFormat fields cover UTC
 * time, UTC date, month/day and an ISO-style timestamp. Hand-built clock strings cover an epoch
 * value's time of day and a duration. The formatters are static and shared by every caller. The
 * static block pins timeFormat and dateFormat to UTC, isoDateFormat is set to UTC on each use, and
 * the month/day formatter keeps the default zone.
 */
package com.garvelin.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeFormatUtils {

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat dateFormat3 = new SimpleDateFormat("MMM/dd");
    private static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz");
    private static final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");

    static {
        new SimpleDateFormat("HH:mm:ss.S");
        new SimpleDateFormat("HH-mm-ss");
        // RFC 822
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String currentIsoTimestamp() {
        Date date = new Date();
        // The zone is set before each format, so the trailing zone name is UTC and the fraction
        // has millisecond precision.
        isoDateFormat.setTimeZone(utcTimeZone);
        return isoDateFormat.format(date);
    }

    private static String toPaddedString(int someInt) {
        String someString = String.valueOf(someInt);
        return padWithZero(someString);
    }





    /**
     * @return minutes and seconds with leading zeros, prefixed by the hour with leading zero
     * when the hour is above zero
     */
    public static String formatEpochTime(long timeInMillis) {
        Date someDate = new Date(timeInMillis);

        // UTC calendar fields treat the value as a time of day: 3,725,000 ms gives "01:02:05" and
        // 65,000 ms gives "01:05", because the hour is omitted at zero. Whole days are not shown.
        Calendar someDateCal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        someDateCal.setTimeInMillis(timeInMillis);
        String seconds = toPaddedString(someDateCal.get(Calendar.SECOND));
        String timeText = toPaddedString(someDateCal.get(Calendar.MINUTE)) + ":" + seconds;
        // HOUR_OF_DAY is the 24-hour field (0 to 23).
        int hoursInt = someDateCal.get(Calendar.HOUR_OF_DAY);
        if (hoursInt > 0) {
            String hours = toPaddedString(hoursInt);
            timeText = hours + ":" + timeText;
        }

        return timeText;
    }

    /**
     * Pads only one-character strings: 5 becomes "05", while 12 and "-5" stay unchanged.
     */
    private static String padWithZero(String text) {
      if (text.length() == 1) {
          text = "0" + text;
      }
        return text;
    }

    public static String formatMonthDay(Date date) {
        // Abbreviated month name in the default locale, a slash, then a two-digit day, in the
        // default time zone.
        return dateFormat3.format(date);
    }

    /**
     * Negative input is formatted by its magnitude. Hours are unpadded, shown only above zero, and
     * may exceed 23. Minutes and seconds always have two digits: 3,725,000 gives "1:02:05", 65,000
     * gives "01:05", and 5,000 gives "00:05".
     */
    public static String formatDuration(long duration) {
        if (duration < 0) {
            duration *= -1;
        }
        String toReturn = "";
        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60)) / (1000);
        if (hours > 0) {
            toReturn = hours + ":";
        }
        if (minutes >= 0) {
            if (minutes > 9)
                toReturn += minutes + ":";
            else
                toReturn += "0" + minutes + ":";
        }

        if (seconds > 9) {
            toReturn += seconds;
        } else
            toReturn += "0" + seconds;

        return toReturn;
    }

}
