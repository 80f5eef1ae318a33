package com.drasavio.freemusic.callbacks;

/**
 * Delegate service waiting and control onLoadFailed ads
 */
public interface AdsOnLoadFailedCallback {

    /**
     * Called without arguments, so implementers get no error detail.
     */
    public void onFailedLoadBannerError();

    public void onFailedLoadInterstitialError();
}
