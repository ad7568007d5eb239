/*
 * Stores settings as rows of one SQLite table and serves them through a content provider.
 * URI_MATCHER turns a URI into a code, and query, getType, delete and update switch on that code.
 * insert copies the caller's values and fills defaults for most columns before writing. Deletes,
 * updates and successful inserts notify the resolver, and query ties its cursor to the queried
 * URI. Raising the schema version drops the table and rebuilds it empty.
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

import java.util.HashMap;

public class SettingsContentProvider extends ContentProvider {

	private static final String TAG = SettingsContentProvider.class.getSimpleName();

	public static final String TABLE_NAME = "settings";

	/**
	 * Values that insert writes into columns the caller omits.
	 */
	public static final String DEFAULT_ROLE = "ACTIVITY_ROLE";
	public static final Integer DEFAULT_MESHX = 64;
	public static final Integer DEFAULT_MESHY = 64;
	public static final String DEFAULT_PLAYLIST = "";
	public static final Integer DEFAULT_PRESET_DURATION = 20;
	public static final Integer DEFAULT_SMOOTH_PRESET_DURATION = 20;
	public static final Boolean DEFAULT_SHUFFLE_ON_STARTUP = false;
	public static final Boolean DEFAULT_FULL_SCREEN = false;
	public static final Boolean DEFAULT_SHOW_STATUS_BAR = false;
	public static final Integer DEFAULT_TEXTURE_SIZE = 512;
	public static final Boolean DEFAULT_LOCKED = false;
	public static final Integer DEFAULT_PRESET_INDEX = -1;
	/**
	 * Goes into a column declared INTEGER; SQLite's integer affinity keeps 0.5 as REAL because it
	 * cannot convert it without loss, so the value is not rounded.
	 */
	public static final Float DEFAULT_BEAT_SENSI1TIVITY = 0.5f;
	
	/**
	 * Match codes from URI_MATCHER; they must stay distinct because query and getType switch on
	 * them.
	 */
	private static final int ALL = 1;
	private static final int ID = 2;
	private static final int SEARCH_SUGGEST = 5;

	private static final int REFRESH_SHORTCUT = 4;
	private static final UriMatcher URI_MATCHER;

	public static final HashMap<String, String> PROJECT_MAP;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, TABLE_NAME, ALL);
		// settings matches ALL, and settings/# matches only a numeric id.
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, TABLE_NAME+"/#", ID);
		  
		// Suggestion URIs sit directly under the authority with a fixed Settings segment, not
		// under settings, with or without a trailing query segment.
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY+"/Settings", SEARCH_SUGGEST);
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY+"/Settings/*", SEARCH_SUGGEST);
		 
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT,REFRESH_SHORTCUT);
		URI_MATCHER.addURI(SettingsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/preset/*", REFRESH_SHORTCUT);
		  
		  
		// Identity map from each column name to itself, installed on every query builder.
		PROJECT_MAP = new HashMap<String, String>();
		PROJECT_MAP.put(SettingsContent.Settings._ID, SettingsContent.Settings._ID);
		PROJECT_MAP.put(SettingsContent.Settings.SMOOTH_PRESET_DURATION, SettingsContent.Settings.SMOOTH_PRESET_DURATION);
		PROJECT_MAP.put(SettingsContent.Settings.PRESET_DURATION, SettingsContent.Settings.PRESET_DURATION);
		PROJECT_MAP.put(SettingsContent.Settings.DEFAULT_PLAYLIST, SettingsContent.Settings.DEFAULT_PLAYLIST);
		PROJECT_MAP.put(SettingsContent.Settings.FULLSCREEN, SettingsContent.Settings.FULLSCREEN);
		PROJECT_MAP.put(SettingsContent.Settings.MESHX, SettingsContent.Settings.MESHX);
		PROJECT_MAP.put(SettingsContent.Settings.MESHY, SettingsContent.Settings.MESHY);
		PROJECT_MAP.put(SettingsContent.Settings.SHUFFLE, SettingsContent.Settings.SHUFFLE);
		PROJECT_MAP.put(SettingsContent.Settings.BEAT_SENSIITIVITY, SettingsContent.Settings.BEAT_SENSIITIVITY);
		PROJECT_MAP.put(SettingsContent.Settings.MIC_ON, SettingsContent.Settings.MIC_ON);
		PROJECT_MAP.put(SettingsContent.Settings.TEXTURE_SIZE, SettingsContent.Settings.TEXTURE_SIZE);
		PROJECT_MAP.put(SettingsContent.Settings.ROLE, SettingsContent.Settings.ROLE);
		PROJECT_MAP.put(SettingsContent.Settings.LOCKED, SettingsContent.Settings.LOCKED);
		PROJECT_MAP.put(SettingsContent.Settings.PRESET_INDEX, SettingsContent.Settings.PRESET_INDEX);
	}

	
	private DatabaseHelper databaseHelper;
	
	public boolean onCreate() {
		// Only builds the helper; the database is opened on first use.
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
            case REFRESH_SHORTCUT:
            	// Returns refreshShortcut's result directly, without querying the table.
            	return refreshShortcut(uri);
            case ALL:
            	qb.setProjectionMap(PROJECT_MAP);
                break;
            default:
            	// Needs at least one selection arg; the first is wrapped as "%value%" for a LIKE
            	// match, and the rest are dropped.
            	if(match==SEARCH_SUGGEST) {
            		Log.e(getTag(), "search suggest");
            		qb.setProjectionMap(PROJECT_MAP);
            		selectionArgs = new String[]{"%"+selectionArgs[0]+"%"};
            	} else {
            		// Reached for ID; the escaped segment gives a clause such as _id='3' for
            		// .../settings/3.
            		qb.setProjectionMap(PROJECT_MAP);
            		qb.appendWhere(SettingsContent.Settings._ID + "=");
            		qb.appendWhereEscapeString(uri.getPathSegments().get(1));
            	}
            	break;
        }

        String orderBy;
        if(TextUtils.isEmpty(sortOrder)) {
        	orderBy = SettingsContent.Settings.DEFAULT_SORT_ORDER;
        } else {
        	orderBy = sortOrder;
        }

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Watches this URI and its descendants; unlike the presets provider, suggestion queries
        // return the raw rows.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        return c;
	}
	
	protected String getTag() {
		return this.getClass().getSimpleName(); 
	}

	@Override
	public String getType(Uri uri) {
		// Unmatched URIs throw instead of returning null.
		switch (URI_MATCHER.match(uri)){
			case ALL:
            	return SettingsContent.Settings.CONTENT_TYPE;
			case ID:
            	return SettingsContent.Settings.CONTENT_ITEM_TYPE;
			case SEARCH_SUGGEST:
            	return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
            	return  SearchManager.SUGGEST_MIME_TYPE_ITEM;
            default:
            	throw new IllegalArgumentException("Unknown URI "+uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		 ContentValues values;
	        // Copies the caller's values so the defaults don't change them; a null argument starts
	        // from empty values.
	        if (initialValues != null) {
	            values = new ContentValues(initialValues);
	        }
	        else {
	            values = new ContentValues();
	        }

	        // MIC_ON and DEFAULT_PLAYLIST get no default here, so a row inserted without them
	        // holds NULL in those columns.
	        if (!values.containsKey(SettingsContent.Settings.SHUFFLE)) {
	            values.put(SettingsContent.Settings.SHUFFLE, DEFAULT_SHUFFLE_ON_STARTUP);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.FULLSCREEN)) {
	            values.put(SettingsContent.Settings.FULLSCREEN, DEFAULT_FULL_SCREEN);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.TEXTURE_SIZE)) {
	            values.put(SettingsContent.Settings.TEXTURE_SIZE, DEFAULT_TEXTURE_SIZE);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.MESHX)) {
	            values.put(SettingsContent.Settings.MESHX, DEFAULT_MESHX);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.MESHY)) {
	            values.put(SettingsContent.Settings.MESHY, DEFAULT_MESHY);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.PRESET_DURATION)) {
	            values.put(SettingsContent.Settings.PRESET_DURATION, DEFAULT_PRESET_DURATION);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.SMOOTH_PRESET_DURATION)) {
	            values.put(SettingsContent.Settings.SMOOTH_PRESET_DURATION, DEFAULT_SMOOTH_PRESET_DURATION);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.BEAT_SENSIITIVITY)) {
	            values.put(SettingsContent.Settings.BEAT_SENSIITIVITY, DEFAULT_BEAT_SENSI1TIVITY);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.ROLE)) {
	            values.put(SettingsContent.Settings.ROLE, DEFAULT_ROLE);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.LOCKED)) {
	            values.put(SettingsContent.Settings.LOCKED, DEFAULT_LOCKED);
	        }
	        
	        if (!values.containsKey(SettingsContent.Settings.PRESET_INDEX)) {
	            values.put(SettingsContent.Settings.PRESET_INDEX, DEFAULT_PRESET_INDEX);
	        }
	        
	        SQLiteDatabase db = databaseHelper.getWritableDatabase();
	        // TEXTURE_SIZE is the null-column hack, though it always has a value after the
	        // defaults; a -1 result on failure reaches the SQLException.
	        long rowId = db.insert(TABLE_NAME, SettingsContent.Settings.TEXTURE_SIZE, values);
	        if (rowId > 0) {
	            // Notifies the new row's URI, which reaches cursors registered on CONTENT_URI.
	            Uri messageUri = ContentUris.withAppendedId(SettingsContent.Settings.CONTENT_URI, rowId);
	            getContext().getContentResolver().notifyChange(messageUri, null);
	            return messageUri;
	        }

	        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        
        switch (URI_MATCHER.match(uri)){
            case ALL:
                // A null where deletes every settings row.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case ID:
            	// The # match guarantees a numeric id. A caller clause is ANDed on, so
            	// .../settings/1 with locked=1 gives _id=1 AND (locked=1).
            	String id = uri.getPathSegments().get(1);
            	count = db.delete(TABLE_NAME, SettingsContent.Settings._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)){
            case ALL:
                // A null where updates every row.
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case ID:
            	// Keeps the id condition and adds any caller clause, as delete does.
            	String id = uri.getPathSegments().get(1);
				count = db.update(TABLE_NAME, values, SettingsContent.Settings._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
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
	 * Any raise of DATABASE_VERSION runs onUpgrade, which discards every stored setting.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{

		private static final int DATABASE_VERSION = 7;
		private static final String DATABASE_NAME = "settings.db";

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
		
		private void createSchema(SQLiteDatabase db){
			// SQLite gives the BOOL columns NUMERIC affinity, and Booleans put through
			// ContentValues are stored as 0 or 1.
			db.execSQL("CREATE TABLE " + TABLE_NAME +" ("
		            + SettingsContent.Settings._ID + " INTEGER PRIMARY KEY,"
		            + SettingsContent.Settings.MIC_ON + " BOOL,"
		            + SettingsContent.Settings.SMOOTH_PRESET_DURATION + " INTEGER,"
		            + SettingsContent.Settings.PRESET_DURATION + " INTEGER,"
		            + SettingsContent.Settings.FULLSCREEN + " BOOL,"
		            + SettingsContent.Settings.MESHX + " INTEGER,"
		            + SettingsContent.Settings.MESHY + " INTEGER,"
		            + SettingsContent.Settings.DEFAULT_PLAYLIST + " TEXT,"
		            + SettingsContent.Settings.BEAT_SENSIITIVITY + " INTEGER,"
					+ SettingsContent.Settings.TEXTURE_SIZE + " INTEGER,"
					+ SettingsContent.Settings.ROLE + " TEXT,"
					+ SettingsContent.Settings.LOCKED + " BOOL,"
					+ SettingsContent.Settings.PRESET_INDEX + " INTEGER,"
		            + SettingsContent.Settings.SHUFFLE + " BOOL"
		            + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// The table must be dropped first because createSchema has no IF NOT EXISTS and would
			// fail on an existing table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
	
}
