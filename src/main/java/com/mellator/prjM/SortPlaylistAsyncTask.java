/*
 * Sorts a named playlist in the background: the first parameter names the playlist, and the preset
 * file manager sorts it by the configured type and direction, alphabetic ascending unless the
 * setters change them. Those settings are read when the background work runs. Errors are logged
 * and close the progress dialog instead of propagating.
 */
package com.mellator.prjM;

import android.content.Context;
import android.util.Log;

import com.mellator.prjM.contenthelpers.PresetSortType;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetFileWatcher;

import java.util.Collection;

public class SortPlaylistAsyncTask extends PlaylistAsyncTask {

    private PresetSortType presetSortType = PresetSortType.Alphabetic;
    private boolean ascending = true;

    public SortPlaylistAsyncTask(PresetFileWatcher manager, Context context) {
            super(manager, context);
    }
    @Override
    protected String doInBackground(String... params) {
         // A null array is rejected here; an empty one fails at params[0] inside the try and is
         // handled by the catch below.
         if (params == null) {
             throw new NullPointerException("playlists");
         }
        try {
            final String playlistName = setPlaylistName(params[0]);
            Collection<ContentItem<Preset>> presets =  this.getPresetFileManager().sort(getContext(), playlistName,
                    getPresetSortType(), isAscending(), this);
            // An empty sort result closes the progress dialog right away.
            if (presets.isEmpty()) {
                this.getDialog().dismiss();
            }
            if (Log.isLoggable(this.getTag(), Log.DEBUG)) {
                Log.d(getTag(), String.format("sorted playlist %s:  %s", playlistName, presets));
            }
        } catch (Exception ex) {
            Log.e(this.getTag(), ex.toString(), ex);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
        // The result is always null.
        return null;
    }

    public boolean isAscending() {
        return ascending;
    }

    public PresetSortType getPresetSortType() {
        return presetSortType;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setPresetSortType(PresetSortType presetSortType) {
        this.presetSortType = presetSortType;
    }
}
