/*
 * Static helpers that turn millisecond timestamps into local calendar fields and display strings
 * and back, all through Calendar in the default time zone. getCurrentTime, decode and toMillis
 * share one six-int layout: year, month 1–12, day, hour, minute, second. getRangeMillis fills a
 * shared static Range.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.content.Context;

import com.valvirel.watasiha.normalmemo.R;

import java.text.DateFormat;
import java.util.Calendar;

public class Time {

    /**
     * Shared by every getRangeMillis call, which overwrites and returns this one object, so a
     * caller that keeps it sees its values change on the next call.
     */
    private static Range range = new Range();

    public static String format(Context context, long date) {//1970 からの差分ms

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        String formattedDate = dateFormat.format(calendar.getTime());
        String yobi = getDayOfWeekString(context, calendar);

        // The result reads as the locale date text, the day name in parentheses, a space, then the
        // locale time text.
        formattedDate += yobi + " ";

        formattedDate += timeFormat.format(calendar.getTime());

        return formattedDate;
    }

    private static String getDayOfWeekString(Context context, Calendar calendar) {
        String[] dayOfWeekStrings = {
                context.getString(R.string.sun),
                context.getString(R.string.mon),
                context.getString(R.string.tue),
                context.getString(R.string.wed),
                context.getString(R.string.thu),
                context.getString(R.string.fri),
                context.getString(R.string.sat)
        };

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // インデックスに対応する曜日の文字列を返す
        return "(" + dayOfWeekStrings[dayOfWeek - 1] + ")";
    }

    public static long getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // HOUR_OF_DAY, so the value runs from 0 to 23.
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Example: 3725000 ms gives sec 3725, seconds 5, minutes 2 and hours 1, so the result is
     * "1:02:05". Hours are not padded and may exceed 23.
     */
    public static String toString(long ms) {
        long sec = ms / 1000;
        long seconds = sec % 60;
        long minutes = (sec - seconds) % 3600 / 60;
        long hours = (sec - seconds - 60 * minutes) / 3600;

        String s = seconds + "";
        String m = minutes + "";
        String h = hours + "";

        if (seconds < 10) {
            s = "0" + s;
        }
        if (minutes < 10) {
            m = "0" + m;
        }
        return h + ":" + m + ":" + s;
    }

    //================ここから特殊メソッド================

    public static int getYear(long physicalDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(physicalDay);
        return cal.get(Calendar.YEAR);
    }

    /**
     * month is Calendar's 0-based month. cal.set keeps the current millisecond field, which the
     * Range Calendar setters strip, so the result spans 00:00:00.000 to 23:59:59.999 of that day.
     */
    public static Range getRangeMillis(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        range.setEndpoint_small(cal);
        cal.set(year, month, day, 23, 59, 59);
        range.setEndpoint_big(cal);
        return range;
    }


    // 現在日時取得
    public static int[] getCurrentTime() {
        int[] time = new int[6];
        Calendar cal = Calendar.getInstance();
        time[0] = cal.get(Calendar.YEAR);
        time[1] = cal.get(Calendar.MONTH) + 1;
        time[2] = cal.get(Calendar.DATE);
        time[3] = cal.get(Calendar.HOUR_OF_DAY);
        time[4] = cal.get(Calendar.MINUTE);
        time[5] = cal.get(Calendar.SECOND);
        return time;
    }


    public static String getJoinedTime(int[] time) {
        //ミリ秒は除外
        return time[0] + "-" + orthopedy(time[1]) + "-" + orthopedy(time[2]) + " "
                + orthopedy(time[3]) + ":" + orthopedy(time[4]) + ":" + orthopedy(time[5]);
    }

    public static String getJoinedTime(int hour, int minute, int second) {
        //ミリ秒は除外
        return "" + orthopedy(hour) + ":" + orthopedy(minute) + ":" + orthopedy(second) + "";
    }

    /**
     * Pads a one-character number with a leading zero: 5 becomes "05", and 12 stays "12".
     */
    public static String orthopedy(int input) {
        String input_ = input + "";
        if (input_.length() == 1) {
            return "0" + input;
        }
        return "" + input;
    }

    /**
     * Expects the 1-based month that getCurrentTime produces. clear() zeroes the milliseconds, so
     * toMillis(getCurrentTime()) gives the current time rounded down to the second.
     */
    public static long toMillis(int[] time) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
        return cal.getTimeInMillis();
    }

    static int[] decode(long physicalDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(physicalDay);
        return new int[]{
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
        };
    }

}
