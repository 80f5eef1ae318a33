/*
 * Pairs a SoundCloud id string with a live flag; nothing in the class checks or updates the flag
 * by itself.
 */
package com.drasavio.freemusic.entity;

public class SoundCloudLife {
    private String soundCloudId;
    private boolean isLive;

    public String getSoundCloudId() {
        return soundCloudId;
    }

    public void setSoundCloudId(String soundCloudId) {
        this.soundCloudId = soundCloudId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }
}
