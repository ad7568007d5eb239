package com.mellator.prjM.util;

import android.content.Context;

import com.mellator.prjM.contenthelpers.PresetSortType;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Puts the preset files of the preset folder into the "All Presets" playlist, and hands the
 * presets of a playlist to its watchers; copy and sort go through PresetsContentHelper.
 */
public class PresetFileManager {

    private final Context context;
    private final Collection<PresetFileWatcher> listeners = new CopyOnWriteArraySet<PresetFileWatcher>();

    public PresetFileManager(Context context) {
        this.context = context;
    }

    public void registerListener(PresetFileWatcher watcher) {
        listeners.add(watcher);
    }

    public void unregisterListener(PresetFileWatcher watcher) {
        listeners.remove(watcher);
    }

    /**
     * Scans the preset folder, then hands the playlist's presets that are not deleted, in their
     * stored order, to every registered listener.
     */
    public void initializePresets(Context context, String playlist) {
        PresetsContentHelper helper = new PresetsContentHelper(context);
        scan(context, helper, listeners);
        Collection<ContentItem<Preset>> presets = inStoredOrder(helper.getPresets(playlist));
        for (PresetFileWatcher listener : listeners) {
            listener.onPresetsInitialized(presets);
        }
    }

    /**
     * Scans the preset folder, then hands the presets that match the selection to the watcher.
     */
    public void initializePresets(PresetFileWatcher watcher, Context context, String selection, String[] args) {
        PresetsContentHelper helper = new PresetsContentHelper(context);
        scan(context, helper, Collections.singleton(watcher));
        watcher.onPresetsInitialized(inStoredOrder(helper.getItems(helper.getContentURI(), selection, args)));
    }

    public int copy(Context context, String playlist, String target, PresetFileWatcher watcher) {
        return new PresetsContentHelper(context).copy(playlist, target, watcher);
    }

    public Collection<ContentItem<Preset>> sort(Context context, String playlist, PresetSortType sortType,
            boolean ascending, PresetFileWatcher watcher) {
        return new PresetsContentHelper(context).sort(playlist, sortType, ascending, watcher);
    }

    /**
     * Each preset file goes into "All Presets" once, placed after the files before it.
     */
    private void scan(Context context, PresetsContentHelper helper, Collection<PresetFileWatcher> watchers) {
        File[] files = new File(Utils.getPresetFolder(context)).listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            Preset preset = new Preset("", files[i].getAbsolutePath(), "", Preset.DEFAULT_RATING, Preset.DEFAULT_PLAYLIST);
            preset.setOrder(i);
            helper.putIfAbsent(preset);
            for (PresetFileWatcher watcher : watchers) {
                watcher.onPresetFileIteration(i, files.length);
            }
        }
    }

    private static Collection<ContentItem<Preset>> inStoredOrder(Collection<ContentItem<Preset>> presets) {
        List<ContentItem<Preset>> list = new ArrayList<ContentItem<Preset>>(presets);
        Collections.sort(list, PresetSortType.Order.getComparator(true));
        return list;
    }
}
