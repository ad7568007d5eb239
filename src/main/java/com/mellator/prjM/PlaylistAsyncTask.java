/*
 * Base for background playlist jobs that report progress in a modal dialog. start records the
 * playlist name, builds a non-cancelable dialog with a horizontal progress bar unless the context
 * is a wallpaper service, and executes the task. Subclasses do the work in doInBackground and pass
 * this task as the watcher. onPresetFileIteration records the file count and publishes progress,
 * and onProgressUpdate retitles, advances or dismisses the dialog on the UI thread. Both watcher
 * callbacks are also forwarded to the watcher given at construction.
 */
package com.mellator.prjM;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.service.wallpaper.WallpaperService;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetFileManager;
import com.mellator.prjM.util.PresetFileWatcher;

import java.util.Collection;

public abstract class PlaylistAsyncTask extends AsyncTask<String, Integer, String> implements PresetFileWatcher{
    /**
     * Used in the dialog titles until start or setPlaylistName replaces it.
     */
    private String playlistName = "All Presets";
    private int playlistSize = 0;
    private Dialog dialog;
    ProgressBar progressBar;
    private final Context _context;
    private PresetFileWatcher presetFileWatcher;	

    public PlaylistAsyncTask(PresetFileWatcher watcher, Context context) {
        presetFileWatcher = watcher;
        _context = context;
    }

    @Override
    protected void finalize() throws Throwable
    {
        getPresetFileManager().unregisterListener(this);
    }
    private volatile PresetFileManager presetFileManager;

    protected PresetFileManager getPresetFileManager()
    {
        // Created on first use with the task's context, one manager per task.
        if(presetFileManager == null)
        {
            presetFileManager = new PresetFileManager(_context);
        }

        return presetFileManager;
    }

    protected String getTag()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // A wallpaper service gets no dialog or progress bar, so no UI is touched there.
        if(getContext() != null && !(getContext() instanceof WallpaperService)) {
			Integer value = progress[0];
            // The last file counts as finished. With 10 files, value 9 meets 9 and closes the
            // dialog, while value 4 shows "(4/10)".
            if(value >= this.getPlaylistSize() - 1) {
                if(getDialog() != null) getDialog().setTitle(String.format("Finished, playlist %s is ready", this.getPlaylistName()));
                if(getDialog() != null) getDialog().dismiss();
            }
            else {
                if(getDialog() != null) getDialog().setTitle(String.format("Processing playlist %s (%d/%d)...", this.getPlaylistName(), value, this.getPlaylistSize()));
            }
            // The bar exists only after start has run its dialog branch.
            getProgressBar().setProgress(value);
        }
    }

    protected Integer getPlaylistSize() {
        return playlistSize;
    }

    protected String getPlaylistName() {
        return playlistName;
    }

    protected abstract String doInBackground(String... playlists);

    public void start(String list, CharSequence title)
    {
        this.setPlaylistName(list);
        // Outside a wallpaper service the dialog and bar are built before execution so progress
        // has somewhere to go.
        if( !(getContext() instanceof WallpaperService)) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.download_popup, null);
            getDialog().setContentView(layout);
            getDialog().setTitle(title);
            getDialog().setCancelable(false);

            this.progressBar = (ProgressBar) layout.findViewById(R.id.progressbar_Horizontal);
            this.getProgressBar().setIndeterminate(false);

            // AsyncTask runs a given instance only once, so start can be called once per task.
            execute(list);
            getDialog().show();
        }
        else {
            execute(list);
        }

    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    protected final Dialog getDialog()
    {
        // Built lazily with the task's context, so the dialog exists only once something asks for
        // it.
        if(dialog == null)
        {
            dialog = new Dialog( getContext());
        }
        return dialog;
    }

    public Context getContext() {
        return this._context;
    }

    @Override
    public void onPresetsInitialized( Collection<ContentItem<Preset>> ids) {
        if(getPresetFileWatcher() != null) getPresetFileWatcher().onPresetsInitialized(ids);
    }

    @Override
    public void onPresetFileIteration( int fileNo, int totalFiles ) {
        // The size is stored on every call so onProgressUpdate can detect the last file. The bar's
        // maximum is set only at file 0 and where there is a bar, not for a wallpaper service, and
        // nothing is published for an empty playlist.
        this.playlistSize = totalFiles;
        if( totalFiles > 0) {
			if(fileNo == 0 && !(getContext() instanceof WallpaperService)) {
            this.getProgressBar().setMax(totalFiles);
        }
            this.publishProgress(fileNo);
        }
        if(getPresetFileWatcher() != null) getPresetFileWatcher().onPresetFileIteration(fileNo, totalFiles);
    }

    public String setPlaylistName(String playlistName) {
        // The argument is returned so a caller can store and use the name in one step, as the copy
        // task does.
        this.playlistName = playlistName;
        return playlistName;
    }

    protected PresetFileWatcher getPresetFileWatcher() {
        return presetFileWatcher;
    }
}
