// Stand-in for AdMob's load error; the stand-in AdView never fails to load.
package com.google.android.gms.ads;

public class LoadAdError {
}
