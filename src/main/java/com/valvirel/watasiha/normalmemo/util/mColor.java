/*
 * Recolors a view tree by walking it recursively. Nested groups get the background color and are
 * descended into. Edit fields get text, hint and field background colors, and other text views get
 * text and field background colors. The root passed in keeps its own background.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class mColor {
    public static void setColorForTag(LinearLayout linearLayout) {
        setColorForTagSub(linearLayout, Color.BLACK, Color.GRAY, Color.GRAY, Color.BLACK);
    }

    private static void setColorForTagSub(ViewGroup parent, int textColor, int hintColor, int editTextBackgroundColor, int backgroundColor) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setBackgroundColor(backgroundColor);
                setColorForTagSub((ViewGroup) child, textColor, hintColor, editTextBackgroundColor, backgroundColor);
            } else if (child instanceof EditText) {
                // EditText is itself a TextView, so it must be tested before the general branch
                // below to receive its hint color.
                child.setBackgroundColor(editTextBackgroundColor);
                ((EditText) child).setTextColor(textColor);
                ((EditText) child).setHintTextColor(hintColor);
            } else if (child instanceof CheckBox || child instanceof Button || child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
                child.setBackgroundColor(editTextBackgroundColor);
            }
        }
    }

}
