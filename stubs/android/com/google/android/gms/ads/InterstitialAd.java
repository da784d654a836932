// Stand-in for Google Mobile Ads' interstitial (an ad service, not rebuilt here). It has no ads
// to fetch: loadAd reports onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) on the main thread, and
// show() reports onAdClosed there too. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void show() {
        handler.post(() -> adListener.onAdClosed());
    }
}
