/*
 * Stores presets in one SQLite table and serves them through a content provider. URI_MATCHER turns
 * each URI into a code for the whole table, one numeric id, search suggestions or a shortcut
 * refresh, and query, getType, insert, delete and update branch on that code. DatabaseHelper
 * creates the table and its indexes, and insert fills defaults for absent columns before writing.
 * Deletes, updates and successful inserts notify the resolver, and query ties its cursor to the
 * queried URI so observers of that URI reload.
 */
package com.mellator.projectM.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mellator.projectM.contenthelpers.PresetsContentHelper;
import com.mellator.projectM.search.PresetSearchSuggester;

import java.util.HashMap;

public class PresetsContentProvider extends ContentProvider {

    private static final String TAG = PresetsContentProvider.class.getSimpleName();

    public static final String PRESETS_TABLE_NAME = "presets";
    public static final String TABLE_NAME = PRESETS_TABLE_NAME;

    /**
     * Playlist value written into inserted rows that omit one.
     */
    private static final String DEFAULT_PLAYLIST = "default";
    /**
     * Match codes returned by URI_MATCHER; ALL, ID, SEARCH_SUGGEST and REFRESH_SHORTCUT must stay
     * distinct because query and getType switch on them.
     */
    private static final int ALL = 1;
    private static final int ID = 2;
    /**
     * Rating and order written into inserted rows that omit them; these are column values, not
     * match codes.
     */
    private static final int DEFAULT_RATING = 3;
    private static final int DEFAULT_ORDER = 0;
    private static final int SEARCH_SUGGEST = 5;

    private static final int REFRESH_SHORTCUT = 4;
    private static final UriMatcher URI_MATCHER;

    /**
     * Maps each column name to itself; query installs it on every builder, and getProjection
     * exposes its values as a full column list.
     */
    public static final HashMap<String, String> PROJECT_MAP;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, "presets", ALL);
        // The # wildcard admits only digits, so .../presets/7 matches ID while .../presets/abc
        // matches nothing.
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, "presets/#", ID);

        // SearchManager's suggestion-query path under presets, with or without a trailing query
        // segment; both forms give the same code.
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, "presets/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, "presets/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/preset/*", REFRESH_SHORTCUT);


        PROJECT_MAP = new HashMap<String, String>();
        PROJECT_MAP.put(PresetsContent.Presets._ID, PresetsContent.Presets._ID);
        PROJECT_MAP.put(PresetsContent.Presets.AUTHOR, PresetsContent.Presets.AUTHOR);
        PROJECT_MAP.put(PresetsContent.Presets.DESCRIPTION, PresetsContent.Presets.DESCRIPTION);
        PROJECT_MAP.put(PresetsContent.Presets.URL, PresetsContent.Presets.URL);
        PROJECT_MAP.put(PresetsContent.Presets.RATING, PresetsContent.Presets.RATING);
        PROJECT_MAP.put(PresetsContent.Presets.PLAYLIST, PresetsContent.Presets.PLAYLIST);
        PROJECT_MAP.put(PresetsContent.Presets.ORDER, PresetsContent.Presets.ORDER);
        PROJECT_MAP.put(PresetsContent.Presets.DELETED, PresetsContent.Presets.DELETED);

    }

    private DatabaseHelper databaseHelper;

    /**
     * Only builds the helper; SQLiteOpenHelper opens or creates the database file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        int match = URI_MATCHER.match(uri);

        switch(match){
            // Returns whatever refreshShortcut gives, without building a query or touching the
            // database.
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            case ALL:
                qb.setProjectionMap(PROJECT_MAP);
                break;
            default:
                // Needs selectionArgs with at least one entry; its first value is wrapped for a
                // LIKE match, so "rock" becomes "%rock%", and any further args are dropped.
                if(match == SEARCH_SUGGEST) {
                    Log.e(getTag(), "search suggest");
                    qb.setProjectionMap(PROJECT_MAP);
                    selectionArgs = new String[]{"%" + selectionArgs[0] + "%"};
                } else {
                    // Reached for ID; appendWhereEscapeString quotes the segment, giving _id='7'
                    // for .../presets/7.
                    qb.setProjectionMap(PROJECT_MAP);
                    qb.appendWhere(PresetsContent.Presets._ID + "=");
                    qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                }
                break;
        }

        String orderBy;
        if(TextUtils.isEmpty(sortOrder)) {
            orderBy = PresetsContent.Presets.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // The cursor watches this URI and its descendants, so a cursor from .../presets reloads
        // when insert notifies .../presets/7.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // The raw cursor, already registered for notifications, goes to PresetSearchSuggester, and
        // the cursor it returns replaces it.
        if(match==SEARCH_SUGGEST) {
            PresetSearchSuggester presetSearchSuggester = new PresetSearchSuggester(new PresetsContentHelper(getContext()));
            c = presetSearchSuggester.toSuggestions(c);
        }

        return c;

    }

    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Gives list and single-row types from PresetsContent and suggestion types from SearchManager;
     * any unmatched URI throws.
     */
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                return PresetsContent.Presets.CONTENT_TYPE;
            case ID:
                return PresetsContent.Presets.CONTENT_ITEM_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SUGGEST_MIME_TYPE_ITEM;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // Works on a copy, so adding defaults leaves the caller's values unchanged; a null
        // argument starts from empty values.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Each column except _id gets a default when its key is absent; a key the caller sets to
        // null explicitly is kept as null.
        if (!values.containsKey(PresetsContent.Presets.AUTHOR)) {
            values.put(PresetsContent.Presets.AUTHOR, "");
        }

        if (!values.containsKey(PresetsContent.Presets.DESCRIPTION)) {
            values.put(PresetsContent.Presets.DESCRIPTION, "");
        }

        if (!values.containsKey(PresetsContent.Presets.URL)) {
            values.put(PresetsContent.Presets.URL, "");
        }

        if (!values.containsKey(PresetsContent.Presets.RATING)) {
            values.put(PresetsContent.Presets.RATING, DEFAULT_RATING);
        }

        if (!values.containsKey(PresetsContent.Presets.PLAYLIST)) {
            values.put(PresetsContent.Presets.PLAYLIST, DEFAULT_PLAYLIST);
        }

        if (!values.containsKey(PresetsContent.Presets.ORDER)) {
            values.put(PresetsContent.Presets.ORDER, DEFAULT_ORDER);
        }

        if (!values.containsKey(PresetsContent.Presets.DELETED)) {
            values.put(PresetsContent.Presets.DELETED, false);
        }


        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // author is the null-column hack SQLite needs for an empty insert, though the defaults
        // above keep values non-empty; insert returns -1 on failure, which reaches the
        // SQLException.
        long rowId = db.insert(PRESETS_TABLE_NAME, "author", values);
        if (rowId > 0) {
            // Notifies the new row's URI, which also reaches cursors registered on CONTENT_URI.
            Uri messageUri = ContentUris.withAppendedId(PresetsContent.Presets.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(messageUri, null);
            return messageUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;

        switch (URI_MATCHER.match(uri)) {
            case ALL:
                // Applies the caller's clause to the whole table; a null where deletes every row.
                count = db.delete(PRESETS_TABLE_NAME, where, whereArgs);
                break;

            case ID:
                // The id is the second path segment and holds only digits because of the # match.
                // A caller clause is ANDed on, so .../presets/7 with rating<2 gives _id=7 AND
                // (rating<2).
                String id = uri.getPathSegments().get(1);
                count = db.delete(PRESETS_TABLE_NAME, PresetsContent.Presets._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                // Same whole-table rule as delete: a null where updates every row.
                count = db.update(PRESETS_TABLE_NAME, values, where, whereArgs);
                break;

            case ID:
                // Builds the clause the same way as delete, so the id condition always holds
                // alongside any caller clause.
                String id = uri.getPathSegments().get(1);
                count = db.update(PRESETS_TABLE_NAME, values, PresetsContent.Presets._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    private Cursor refreshShortcut(Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        return null;
    }

    /**
     * Column list built from PROJECT_MAP's values; HashMap gives no fixed order, so read columns
     * by name, not by index.
     */
    public static String[] getProjection() {
        return PROJECT_MAP.values().toArray(new String[0]);
    }

    /**
     * Raising DATABASE_VERSION runs onUpgrade on existing databases, which only reruns
     * updateIndexes, so column changes in createSchema reach new installs only.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 13;
        private static final String DATABASE_NAME = "preset.db";
        private static final boolean DESTROY_ON_UPGRADE = false;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSchema(db);
        }

        private void createSchema(SQLiteDatabase db) {
            // SQLite has no BOOL or DOUBLE storage class; it gives these columns NUMERIC and REAL
            // affinity, and a Boolean put through ContentValues is stored as 0 or 1.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + PresetsContent.Presets._ID + " INTEGER PRIMARY KEY," + PresetsContent.Presets.AUTHOR + " TEXT,"
                    + PresetsContent.Presets.DESCRIPTION + " TEXT,"
                    + PresetsContent.Presets.URL + " TEXT,"
                    + PresetsContent.Presets.PLAYLIST + " TEXT,"
                    + PresetsContent.Presets.ORDER + " DOUBLE,"
                    + PresetsContent.Presets.DELETED + " BOOL,"
                    + PresetsContent.Presets.RATING + " INTEGER"
                    + ");");
            updateIndexes(db);
        }

        /**
         * The if not exists guards let this run after both create and upgrade without failing on
         * indexes already present.
         */
        public void updateIndexes(SQLiteDatabase db) {
            // execSQL runs only one statement per call
            db.execSQL("create index if not exists preset_index_1 on " + TABLE_NAME + " (" + PresetsContent.Presets.URL + ", " + PresetsContent.Presets.PLAYLIST + ", " + PresetsContent.Presets.DELETED + ")");
            db.execSQL("create index if not exists preset_index_2 " + "on " + TABLE_NAME + " (" + PresetsContent.Presets.URL + ", " + PresetsContent.Presets.DELETED + ")");
            db.execSQL("create index if not exists preset_index_3 on " + TABLE_NAME + " (" + PresetsContent.Presets._ID + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Leaves the table and its data untouched and only adds indexes that are missing.
            updateIndexes(db);
      }

    }


}
