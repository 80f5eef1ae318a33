package com.drasavio.freemusic.callbacks;

/**
 * Delegate service waiting and control MediaPlaying actions
 */

public interface ServiceCallback {

    /**
     * Gets the URL that the prepared player plays.
     */
    void preparedMediaPlayer(String urlActualSong);

    void removedSeekBar();

}
