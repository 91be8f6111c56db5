/*
 * Base activity that shows a banner ad only once a stored remove-ads expiry time has passed, and
 * hides it again for 15 minutes after the ad is clicked or closed. onResume posts showAdRunnable
 * with a delay up to that expiry, and onPause cancels it. When it runs, the runnable initializes
 * the ads SDK, attaches a new AdView to the layout's ad container and loads a banner sized to the
 * screen. The ad listener then calls stopAd, which tears the view down and writes the new expiry,
 * so the next onResume waits again. Subclass layouts need a write_review view, because onStart
 * attaches a listener to it.
 */
package com.valvirel.watasiha.normalmemo;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.valvirel.watasiha.normalmemo.Database.myPreferences;

public class AdActivity extends AppCompatActivity {
    /**
     * 1000 * 60 * 15 = 900,000 ms, which is 15 minutes; stopAd adds it to the current time to set
     * the next expiry.
     */
    private final long hideDuration = 1000 * 60 * 15;
    /**
     * Created lazily by getHandler, and replaced with a new Handler on every onStart.
     */
    private Handler handler;
    private FrameLayout adContainerView;
    private AdView adView;
    /**
     * Becomes true only inside the SDK init callback; stopAd resets it so the next run builds a
     * fresh AdView.
     */
    private boolean isInitialized = false;
    // one instance so that removeCallbacks can find the posted runnable
    private final Runnable showAdRunnable = this::showAdIfNotInitialized;
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void postAdAtExpired() {
        long now = System.currentTimeMillis();
        long ago = myPreferences.getInstance().readRemoveAdsExpire(this);
        // An expiry 5,000 ms ahead posts the runnable after 5 s; an expiry already past gives a
        // negative difference that Math.max turns into 0, so it runs at once.
        long delay = Math.max(0, ago - now);
        getHandler().postDelayed(showAdRunnable, delay);
    }

    private void showAdIfNotInitialized() {
        if(!isInitialized) {
            // The AdView is built only after the SDK reports ready; in a layout without
            // ad_view_container the view is created but never attached or loaded.
            MobileAds.initialize(this, initializationStatus -> {
                isInitialized = true;
                adContainerView = findViewById(R.id.ad_view_container);
                adView = new AdView(this);
                adView.setAdUnitId(getString(R.string.ad_unit_id));
                if (adContainerView != null) {
                    adContainerView.addView(adView);
                    loadBanner();
                }
            });
        }
    }
    /**
     * Reached only from the ad listener, which loadBanner installs after both adView and
     * adContainerView were set.
     */
    private void stopAd(){
        isInitialized = false;
        adView.destroy();
        adView.setVisibility(View.GONE);
        // The next showAdIfNotInitialized adds a new AdView, so the destroyed one leaves the
        // container.
        adContainerView.removeView(adView);
        myPreferences.getInstance().writeRemoveAdsExpire(this, System.currentTimeMillis()+hideDuration);
    }
    @Override
    public void onStart() {
        super.onStart();
        handler = new Handler();
        findViewById(R.id.write_review).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(intent);
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        postAdAtExpired();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Passing the same Runnable instance cancels a pending show while paused; onResume reposts
        // it with a freshly computed delay.
        getHandler().removeCallbacks(showAdRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView stays null while ads are suppressed, since it is only built in the SDK callback.
        if(adView!=null) {
            adView.destroy();
        }
    }


    private void loadBanner() {
        adView.setVisibility(View.VISIBLE);

        // Clicking or closing the ad both call stopAd; a failed or successful load only runs the
        // default behaviour.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
            }

            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClicked(){
                stopAd();
            }
            @Override
            public void onAdClosed(){
                stopAd();
            }
        });
        // 広告リクエストを作成
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;

        // Uses the shorter screen side in dp. For example, 1080 x 2340 px at density 2.75 gives
        // 392.7 and 850.9, so adWidth is 392, and in landscape the height is the side chosen.
        int adWidth = (int) (Math.min(widthPixels/density, heightPixels/density));
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


}
