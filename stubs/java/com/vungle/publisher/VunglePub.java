/*
 * Stand-in for the Vungle publisher SDK, which no registry here serves: only the members that the
 * app calls. An ad is playable once init was given a non-empty app id; playing shows nothing.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();
    private String appId;

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    public boolean isAdPlayable() {
        return appId != null && !appId.isEmpty();
    }

    public void playAd() {
    }
}
