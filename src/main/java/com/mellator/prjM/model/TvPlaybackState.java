/*
 * Mutable holder for the current preset, song, artist and lock state.
 */
package com.mellator.prjM.model;

public class TvPlaybackState {
    public String preset = "Initializing";
    public String song = "";
    public String artist = "";
    public boolean locked = false;
}
