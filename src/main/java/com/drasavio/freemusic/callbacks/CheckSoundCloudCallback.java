package com.drasavio.freemusic.callbacks;

/**
 * Delegate service waiting for the result of the Sound Cloud check (Async task)
 */

public interface CheckSoundCloudCallback {

    /**
     * Both methods get the raw response text. scNotCorrect may get null.
     */
    public void scOk(Object params);

    public void scNotCorrect(Object params);

}
