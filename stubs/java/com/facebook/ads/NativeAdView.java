/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * that the app calls. A load with a placement id reports loaded, an empty id reports an error.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class NativeAdView {

    public enum Type {
        HEIGHT_100
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new LinearLayout(context);
    }
}
