package com.tuya.smart.common;

/**
 * A song of the music player's list.
 */
public class SongData {

    /**
     * Plain holder: strings start null, playing starts false.
     */
    public String path;
    public String title;
    public String artist;
    public String album;
    public boolean playing;
}
