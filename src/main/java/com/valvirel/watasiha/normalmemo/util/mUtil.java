/*
 * Static helpers for the memo app: toasts and connectivity checks, string cleanup and splitting,
 * code-point escaping and its inverse, match highlighting on a SpannableString, and a small
 * background-task runner that shows a progress dialog. getIndexes gives highlightMatchedWords its
 * start offsets. get builds its result in the single StringBuilder kept in sb, so any text from
 * that builder must be turned into a String before the next call to getSbInstance empties it.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.util.Supplier;

import com.valvirel.watasiha.normalmemo.R;

import java.util.ArrayList;
import java.util.HashSet;

public class mUtil {

    /**
     * Shared by every caller of getSbInstance, and emptied on each call, so text left by an
     * earlier caller is lost.
     */
    private static StringBuilder sb;

    public static void showToastSdIsNotMounted(Context context) {
        Toast t = Toast.makeText(
                context
                , context.getString(R.string.sd_is_not_mounted)
                , Toast.LENGTH_SHORT);
        t.show();
    }


    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    public static StringBuilder getSbInstance() {
        // Created on first use and then emptied on every call, so the same instance is always
        // returned.
        if (sb == null) sb = new StringBuilder();
        sb.setLength(0);//重置
        return sb;
    }

    public static String trimForbiddenCharacter(String str) {
        // The entries are regex patterns for replaceAll, so metacharacters such as |, ?, ., * and
        // backslash are escaped; for example "a.b?c" becomes "abc".
        final String[] FORBIDDEN_CHARACTERS = new String[]{"<", ">", ":", ";",
                "/", "\\|", ",", "\\?", "\"", "\\\\", "\\.", "\\*"
        };
        for (String c : FORBIDDEN_CHARACTERS) {
            str = str.replaceAll(c, "");
        }
        return str;
    }

    public static int getMax(HashSet<Integer> set) {
        // Starts at 0, so an empty set, or a set of only negative values, returns 0.
        int max = 0;
        for (int v : set) {
            if (v > max) max = v;
        }
        return max;
    }

    public static String[] splitBySpace(String str) {
        return str.split("[　|\\s]+"); //全角半角どちらも
    }

    public static String trimWhitespace(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        int i = 0;
        int j = str.length();
        char[] chars = str.toCharArray();
        //半角か全角スペース
        while (i < j && (chars[i] <= ' ' || chars[i] == '\u00A0' || chars[i] == '　')) {
            i++;
        }
        while (i < j && (chars[j - 1] <= ' ' || chars[j - 1] == '\u00A0' || chars[j - 1] == '　')) {
            j--;
        }
        return i > 0 || j < str.length() ? str.substring(i, j) : str;
    }

    public static String get(String s, int repeat) {
        // Builds in the shared builder, so get("ab", 3) yields "ababab", and a repeat of 0 or less
        // yields "".
        StringBuilder sb = mUtil.getSbInstance();
        for (int i = 0; i < repeat; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static String convertToUnicode(String str) {
        StringBuilder unicode = new StringBuilder();
        // Steps by code point, not by char, so a surrogate pair becomes one escape; U+1F600 is
        // written with five hex digits.
        for (int i = 0; i < str.length(); i += Character.charCount(Character.codePointAt(str, i))) {
            unicode.append(String.format("\\u%04X", Character.codePointAt(str, i)));
        }
        return unicode.toString();
    }

    public static String convertToOriginal(String unicode) {
        String[] str = unicode.split("\\\\u");
        int[] codePoints = new int[str.length - 1];
        for (int i = 0; i < codePoints.length; i++) {
            codePoints[i] = Integer.parseInt(str[i + 1], 16);
        }
        return new String(codePoints, 0, codePoints.length);
    }

    public static void highlightMatchedWords(SpannableString workingSS, String match,
                                             int fgColor, int bgColor) {
        // The offsets can overlap, so overlapping matches get stacked spans.
        ArrayList<Integer> idxs = getIndexes(match, workingSS.toString());
        int len = match.length();
        for (Integer ibegin : idxs) {
            workingSS.setSpan(new ForegroundColorSpan(fgColor),
                    ibegin, ibegin + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            workingSS.setSpan(new BackgroundColorSpan(bgColor),
                    ibegin, ibegin + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }

    public static ArrayList<Integer> getIndexes(String str, String text) {
        ArrayList<Integer> idxs = new ArrayList<>();
        // An empty pattern is found at every position, so an empty list is returned instead.
        if (str.length() == 0) {
            return idxs;
        }
        for (int i = 0; i != -1; ) {
            i = text.indexOf(str, i);
            if (i != -1) {
                idxs.add(i);
                // Advancing by one rather than by the match length also finds overlapping matches:
                // "aa" in "aaa" gives 0 and 1.
                i += 1;
            }
        }
        return idxs;
    }

    public static void myAsyncTask(Context context, Supplier<Void> backgroundThread, Supplier<Void> postExecute) {
        // The dialog cannot be cancelled, so it stays until postExecute has run.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.processing));
        dialog.setCancelable(false);
        dialog.show();
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();

        Thread subThread = new Thread(() -> {
            //Handlerを使う
            backgroundThread.get();
            // After backgroundThread returns, this runs postExecute and then dismisses the dialog
            // back on the calling thread.
            handler.post(() -> {
                postExecute.get();
                dialog.dismiss();
            });
        });//thread
        subThread.start();
    }

    public static boolean convertIntoBoolean(int val) {
        // Any positive value is true; zero and negative values are false.
        return val > 0;
    }

    public static int convertIntoInt(boolean val) {
        return val ? 1 : 0;
    }
}
