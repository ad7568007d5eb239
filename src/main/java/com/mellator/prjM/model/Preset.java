/*
 * Holds one preset's catalogue data: source url, author, description, rating, playlist, a
 * fractional sort order and a deleted flag. It also derives the preset's file name from the url.
 * Identity rests on the url, which equals and hashCode compare and hash, with file names used only
 * when a url is null. The static helpers split a path on the platform separator and strip the last
 * extension, and the instance versions apply them to this preset's url.
 */
package com.mellator.prjM.model;

import android.util.Log;

import java.io.File;

public class Preset {
    public static final int DEFAULT_RATING = 2;
    public static final String DEFAULT_PLAYLIST = "All Presets";
    public static final int DEFAULT_ORDER = 0;
    
    public Preset(){
        
    }
    
    public Preset(String authorName, String url, String description, int rating, String playlist){
        this.author = authorName;
        this.url = url;
        this.description = description;
        this.rating = rating;
        this.playlist = playlist;
    }
    
    private String author;
    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    
    /**
     * Example: "/sdcard/presets/warp.milk" gives "warp.milk" and then "warp"; a null url gives
     * null.
     */
    public static String getFileNameNoSuffixFromURL(String url){
        return getFileNameNoSuffix(getFileName(url));
    }
    
    public static String getFileNameNoSuffix(String fileName){
        if(fileName == null) return null;
        try {
            // Only the last period counts, so "a.b.milk" becomes "a.b"; a name with no period is
            // returned whole.
            int periodIndex = fileName.lastIndexOf(".");
            if(periodIndex < 0) return fileName;
            return fileName.substring(0, periodIndex);
        } catch (Exception e) {
            Log.e("Preset","file name suffix issue",e);
            return null;
        }
    }
    
    public String getFileNameNoSuffix(){
        return getFileNameNoSuffix(getFileName());
    }
    
    public static String getFileName(String url) {
        if(url == null) return null;
        // split treats the separator as a regex and drops trailing empty strings. A url made only
        // of separators yields no segments, so "" is returned, and "" itself splits into one empty
        // segment, which is also "".
        String[] srcPathSegments = url.split(String.valueOf(File.separatorChar));
        if (srcPathSegments.length == 0) {
            return "";
        }
        String fileName = srcPathSegments[srcPathSegments.length - 1];
        return fileName;
    }

    public String getFileName() {
        return getFileName(getUrl());
    }

    private String url;
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    private String description;
    public String getDescription() {
        // Never returns null; an unset description reads as an empty string.
        return description == null ? "" : description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    private int rating;
    public int getRating() {
        return rating;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    private String playlist;
    public String getPlaylist() {
        return playlist;
    }
    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }
    /**
     * Kept as a double, matching the DOUBLE order0 column the provider creates.
     */
    private double order;
    public double getOrder() {
        return order;
    }
    public void setOrder(double order) {
        this.order = order;
    }
    
    private boolean deleted;

    /**
     * @return the deleted
     */
    public final boolean isDeleted() {
        return deleted;
    }

    /**
     * @param deleted the deleted to set
     */
    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    
    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof Preset)) return false;
        Preset other = (Preset) o;
        
        // getFileName returns null exactly when the url is null, so this branch returns true only
        // when both urls are null.
        if(this.getUrl() == null || other.getUrl() == null) {
            if(this.getFileName() == null) {
                return other.getFileName() == null;
            } else {
                return this.getFileName().equals(other.getFileName());
            }
        }
        return this.getUrl().equals(other.getUrl());
    }
    
    @Override
    public int hashCode() {
        return this.getUrl() == null ? 0 : this.getUrl().hashCode();
    }
    
    @Override
    public String toString() {
        // Returns the url, which may be null.
        return getUrl();
    }
    
    public static Preset emptyPreset(String playlist) {
        // Builds a placeholder for a playlist that is marked deleted and has an empty url, so it
        // equals any other preset whose url is also "".
        Preset empty = new Preset();
        empty.setPlaylist(playlist);
        empty.setDeleted(true);
        empty.setDescription("Empty Preset");
        empty.setAuthor("None");
        empty.setUrl("");
        return empty;
    }
}
