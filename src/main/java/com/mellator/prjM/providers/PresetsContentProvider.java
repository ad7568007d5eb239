/*
 * Serves the presets table of a local SQLite database through Android's ContentProvider API. A
 * static UriMatcher classifies each URI as the whole table, one row by id, a search-suggestion
 * query or a shortcut refresh, and query, getType, delete and update branch on that code. Inserts
 * go through insertHelper, which fills column defaults before writing. Every write notifies the
 * ContentResolver so cursors registered on these URIs can requery. DatabaseHelper creates the
 * table and indexes on first open and only adds indexes on upgrade.
 */
package com.mellator.prjM.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.providers.PresetsContent.Presets;
import com.mellator.prjM.search.PresetSearchSuggester;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PresetsContentProvider extends ContentProvider {

    /**
     * Fallbacks that fillContentValueDefaults writes for columns missing from an insert; the
     * playlist name is also the fallback for the search preference.
     */
    private static final String DEFAULT_PLAYLIST = "All Presets";
    private static final int DEFAULT_RATING = 3;
    private static final int DEFAULT_ORDER = 0;
    private static final int ALL = 1;
    private static final int ID = 2;
    private static final int SEARCH_SUGGEST = 5;
    private static final int REFRESH_SHORTCUT = 4;
    private static final String TAG = "PresetsContentProvider";
    public static final String TABLE_NAME = "presets";
    public static final String PRESETS_TABLE_NAME = TABLE_NAME;
    private DatabaseHelper databaseHelper;
    private static final UriMatcher URI_MATCHER;
    /**
     * Maps each column name to itself; SQLiteQueryBuilder rejects any requested column that is not
     * in this map.
     */
    public static final HashMap<String, String> PROJECT_MAP;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // presets matches ALL and presets/<number> matches ID. The suggestion and shortcut entries
        // use SearchManager's fixed path names, each with or without a trailing segment.
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME, ALL);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME + "/#", ID);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME + "/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/preset/*", REFRESH_SHORTCUT);

        PROJECT_MAP = new HashMap<String, String>();
        PROJECT_MAP.put(Presets._ID, Presets._ID);
        PROJECT_MAP.put(Presets.AUTHOR, Presets.AUTHOR);
        PROJECT_MAP.put(Presets.DESCRIPTION, Presets.DESCRIPTION);
        PROJECT_MAP.put(Presets.URL, Presets.URL);
        PROJECT_MAP.put(Presets.RATING, Presets.RATING);
        PROJECT_MAP.put(Presets.PLAYLIST, Presets.PLAYLIST);
        PROJECT_MAP.put(Presets.ORDER, Presets.ORDER);
        PROJECT_MAP.put(Presets.DELETED, Presets.DELETED);
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(TABLE_NAME);
        String orderBy;
        // Picks the projection map, filter and sort for the matched URI; REFRESH_SHORTCUT returns
        // early without touching the database.
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                qBuilder.setProjectionMap(PROJECT_MAP);
                orderBy = sortOrder;
                break;
            case SEARCH_SUGGEST:
                Log.e(getTag(),"search suggest");
                qBuilder.setProjectionMap(PROJECT_MAP);
                // Takes the typed text from the first selection argument, which must be non-null
                // here. The arguments are then replaced by a LIKE pattern and the current
                // playlist, so the caller's selection needs two placeholders in that order; typing
                // "warp" gives "%warp%".
                String s = selectionArgs.length == 0 ? "" : selectionArgs[0];
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // The current playlist comes from the default preferences and falls back to "All
                // Presets" when unset.
                String currentPlaylistName = prefs.getString("current_preset_playlist", DEFAULT_PLAYLIST);
                selectionArgs = new String[2];
                selectionArgs[0] = "%" + s + "%";
                selectionArgs[1] = currentPlaylistName;
                orderBy = sortOrder;
                break;
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            default:
                // Reached for ID and for any other unmatched URI. The second path segment is
                // quoted as a string, so presets/42 filters on _id='42', and the URI needs at
                // least two segments.
                qBuilder.setProjectionMap(PROJECT_MAP);
                qBuilder.appendWhere(Presets._ID + "=");
                qBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                orderBy = sortOrder;
                break;
        }
        // An empty or null sort order falls back to ascending order0.
        if (TextUtils.isEmpty(orderBy)) {
            orderBy = Presets.DEFAULT_SORT_ORDER;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor results = qBuilder.query(db, projection, selection,
                selectionArgs, null, null, orderBy);
        // Registers the URI so the cursor's observers fire when the write methods below call
        // notifyChange for it.
        results.setNotificationUri(this.getContext()
                .getContentResolver(), uri);
        // For suggestion requests, the matched rows go to PresetSearchSuggester and its
        // toSuggestions result is returned instead of the raw cursor.
        if(URI_MATCHER.match(uri) == SEARCH_SUGGEST) {
            PresetSearchSuggester suggester = new PresetSearchSuggester(new PresetsContentHelper(this.getContext()));
            return suggester.toSuggestions(results);
        } else {
            return results;
        }
    }
    
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getType(Uri uri) {
        // Unlike query, which treats unmatched URIs as an id lookup, getType throws for them.
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                return Presets.CONTENT_TYPE;
            case ID:
                return Presets.CONTENT_ITEM_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    /**
     * Only adds keys that are absent, so a key present with a null value is kept. Inserting just a
     * url yields author and description "", rating 3, playlist "All Presets", order 0 and deleted
     * false.
     */
    private void fillContentValueDefaults(ContentValues values) {
        if(values.containsKey(Presets.AUTHOR) == false)
            values.put(Presets.AUTHOR, "");
        if(values.containsKey(Presets.DESCRIPTION) == false)
            values.put(Presets.DESCRIPTION, "");
        if(values.containsKey(Presets.URL) == false)
            values.put(Presets.URL, "");
        if(values.containsKey(Presets.RATING) == false)
            values.put(Presets.RATING, DEFAULT_RATING);
        if(values.containsKey(Presets.PLAYLIST) == false)
            values.put(Presets.PLAYLIST, DEFAULT_PLAYLIST);
        if(values.containsKey(Presets.ORDER) == false)
            values.put(Presets.ORDER, DEFAULT_ORDER);
        if(values.containsKey(Presets.DELETED) == false)
            values.put(Presets.DELETED, Boolean.FALSE);
            
    }
    
    @Override
    public int bulkInsert (Uri uri, ContentValues[] values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Runs the batch in one transaction: if any insertHelper call throws, endTransaction runs
        // without success and the whole batch rolls back. Each row's change notification is still
        // sent as it is inserted, before the commit. The count returned is simply values.length.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                insertHelper(db, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return insertHelper(db, initialValues);
    }
    
    public Uri insertHelper(SQLiteDatabase db, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Copies the values so that filling defaults never alters the caller's object; null
            // input becomes a row of all defaults.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        fillContentValueDefaults(values);
        // AUTHOR is passed as the null-column hack, although the defaults keep the values from
        // ever being empty. Because _id is an INTEGER PRIMARY KEY, the returned rowID is the new
        // row's _id, and -1 signals failure.
        long rowID = db.insert(TABLE_NAME, Presets.AUTHOR, values);
        if (rowID > 0) {
            // Notifies on the row URI, for example .../presets/17, which also reaches observers of
            // the table URI that registered for descendants.
            Uri rowUri = ContentUris.withAppendedId(Presets.CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(rowUri, null);
            if(Log.isLoggable(getTag(), Log.INFO)) {
                Log.i(getTag(), String.format("new preset %s (url=%s)", rowUri, values.getAsString(Presets.URL)));
            }
            return rowUri;
        } else {
            throw new SQLException("Failed to insert row into " + TABLE_NAME + " db");
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                rowsDeleted = db.delete(TABLE_NAME, where, whereArgs);
                break;
            case ID:
                // Joins the id segment with any extra where clause, so presets/7 with where
                // deleted=1 becomes _id=7 AND (deleted=1).
                String presetId = uri.getPathSegments().get(1);
                rowsDeleted = db.delete(TABLE_NAME, Presets._ID
                        + "=" + presetId
                        + (!TextUtils.isEmpty(where) ? " AND (" 
                                + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies on the requested URI even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String where,
            String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int rowsUpdated = 0;
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                // Writes the values as given; no defaults are filled for updates.
                rowsUpdated = db.update(TABLE_NAME, initialValues, where,
                        whereArgs);
                break;
            case ID:
                String presetId = uri.getPathSegments().get(1);
                rowsUpdated = db.update(TABLE_NAME, initialValues, Presets._ID
                        + "=" + presetId
                        + (!TextUtils.isEmpty(where) ? " AND (" 
                                + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
    
    /**
     * Answers every shortcut refresh with a null cursor.
     */
    private Cursor refreshShortcut(Uri uri) {
        // refresh does nothing
        uri.getLastPathSegment();
        return null;
    }
    
    public static String[] getProjection() {
        // The zero-length array only supplies the element type; the order of names follows HashMap
        // iteration and is not fixed.
        String[] arr = new String[0];
        return PROJECT_MAP.values().toArray(arr);
    }
    
    /**
     * Opens preset3.db at schema version 13. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 13;
        private static final String DATABASE_NAME = "preset3.db";
        private static final boolean DESTROY_ON_UPGRADE = false;
        /**
         * Returns a new helper on each call; nothing is cached.
         */
        public static DatabaseHelper forContext(Context context) {
            return new DatabaseHelper(context);
        }
        
        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * This map is never read or written.
         */
        private static final ConcurrentMap<Context, DatabaseHelper> map = new ConcurrentHashMap<Context, DatabaseHelper>();

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            createSchema(db);
        }
        
        private void createSchema(SQLiteDatabase db) {
            // Declaring _id as INTEGER PRIMARY KEY aliases SQLite's rowid. order0 is DOUBLE and
            // deleted is BOOL, both stored with numeric affinity, and the indexes are added
            // straight after the table.
            String statement = "CREATE TABLE "
                + TABLE_NAME + " ("
                + Presets._ID + " INTEGER PRIMARY KEY,"
                + Presets.AUTHOR + " TEXT,"
                + Presets.DESCRIPTION + " TEXT,"
                + Presets.URL + " TEXT,"
                + Presets.PLAYLIST + " TEXT,"
                + Presets.ORDER + " DOUBLE,"
                + Presets.DELETED + " BOOL,"
                + Presets.RATING + " INTEGER"
                    + ");";
            db.execSQL(statement);
            updateIndexes(db);
        }
        
        /**
         * Every statement uses if not exists, so this can run on a database that already has some
         * or all of these indexes.
         */
        public void updateIndexes(SQLiteDatabase db) {
            // execSQL runs a single statement, so each index gets its own call
            db.execSQL("create index if not exists preset_index_1 on presets (url, playlist, deleted)");
            db.execSQL("create index if not exists preset_index_2 on presets (url, deleted)");
            db.execSQL("create index if not exists preset_index_3 on presets (_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades leave the table and its rows untouched and only add any missing indexes.
            updateIndexes(db);
        }
    }
}
