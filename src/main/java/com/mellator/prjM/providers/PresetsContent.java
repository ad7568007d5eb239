/*
 * Defines the contract that PresetsContentProvider shares with its callers: the authority, the
 * presets content URI, and the column names, MIME types and default sort order of the presets
 * table.
 */
package com.mellator.prjM.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PresetsContent {

    public static final String AUTHORITY = "com.mellator.projectM.presetscontentprovider";

    public static final class Presets implements BaseColumns {
        private Presets() {}

        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/presets");
                
        public static final String URL = "url";
        public static final String PLAYLIST = "playlist";
        /**
         * Not plain order, which is an SQL keyword and would need quoting in every statement.
         */
        public static final String ORDER = "order0";
        public static final String RATING = "rating";
        public static final String AUTHOR = "author";
        public static final String DESCRIPTION = "description";
        public static final String DELETED = "deleted";
        public static final String CONTENT_TYPE =
                "com.mellator.cursor.dir/com.mellator.presets";
        public static final String CONTENT_ITEM_TYPE =
                "com.mellator.cursor.item/com.mellator.presets";
        public static final String DEFAULT_SORT_ORDER = " " + ORDER + " ";
        
    }
}
