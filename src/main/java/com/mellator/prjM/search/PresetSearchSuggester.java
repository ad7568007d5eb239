package com.mellator.prjM.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;

/**
 * Turns preset rows into search suggestions: the preset's name as the text and its content uri
 * as the data of the intent that picking the suggestion sends.
 */
public class PresetSearchSuggester {

    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private final PresetsContentHelper presetsContentHelper;

    public PresetSearchSuggester(PresetsContentHelper presetsContentHelper) {
        this.presetsContentHelper = presetsContentHelper;
    }

    public Cursor toSuggestions(Cursor presets) {
        MatrixCursor suggestions = new MatrixCursor(COLUMNS);
        try {
            while (presets.moveToNext()) {
                ContentItem<Preset> item = presetsContentHelper.deserialize(presets);
                suggestions.addRow(new Object[] {
                        item.getID(), item.getContent().getFileNameNoSuffix(), item.getUri().toString() });
            }
        } finally {
            presets.close();
        }
        return suggestions;
    }
}
