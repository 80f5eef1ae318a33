/*
 * Carries the settings the app gets from its control panel as plain mutable properties. These
 * cover the music backend code, a SoundCloud id, banner and interstitial type and id pairs with a
 * second set named for the failure case, cross-promotion text and an app's title, package,
 * description and logo URL. Setters store values unchecked, and getters return them unchanged
 * except getMusicService, which maps the raw code onto the MusicService enum. The playback service
 * reads getMusicService to choose between playing a song URL directly and resolving it first, and
 * getSoundCloudId to fill the download URL template.
 */
package com.drasavio.freemusic.entity;

public class ControlPanelJson {

    private String playerOrDownloader;
    private String nativeFacebookId;
    /**
     * Kept as an int with no range check, so any value set is returned as is.
     */
    private int clicNinja;
    /**
     * Stored as the raw code; only getMusicService reads it, so the string itself is never handed
     * out.
     */
    private String musicService;
    /**
     * Substituted for the CCCCCCCCC placeholder when the playback service builds a download URL
     * for a song.
     */
    private String soundCloudId;
    private String crossPromotion;
    private String bannerType;
    private String bannerId;
    private String interstitialType;
    private String interstitialId;
    /**
     * Plain int with no range check; negatives or values above 100 are kept exactly as set.
     */
    private int interstitialPercent;
    /**
     * The four onFailed fields mirror the banner and interstitial type and id pairs above but are
     * stored independently of them.
     */
    private String onFailedBannerType;
    private String onFailedBannerId;
    private String onFailedInterstitialType;
    private String onFailedInterstitialId;
    private String messageCrossPromotion;
    private String urlSoundCloudTest;
    /**
     * Title, package, description and logo URL are plain strings with no check that the URL or
     * package name is well formed.
     */
    private String appTitle;
    private String appPackage;
    private String appDescription;
    private String appLogoUrl;

    public String getUrlSoundCloudTest() {
        return urlSoundCloudTest;
    }

    public void setUrlSoundCloudTest(String urlSoundCloudTest) {
        this.urlSoundCloudTest = urlSoundCloudTest;
    }

    public String getNativeFacebookId() {
        return nativeFacebookId;
    }

    public void setNativeFacebookId(String nativeFacebookId) {
        this.nativeFacebookId = nativeFacebookId;
    }

    public String getPlayerOrDownloader() {
        return playerOrDownloader;
    }

    public void setPlayerOrDownloader(String playerOrDownloader) {
        this.playerOrDownloader = playerOrDownloader;
    }

    public String getSoundCloudId() {
        return soundCloudId;
    }

    public void setSoundCloudId(String soundCloudId) {
        this.soundCloudId = soundCloudId;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getInterstitialType() {
        return interstitialType;
    }

    public void setInterstitialType(String interstitialType) {
        this.interstitialType = interstitialType;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public int getInterstitialPercent() {
        return interstitialPercent;
    }

    public void setInterstitialPercent(int interstitialPercent) {
        this.interstitialPercent = interstitialPercent;
    }

    public String getCrossPromotion() {
        return crossPromotion;
    }

    public void setCrossPromotion(String crossPromotion) {
        this.crossPromotion = crossPromotion;
    }

    public int getClicNinja() {
        return clicNinja;
    }

    public void setClicNinja(int clicNinja) {
        this.clicNinja = clicNinja;
    }

    public String getMessageCrossPromotion() {
        return messageCrossPromotion;
    }

    public void setMessageCrossPromotion(String messageCrossPromotion) {
        this.messageCrossPromotion = messageCrossPromotion;
    }

    public String getOnFailedBannerType() {
        return onFailedBannerType;
    }

    public void setOnFailedBannerType(String onFailedBannerType) {
        this.onFailedBannerType = onFailedBannerType;
    }

    public String getOnFailedBannerId() {
        return onFailedBannerId;
    }

    public void setOnFailedBannerId(String onFailedBannerId) {
        this.onFailedBannerId = onFailedBannerId;
    }

    public String getOnFailedInterstitialType() {
        return onFailedInterstitialType;
    }

    public void setOnFailedInterstitialType(String onFailedInterstitialType) {
        this.onFailedInterstitialType = onFailedInterstitialType;
    }

    public String getOnFailedInterstitialId() {
        return onFailedInterstitialId;
    }

    public void setOnFailedInterstitialId(String onFailedInterstitialId) {
        this.onFailedInterstitialId = onFailedInterstitialId;
    }

    /**
     * Maps the stored code case-sensitively: "S" gives SERVICE_SOUNDCLOUD, "Q" gives
     * SERVICE_QQMUSIC, and any other code, such as "q" or "X", falls back to SERVICE_SOUNDCLOUD.
     */
    public MusicService getMusicService() {
        MusicService musicServiceType;
        try {
            // Switching on a null string throws NullPointerException; the catch below turns that
            // into the SoundCloud default, so this getter never returns null.
            switch (musicService) {
                case "S":
                    musicServiceType = MusicService.SERVICE_SOUNDCLOUD;
                    break;
                case "Q":
                    musicServiceType = MusicService.SERVICE_QQMUSIC;
                    break;
                default:
                    musicServiceType = MusicService.SERVICE_SOUNDCLOUD;
                    break;
            }
        }catch (Exception e){
            musicServiceType = MusicService.SERVICE_SOUNDCLOUD;
        }
        return  musicServiceType;
    }

    public void setMusicService(String musicService) {
        this.musicService = musicService;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }
}
