package com.drasavio.freemusic.callbacks;

/**
 * Delegate service waiting and control the File download (Async task)
 * This Interface also used to other Classes like ControlPanelDownloader
 */
public interface DownloadCallback {

    /**
     * Each method gets the String result of its task, which may be null or empty.
     */
    public void urlCoverFinish(Object params);

    public void controlPanelFinish(Object params);

    public void coverFinish(Object params);

    public void urlSoundCloudFinish(Object params);
}
