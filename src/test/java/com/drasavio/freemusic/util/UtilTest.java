/*
 * Unit tests of Util's pure helpers: formatting a duration, and parsing SoundCloud and QQ Music
 * search answers into SongEntity lists.
 */
package com.drasavio.freemusic.util;

import com.drasavio.freemusic.entity.SongEntity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void millisecondsBecomeMinutesAndPaddedSeconds() {
        // 999 ms gives 0:00, so part seconds are dropped. 245000 ms is 245 s, which is 4 min 5 s,
        // with the seconds padded to two digits. 3700000 ms is 61:40, so minutes are not folded
        // into hours.
        assertEquals("0:00", Util.convertirMilisegundosEnMinutos(999));
        assertEquals("4:05", Util.convertirMilisegundosEnMinutos(245000));
        assertEquals("61:40", Util.convertirMilisegundosEnMinutos(3700000));
    }

    @Test
    public void soundCloudTracksWithEmptiedNullsStillParse() {
        // SearchActivity turns JSON nulls into empty strings before parsing.
        List<SongEntity> songs = Util.getSongsSoundCloud("[{\"id\":7,\"title\":\"T\",\"user\":\"\",\"duration\":\"\","
                + "\"download_count\":\"\",\"artwork_url\":\"\",\"stream_url\":\"http://s/7\"}]");
        assertEquals(1, songs.size());
        SongEntity song = songs.get(0);
        // The numeric JSON id 7 comes back as the string "7".
        assertEquals("7", song.getId());
        // An empty user gives a null artist, while an empty download_count gives "0".
        assertNull(song.getSongArtist());
        assertEquals("0", song.getSongDownloads());
        assertEquals("http://s/7", song.getSongUrl());
    }

    @Test
    public void qqAnswerWithoutListGivesNoSongs() {
        // An answer without a "list" key yields an empty list rather than an error.
        assertTrue(Util.getSongsQQMusic("{\"curnum\":0,\"retcode\":0}").isEmpty());
    }
}
