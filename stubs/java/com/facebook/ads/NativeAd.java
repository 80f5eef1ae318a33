/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * that the app calls. A load with a placement id reports loaded, an empty id reports an error.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {

    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        report(this, placementId, adListener);
    }

    static void report(Ad ad, String placementId, AdListener adListener) {
        if (placementId == null || placementId.isEmpty()) {
            adListener.onError(ad, new AdError());
        } else {
            adListener.onAdLoaded(ad);
        }
    }
}
