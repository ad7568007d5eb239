package com.mellator.prjM.util;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;

import java.util.Collection;

/**
 * Told of the progress of a preset load, copy or sort, and then handed its presets.
 */
public interface PresetFileWatcher {

    void onPresetsInitialized(Collection<ContentItem<Preset>> presets);

    void onPresetFileIteration(int fileNo, int totalFiles);
}
