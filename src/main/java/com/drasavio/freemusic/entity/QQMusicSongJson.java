package com.drasavio.freemusic.entity;

/**
 * One song of a QQ Music search answer. The public fields are read and written directly, with no
 * accessors.
 */
public class QQMusicSongJson {

    public int songid;
    public String songname;
    public String singername;
    public String albumpic;
    public String songurl;

}
