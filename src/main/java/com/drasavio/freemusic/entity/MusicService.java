/*
 * Lists the two backends ControlPanelJson can select, each printing its upper-case label through
 * toString.
 */
package com.drasavio.freemusic.entity;

public enum MusicService {
    SERVICE_SOUNDCLOUD("SOUNDCLOUD"),
    SERVICE_QQMUSIC("QQMUSIC");

    private final String text;

    MusicService(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
