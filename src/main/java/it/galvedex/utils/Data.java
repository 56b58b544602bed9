package it.galvedex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: text in a SimpleDateFormat pattern (e.g. "dd-MM-yyyy", "HH:mm",
 * "dd-MM-yyyy HH:mm", "dd/MM/yyyy", "dd-MM-yyyy\nHH:mm") to and from milliseconds, in the
 * device's default time zone. Months passed as ints are 0-based, as DatePicker and Calendar use.
 */
public class Data {

    /**
     * Milliseconds of the given text read with pattern, or 0 when the text cannot be read
     * (0 is what the screens use for "no date").
     */
    public static long parseDateTime(String text, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            return date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The given milliseconds written with pattern.
     */
    public static String getStringData(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * First and last millisecond of the day holding the given time; {0, 0} (no bound) for 0.
     */
    public static long[] getMidnights(long day) {
        if (day == 0) {
            return new long[]{0, 0};
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() - 1};
    }

    /**
     * "dd-MM-yyyy" label of a day chosen in a DatePicker (month 0-based).
     */
    public static String updateLabelDay(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return getStringData(calendar.getTimeInMillis(), "dd-MM-yyyy");
    }

    /**
     * "HH:mm" label of a time chosen in a TimePicker.
     */
    public static String updateLabelHour(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return getStringData(calendar.getTimeInMillis(), "HH:mm");
    }

    /**
     * Sets the calendar's day, month (0-based) and year, keeping its time of day.
     */
    public static void setCalendarDate(Calendar calendar, int day, int month, int year) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Splits a "dd-MM-yyyy" text at separator into {day, month, year}, the month made 0-based so
     * the result goes straight to setCalendarDate: "05-03-2024" gives {5, 2, 2024}.
     */
    public static int[] getIntData(String text, String separator) {
        String[] parts = text.split(separator);
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2])};
    }

    /**
     * The current time in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
