package com.drasavio.freemusic.callbacks;

/**
 * Delegate service waiting and control MediaPlaying actions
 */

public interface ServiceCallback {

    /**
     * Gets the title of the song whose player was prepared.
     */
    void preparedMediaPlayer(String songTitle);

    void removedSeekBar();

}
