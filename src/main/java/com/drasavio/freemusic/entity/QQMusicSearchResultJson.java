/*
 * Public-field holder grouping a keyword, several integer counters and a list of QQMusicSongJson
 * entries.
 */
package com.drasavio.freemusic.entity;

import java.util.List;

public class QQMusicSearchResultJson {

    public int curnum;
    public int curpage;
    public String keyword;
    public List<QQMusicSongJson> list;
    public int perpage;
    public int retcode;
    public int totalnum;

}
