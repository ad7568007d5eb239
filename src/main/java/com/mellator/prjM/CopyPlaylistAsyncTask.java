/*
 * Background task that copies one playlist's presets to a target through the preset file manager,
 * passing itself as the watcher so progress reaches the dialog set up by start. setTarget must be
 * called before the task runs, since doInBackground reads the target on the worker thread.
 */
package com.mellator.prjM;

import android.content.Context;
import android.util.Log;

import com.mellator.prjM.util.PresetFileWatcher;

public class CopyPlaylistAsyncTask extends PlaylistAsyncTask {

    public CopyPlaylistAsyncTask(PresetFileWatcher presetFileWatcher, Context context) {
        super(presetFileWatcher, context);
    }

    @Override
    protected String doInBackground(String... playlists) {
        if (playlists == null) {
            throw new NullPointerException("playlists");
        }

		try {
			// Only the first argument is used, and it also becomes the name shown in the progress
			// titles.
			String playlist = setPlaylistName(playlists[0]);
			int count = getPresetFileManager().copy( getContext(), playlist, getTarget(), this);
			if(Log.isLoggable(getTag(), Log.DEBUG)) {
				Log.d(getTag(), String.format("copied playlist %s:  %d items", playlist, count));
			}
        } catch (Exception ex) {
            // Any failure is logged and the dialog closed so the modal popup does not stay up. The
            // task still returns null.
            Log.e(getTag(), ex.toString(), ex);
            if(getDialog() != null) getDialog().dismiss();
        }
        return null;
    }

    private String target;

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }
}
