/*
 * Picks UI colors from a shared dark-mode flag and the clock: each getter uses the dark palette
 * when the flag is set or the current hour falls outside the day window. Nothing is cached, so
 * colors switch at the boundary hour without any call.
 */
package com.valvirel.watasiha.normalmemo;

import android.graphics.Color;

import com.valvirel.watasiha.normalmemo.util.Time;

public class mColor {
    private static boolean isDarkMode;

    private static int memo_body_bg_color = Color.rgb(204, 204, 204);
    private static int memo_body_text_color = Color.BLACK;
    private static int memo_body_bg_night_color = Color.rgb(30, 30, 30);
    private static int memo_body_text_night_color = Color.LTGRAY;

    public static boolean isDarkMode() {
        return isDarkMode;
    }

    public static void setDarkMode(boolean darkMode) {
        isDarkMode = darkMode;
    }

    private static boolean isDay() {
        long time = Time.getCurrentHour();

        // Both bounds are strict: with Time.getCurrentHour() giving 6 through 19 it is day, while
        // 5 or 20 count as night.
        if (5 < time && time < 20) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isDark() {
        // The flag can only force dark; with it off, the clock decides.
        return isDarkMode || !isDay();
    }

    public static int getBorderColor() {
        if (!isDark()) {
            return Color.BLACK;
        } else {
            return Color.GRAY;
        }
    }

    public static int getTag_saucer_text_color() {
        if (!isDark()) {

            return Color.rgb(0, 128, 0);
        } else {

            return Color.rgb(0, 200, 0);
        }
    }

    /**
     * Same green in both palettes, unlike getTag_saucer_text_color.
     */
    public static int getSelectedPinColor() {
        return Color.rgb(0, 128, 0);
    }

    public static int getTextColor() {
        if (!isDark()) {
            return memo_body_text_color;
        } else {
            return memo_body_text_night_color;
        }
    }

    public static int getBgColor() {
        if (!isDark()) {
            return memo_body_bg_color;
        } else {
            return memo_body_bg_night_color;
        }
    }

    /**
     * Highlight pairs: white on red in the light palette, black on yellow in the dark one.
     */
    public static int getMatchedTextColor() {
        if (!isDark()) {
            return Color.WHITE;
        } else {
            return Color.BLACK;
        }
    }

    public static int getMatchedBgColor() {
        if (!isDark()) {
            return Color.RED;
        } else {
            return Color.YELLOW;
        }
    }

    public static int getHintColor() {
        if (!isDark()) {

            return Color.rgb(0, 150, 150);
        } else {

            return Color.rgb(0, 180, 180);
        }
    }
}
