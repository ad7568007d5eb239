/*
 * Maps Preset objects to rows of the presets content provider and handles playlists on top of
 * that. A playlist is just the "playlist" column shared by its rows, and an empty playlist is kept
 * alive by a placeholder row created from an empty preset. Rows flagged "deleted" are
 * soft-deleted: some queries filter them out and others deliberately include them. Most reads and
 * writes go through the ContentResolver from the inherited Context. sort and removePresets instead
 * open the provider's database helper directly and batch their writes in one transaction,
 * reporting progress to a PresetFileWatcher.
 */
package com.mellator.prjM.contenthelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.providers.PresetsContent;
import com.mellator.prjM.providers.PresetsContentProvider;
import com.mellator.prjM.util.PresetFileWatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PresetsContentHelper extends AbstractContentHelper<Preset> {

	/**
	 * Matches every row of a playlist, soft-deleted ones included.
	 */
	private static final String WHERE_PLAYLIST_EQUALS = String.format("%s=?", "playlist");
	/**
	 * Matches only the playlist's live rows, where deleted is 0.
	 */
	private static final String WHERE_PLAYLIST_AND_DELETED_CLAUSE = String.format("%s=? and %s=0", "playlist", "deleted");

	public PresetsContentHelper(Context context) {
		super(context);
	}
	
	public ContentItem<Preset> getPreset(Uri uri) {
		Log.e(getTag(), "single preset query: " + uri);
		Iterator<ContentItem<Preset>> iterator = getItems(uri, null, null).iterator();
		if(iterator == null || !iterator.hasNext()) {
			Log.e(getTag(), "iterator null or empty for uri:" + uri);
			return null;
		}
		return iterator.next();
	}
	
	@Override
	public String[] getProjection() {
		// The columns requested are exactly the values of the provider's projection map.
		return PresetsContentProvider.PROJECT_MAP.values().toArray(new String[0]);
	}
	
	public void updatePresetRating(ContentResolver contentResolver, Uri uri, int rating) {
		ContentValues values = new ContentValues();
		values.put("rating", rating);
		int i = contentResolver.update(uri, values, null /* where clause */, null /* params */ );
		Log.d(getTag(), i + " entries updated.");
	}
	
	@Override
	public ContentValues buildContentValues(Preset preset) {
		// No "_id" is put, so the provider assigns it on insert. The order is stored under the
		// column "order0".
		ContentValues values =  new ContentValues();
		values.put("author", preset.getAuthor());
		values.put("url", preset.getUrl());
		values.put("description", preset.getDescription());
		values.put("rating", preset.getRating());
		values.put("playlist", preset.getPlaylist());
		values.put("order0", preset.getOrder());
		values.put("deleted", preset.isDeleted());
		return values;
	}
	
	@Override
	public ContentItem<Preset> deserialize(Cursor cursor) {
		int columnIndex = cursor.getColumnIndex("author");
		
		// Each column is optional. A missing column yields null for strings, 0 for rating and
		// order, and false for deleted.
		String author = columnIndex < 0 ? null :  cursor.getString(cursor.getColumnIndex("author"));
		String url = cursor.getColumnIndex("url") < 0 ? null : cursor.getString(cursor.getColumnIndex("url"));
		String description = cursor.getColumnIndex("description") < 0 ? null : cursor.getString(cursor.getColumnIndex("description"));
		int rating = cursor.getColumnIndex("rating") < 0 ? 0 :  cursor.getInt(cursor.getColumnIndex("rating"));
		Long id = cursor.getColumnIndex("_id") < 0 ? null : cursor.getLong(cursor.getColumnIndex("_id"));
		String playlist = cursor.getColumnIndex("playlist") < 0 ? null : cursor.getString(cursor.getColumnIndex("playlist"));
		// order0 is read as a double, so a fractional order stored by insertPresetAt comes back unchanged.
		double order = cursor.getColumnIndex("order0") < 0 ? 0 : cursor.getDouble(cursor.getColumnIndex("order0"));
		// Only a stored 1 counts as deleted; any other value reads as live.
		boolean deleted = cursor.getColumnIndex("deleted") >= 0 &&
						  cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
		
		Preset preset = new Preset();
		preset.setAuthor(author);
		preset.setUrl(url);
		preset.setDescription(description);
		preset.setRating(rating);
		preset.setPlaylist(playlist);
		preset.setOrder(order);
		preset.setDeleted(deleted);
		ContentItem<Preset> contentItem = new ContentItem<Preset>(id, preset);
		
		// The item's URI, which removeItem needs, is set only when the row carried an id.
		if(id != null) {
			Uri uri = Uri.withAppendedPath(PresetsContent.Presets.CONTENT_URI, id.toString());
			contentItem.setUri(uri);
		}
		
		return contentItem;
	}

	public Collection<ContentItem<Preset>> getPresets() {
		return getItems();
	}
	
	public void removePreset(ContentResolver contentResolver, ContentItem<Preset> oldItem) {
		removeItem(oldItem);
	}
	
	public void insertPresetAt(ContentResolver resolver, ContentItem<Preset> prev, ContentItem<Preset> next, Preset toCreate) {
		double newItemOrder;
		// Example: neighbours with orders 2.0 and 3.0 give 2.5. Only a next of 0.0 gives -1.0,
		// only a prev of 4.0 gives 5.0, and no neighbours gives 0.
		if(prev == null && next == null) {
			newItemOrder = 0;
		} else if(prev == null) {
			// newItem is attached to the larger item
			newItemOrder = next.getContent().getOrder() - getOffset();
		} else if(next == null) {
			// newItem attaches to smaller end
			newItemOrder = prev.getContent().getOrder() + getOffset();
		} else {
			// newItem goes halfway between its neighbours
			newItemOrder = (prev.getContent().getOrder() + next.getContent().getOrder()) / 2.0;
		}
		toCreate.setOrder(newItemOrder);
		addPreset(toCreate);
	}
	
	public Uri putIfAbsent(Preset object) {
		// A preset counts as present when some row has the same url and playlist. In that case
		// nothing is inserted and null is returned.
		if(hasPreset(object)) {
			return null;
		} else {
			return addPreset(object);
		}
	}
	
	public void updatePreset(ContentResolver resolver, Preset object) {
		ContentValues values = buildContentValues(object);
		Uri uri = PresetsContent.Presets.CONTENT_URI;
		// Every row matching the preset's url and playlist gets all of its built values, order and
		// deleted flag included.
		int i = resolver.update(uri, values, getUrlAndPlayListSelection(), getUrlAndPlaylistColumnValues(object) );
		Log.i(getTag(), "updated " + i + " presets");
	}
	
	protected boolean hasPreset(Preset object) {
		if(object == null)
			return false;

		final ContentResolver contentResolver = getContentResolver();
		
		Cursor cursor = contentResolver.query(PresetsContent.Presets.CONTENT_URI,
					getUrlAndPlaylistColumns(),
					getUrlAndPlayListSelection(), 
					getUrlAndPlaylistColumnValues(object), 
					null /* sort order */);

		try {
			// An empty cursor means no matching url and playlist row.
			if(!cursor.moveToFirst())
				return false;
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
	
	/** e.g. "url=? and playlist=?" */
	protected static String getUrlAndPlayListSelection() {
		// The two column names fill the two %s slots, so the selection args must come in the same
		// url, playlist order as getUrlAndPlaylistColumnValues.
		return String.format("%s=? and %s=?", (Object[])getUrlAndPlaylistColumns());
	}
	
	protected static String[] getUrlAndPlaylistColumns() {
		return new String[] {
					"url",
					"playlist"
				};
	}
	
	public ContentResolver getContentResolver() {
		Context c = getContext();
		// Returns null when no Context is set, and callers that chain a query on the result would
		// then throw.
		if(c == null)
			return null;
		return c.getContentResolver();
	}

	protected static String[] getUrlAndPlaylistColumnValues(Preset object) {
		return new String[]{ 
			object.getUrl(), 
			object.getPlaylist() };
	}

	/**
	 * Lists live playlist names in sorted order, always adding "All Presets" unless no rows exist
	 * at all, in which case the set is empty and immutable. An empty playlist lives in its deleted
	 * placeholder row, so deleted rows count.
	 */
	public final Set<String> getPlaylists() {
		Cursor cursor = getContentResolver().query(PresetsContent.Presets.CONTENT_URI, 
				new String[]{ "playlist" }, 
				null, null, 
				"playlist");
	
		Set<String> set = new TreeSet<String>();
		try {
			if(!cursor.moveToFirst())
				return Collections.emptySet();
			
			do {
				// Null playlist values are skipped, and the TreeSet drops duplicates and sorts the
				// names.
				String playlist = cursor.getString(cursor.getColumnIndex("playlist"));
				if(playlist != null) {
					set.add(playlist);
				}
			} while (cursor.moveToNext());
			set.add("All Presets");
		} finally {
			cursor.close();
		}
		
		return set;
	}

	@Override
	public Uri getContentURI() {
		return PresetsContent.Presets.CONTENT_URI;	
	}
	
	public Uri addPreset(Preset preset)
	{
		return addItem(preset);
	}
	
	public int addPresets(Collection<Preset> presets) {
		return addItems(presets);
	}
	
	public Collection<ContentItem<Preset>> sort(String playlist, PresetSortType ordering, boolean ascending, PresetFileWatcher watcher)
	{
		// Selects one row by id, used to rewrite each preset's order in place.
		final String WHERE_ID_CLAUSE = String.format("%s=?", "_id");
		final String PLAYLIST_WHERE_CLAUSE = WHERE_PLAYLIST_EQUALS;
		
		// Soft-deleted rows are loaded and renumbered too, so a playlist's placeholder row takes
		// part in the new order.
		Collection<ContentItem<Preset>> contentItems = getItems(getContentURI(), PLAYLIST_WHERE_CLAUSE, new String[]{ playlist });
		List<ContentItem<Preset>> sortedItems = new ArrayList<ContentItem<Preset>>(contentItems);
		Comparator<ContentItem<Preset>> comparator = ordering == null
				? PresetSortType.Order.getComparator(ascending)
				: ordering.getComparator(ascending);
		Collections.sort(sortedItems, comparator);
		
		
		/*
		 * Persist the new order directly in the database, in one transaction.
		 */
		SQLiteDatabase db = PresetsContentProvider.DatabaseHelper.forContext(getContext()).getWritableDatabase();
		// All order updates happen in one transaction. If anything throws before
		// setTransactionSuccessful, the finally block ends the transaction without committing, and
		// the stored orders stay as they were.
		try {
			db.beginTransaction();
			int size = sortedItems.size();
			ContentValues updatedValues = new ContentValues();
			for(int i = 0; i < size; ++i)
			{
				// Orders are rewritten as 0, 1, 2 … in sorted order, which clears any fractional
				// gaps left by insertPresetAt.
				updatedValues.put("order0", i);
				int rows = db.update("presets", updatedValues, 
						WHERE_ID_CLAUSE, new String[]{ sortedItems.get(i).getID().toString() });
				// Progress is reported with a zero-based index, unlike copy, which reports i + 1.
				watcher.onPresetFileIteration(i, size);
				if(Log.isLoggable(getTag(), Log.DEBUG)) {
					Log.d(getTag(), "updated " + rows + " entries.");
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			try {
				if(db.inTransaction()) {
					db.endTransaction();
				}
			} finally {
				db.close();
			}
		}
		// The watcher receives the sorted list only after the transaction has finished.
		watcher.onPresetsInitialized(sortedItems);
		
		return sortedItems;
	}
	
	public int renamePlaylist(String src, String dest)
	{
		if(src == null || dest == null)
			throw new NullPointerException("src||dest");
		// "All Presets" is added to getPlaylists by the code rather than stored as a playlist
		// value, so it is kept out of renames.
		if(src.equals("All Presets") || dest.equals("All Presets"))
			throw new IllegalArgumentException("can't rename to/from default playlist");
		
		ContentValues renamedValues = new ContentValues();
		
		renamedValues.put("playlist", dest); 
		// Moves every row of the playlist, soft-deleted placeholders included. The result is the
		// number of rows updated.
		return getContentResolver().update(getContentURI(), renamedValues, WHERE_PLAYLIST_EQUALS, new String[]{ src });
	}

	public int deletePlaylist(String playlist) {
		final String where = WHERE_PLAYLIST_EQUALS;
		final String[] _args = new String[] { playlist };
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("deleted", true);
		
		// Removes all of the playlist's rows, its placeholder included, so the playlist disappears
		// from getPlaylists.
		int deletedCount = getContentResolver().delete(getContentURI(), where, _args);
		return deletedCount;
	}

	public int softDeletePlaylist(String playlist) {
		final String where = WHERE_PLAYLIST_EQUALS;
		final String[] _args = new String[] { playlist };
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("deleted", true);
		
		// Flags every row of the playlist as deleted without removing it, so the name still
		// appears in getPlaylists while getPresets and countPresets no longer see its rows.
		int deletedCount = getContentResolver().update(getContentURI(), updateValues, where, _args);
		return deletedCount;
	}

	public Collection<ContentItem<Preset>> getPresetsIncludingDeleted(String playlist) {
		return getItems(getContentURI(), WHERE_PLAYLIST_EQUALS, new String[] { playlist });
	}
	
	public long countPresets(String playlist) {
		try {
			PresetsContentProvider.DatabaseHelper helper = PresetsContentProvider.DatabaseHelper.forContext(getContext());
			SQLiteDatabase db = helper.getReadableDatabase();
			if(db.isOpen()) {
				// Counts only live rows. Any error or a closed database gives 0 rather than an
				// exception.
				return DatabaseUtils.queryNumEntries(
						db, 
						"presets", 
						WHERE_PLAYLIST_AND_DELETED_CLAUSE,
						new String[]{ playlist });
			} else {
				Log.e(getTag(), "database was expected to be open but isn't, returning zero as a fallback");
				return 0;
			}
		} catch(Exception e){
			Log.d(getTag(), "database error, default to zero as fallback", e);
			return 0;
		}
	}

	public Collection<ContentItem<Preset>> getPresets(String playlist) {
		return getItems(getContentURI(), WHERE_PLAYLIST_AND_DELETED_CLAUSE, new String[] { playlist });
	}

	public int copy(String playlistSrc, String destination, PresetFileWatcher watcher) {
		Collection<ContentItem<Preset>> contentItems = getPresetsIncludingDeleted(playlistSrc);
		List<Preset> copies = new ArrayList<Preset>(contentItems.size());
		final int totalItems = contentItems.size();
		
		ArrayList<ContentItem<Preset>> presetList = new ArrayList<ContentItem<Preset>>(totalItems);
		
		int i = 0;
		// Each source row, placeholder included, is re-tagged with the destination playlist. All
		// of them are then inserted in one bulkInsert call.
		for (ContentItem<Preset> contentItem : contentItems)
		{
			Preset copy = contentItem.getContent();
			copy.setPlaylist(destination);
			copies.add(copy);
			presetList.add(contentItem);
			
			if(watcher != null)
				watcher.onPresetFileIteration(i + 1, totalItems);
			++i;
		}
		// Returns the provider's count of rows inserted for the destination.
		int insertedEntries = addPresets(copies);
		if(watcher != null) {
			watcher.onPresetsInitialized(presetList);
		}
		return insertedEntries;
	}
	
	public void removePresets(Collection<ContentItem<Preset>> contentItems) {
		removePresets(contentItems, null);
	}
	
	public void removePresets(Collection<ContentItem<Preset>> contentItems, PresetFileWatcher watcher)
	{
		SQLiteDatabase db = PresetsContentProvider.DatabaseHelper.forContext(getContext()).getWritableDatabase();
		try {
			int deletedEntries = 0;
			String whereClause = String.format("%s=?", "_id");
			// Deleting by id inside one transaction means that if one delete fails, none of the
			// earlier ones are kept.
			db.beginTransaction();
			final int totalItems = contentItems.size();
			
			int i = 0;
			for (ContentItem<Preset> contentItem : contentItems)
			{
				String[] idArgs = { contentItem.getID().toString() };
				deletedEntries += db.delete("presets", whereClause, idArgs);
				if(watcher != null)
					watcher.onPresetFileIteration(i, totalItems);
				++i;
			}
			final int expectedDeletions = contentItems.size();
			// The log compares rows actually deleted against the number of items passed in.
			Log.d(getTag(), String.format("deleted %d entries (expected %d)", deletedEntries, expectedDeletions));
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {
			try {
				if(db.inTransaction()) {
					db.endTransaction();
				}
			} finally {
				db.close();
			}
		}
	}
	
	public Collection<String> getPlaylistsIncludingDeleted() {
		Cursor cursor = getContentResolver().query(PresetsContent.Presets.CONTENT_URI, 
				new String[]{ "playlist" }, 
				null, null, 
				"playlist");
	
		// Same query as getPlaylists, but the HashSet does not keep the sort order of the query.
		Collection<String> set = new HashSet<String>();
		try {
			if(!cursor.moveToFirst())
				return Collections.emptySet();
			
			do {
				String playlist = cursor.getString(cursor.getColumnIndex("playlist"));
				if(playlist != null) {
					set.add(playlist);
				}
			} while (cursor.moveToNext());
			set.add("All Presets");
		} finally {
			cursor.close();
		}
		
		return set;
	}

	public boolean createPlaylist(String playlistName) {
		// The playlist exists from here on as a single placeholder row. The result is true when
		// the provider returned a URI for it.
		Uri uri = addPreset(Preset.emptyPreset(playlistName));
		return uri != null;
	}
	
	/**
	 * Spacing used by {@link #insertPresetAt} when placing a preset before the first or after the last one.
	 * @return the order offset
	 */
	public double getOffset() {
		// For example, a preset placed before one with order 0.0 gets order -1.0.
		return 1.0;
	}
}
