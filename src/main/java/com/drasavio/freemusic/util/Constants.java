package com.drasavio.freemusic.util;

/**
 * Keys and URL templates shared by the screens and the service.
 */
public class Constants {

    /**
     * Bundle key of the JSON list of SongEntity that the players play.
     */
    public static final String JSON_SONGS = "JSON_SONGS";

    public static final String URL_SPACE = "%20";

    /**
     * SoundCloud search: CCCCCCCCC is the client id and PPPPPPPPP the search text.
     */
    public static final String URL_BUSQUEDA = "http://api.soundcloud.com/tracks.json?client_id=CCCCCCCCC&q=PPPPPPPPP";

    /**
     * SoundCloud stream links of a track: IIIIIIIII is the track id and CCCCCCCCC the client id.
     * The answer holds http_mp3_128_url and preview_mp3_128_url.
     */
    public static final String URL_DOWNLOAD = "http://api.soundcloud.com/i1/tracks/IIIIIIIII/streams?client_id=CCCCCCCCC";
}
