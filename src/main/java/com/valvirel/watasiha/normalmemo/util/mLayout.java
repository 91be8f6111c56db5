/*
 * Shared LinearLayout.LayoutParams constants for building layouts in code. The ones with a width
 * or height of 0 and a weight of 1 let a LinearLayout divide leftover space among children by
 * weight. The rest use fixed MATCH_PARENT and WRAP_CONTENT combinations.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.widget.LinearLayout;

public class mLayout {
    /**
     * Each constant is one shared object, so changing its fields affects every view it was given
     * to.
     */
    public static final LinearLayout.LayoutParams lp_0m1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    public static final LinearLayout.LayoutParams lp_wm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams lp_mw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static final LinearLayout.LayoutParams lp_m01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
    public static final LinearLayout.LayoutParams lp_mm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams lp_0w1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    public static final LinearLayout.LayoutParams lp_ww = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
}
