/*
 * Reads and writes typed items through an Android content provider. Queries go through
 * getIterator, which wraps the resolver's cursor and turns each row into a ContentItem with the
 * subclass's deserialize. getItems and updateArrayAdapter both consume that iterator. Inserts turn
 * objects into ContentValues with buildContentValues. Subclasses supply the content URI, the
 * projection and both conversions, and the held Context is the one piece of shared state every
 * resolver call goes through.
 */
package com.mellator.prjM.contenthelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.mellator.prjM.adapters.ContentViewArrayAdapter;
import com.mellator.prjM.model.ContentItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class AbstractContentHelper<T> implements ContentHelper<T> {

	/**
	 * Source of the ContentResolver for every query, insert and delete; it can be replaced later
	 * through setContext.
	 */
	private Context context;
	
	public AbstractContentHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Syncs the adapter with the query result by position: a differing row is swapped in at the
	 * same index, extra rows are appended, and rows beyond the result's length are removed.
	 */
	public void updateArrayAdapter(String whereClause, String[] args, ContentViewArrayAdapter<T> arrayAdapter) {
		long start = System.currentTimeMillis();
		// The adapter is fed straight from the lazy cursor iterator, so rows are read one at a
		// time while the adapter is updated.
		Iterator<ContentItem<T>> iterator = getIterator(getContentURI(), whereClause, args);
		int i = 0;
		while(iterator.hasNext()) {
			ContentItem<T> newContentItem = iterator.next();
			T newContent = newContentItem.getContent();
			// Example: adapter [A,B,C,D] and query [A,X,C] keep A, swap B for X at index 1, keep
			// C, and then the trailing loop removes D.
			if(i < arrayAdapter.getCount()) {
				ContentItem<T> cursorContentItem = arrayAdapter.getItem(i);
				T cursorContent = cursorContentItem.getContent();
				
				// only refresh the item in the list view if it's changed or there aren't enough rows yet
				boolean dirty = !cursorContent.equals(newContent);
				if(dirty) {
					arrayAdapter.remove(cursorContentItem);
					arrayAdapter.insert(newContentItem, i);
				}
			} else {
				arrayAdapter.add(newContentItem);
			}
			++i;
		}
		// Any row left past the last index the query filled is stale and is dropped from the end.
		while(arrayAdapter.getCount() > i) {
			arrayAdapter.remove(arrayAdapter.getItem(i));
		}
		Log.d(getTag(), "query latency: " + (System.currentTimeMillis() - start) + " ms");
	}
	
	public ContentItem<T> getItem(Uri uri) {
		Log.e(getTag(), "single query: " + uri);
		Iterator<ContentItem<T>> iterator = getItems(uri, null /* selection */, null /*selectionArgs*/).iterator();
		if(iterator == null || !iterator.hasNext()) {
			Log.e(getTag(), "iterator null or empty for uri:" + uri);
			return null;
		}
		return iterator.next();
	}
	
	public Collection<ContentItem<T>> getItems(Uri uri, String where, String[] selectionArgs) {
		Log.i(getTag(), "getItems() uri=" + uri + ",selection=" + where + ", selectionArgs= " + selectionArgs);
		Iterator<ContentItem<T>> it = getIterator(uri, where, selectionArgs);
		if(it == null)
			it = Collections.<ContentItem<T>>emptyList().iterator();
		
		// keeps the query's iteration order
		LinkedHashSet<ContentItem<T>> retval = new LinkedHashSet<ContentItem<T>>();
		// A LinkedHashSet collapses rows whose ContentItems are equal, so the count can be lower
		// than the cursor's row count.
		for(;it.hasNext();) {
			ContentItem<T> contentItem = it.next();
			retval.add(contentItem);
		}
		return retval;
	}
	
	public Iterator<ContentItem<T>> getIterator(Uri uri, String where, String[] selectionArgs) {
		Log.i(getTag(), "getIterator() uri=" + uri + ",selection=" + where + ", selectionArgs= " + selectionArgs);
		String[] projection = getProjection();
		Cursor cursor = null;
		try {
			// Rows come back ordered by getDefaultSortOrder, which is "_id" unless a subclass
			// overrides it.
			cursor = getContext().getContentResolver().query(uri, projection, where, selectionArgs, getDefaultSortOrder());
		} catch(Exception e) {
			Log.e(getTag(), "problem with query: " + uri, e );
			// A failing query is logged and seen as an empty result, so callers never get the
			// exception.
			return Collections.<ContentItem<T>>emptyList().iterator();
		}
		if(cursor == null) {
			Log.e(getTag(), "query is null for uri: " + uri,  new Exception() );
			return Collections.<ContentItem<T>>emptyList().iterator();
		}
		final Cursor c = cursor;
		Iterator<ContentItem<T>> it = new Iterator<ContentItem<T>>() {
			
			@Override
			public ContentItem<T> next() {
				// Reads the row the cursor is already on and does not move it, so hasNext must be
				// called exactly once before each next.
				return deserialize(c);
			}
			
			@Override
			public boolean hasNext() {
				// Moving forward happens here. The cursor is closed only when it runs out, which
				// means the caller has to iterate to the end for it to close.
				boolean value = c.moveToNext();
				if(!value && !c.isClosed())
					c.close();
				return value;
			}
			
			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
			
		};
		return it;
	}

	public int addItems(Collection<T> objects) {
		// The array is sized to the collection, and each object fills one slot in iteration order
		// before a single bulkInsert call.
		ContentValues[] values = new ContentValues[objects.size()];
		
		int i = 0;
		Iterator<T> iterator = objects.iterator();
		while(iterator.hasNext()) {
			ContentValues val = buildContentValues(iterator.next());
			values[i] = val;
			++i;
		}
		
		// Returns the row count reported by the provider for the bulk insert.
		int entriesUpdated = getContext().getContentResolver().bulkInsert(getContentURI(), values);
		return entriesUpdated;
	}
	
	public Uri addItem(T content) {
		if(Log.isLoggable(getTag(), Log.DEBUG)) {
			Log.d(getTag(), "add content request: " + content);
		}
		
		ContentValues values = buildContentValues(content);
		
		if(Log.isLoggable(getTag(), Log.DEBUG)) {
			Log.d(getTag(), "content values: " + values);
		}
		
		Uri insertee = null;
		ContentResolver contentResolver = getContext().getContentResolver();
		long millis = System.currentTimeMillis();
		try {
			// The provider returns the new row's URI, or null if it inserted nothing. The finally
			// block records the elapsed time even when insert throws.
			insertee = contentResolver.insert(getContentURI(), values);
		} finally {
			millis = System.currentTimeMillis() - millis;
		}
		
		Log.e(getTag(), "     time " + millis);
		if(Log.isLoggable(getTag(), Log.WARN)) {
			String msg = insertee == null ? "insertee is null" : insertee.toString();
			Log.w(getTag(), msg );
		}
		
		return insertee;
	}

	protected String getTag() {
		return getClass().getSimpleName();
	}
	
	public int clear(ContentResolver resolver) {
		// A null selection matches every row under the content URI, so this empties the table
		// behind it.
		int entriesDeleted = resolver.delete(getContentURI(), null /* selection */, null /* selection args */);
		Log.d(getTag(), "deleted " + entriesDeleted + " items");
		return entriesDeleted;
	}
	
	public Collection<ContentItem<T>> getItems() {
		Collection<ContentItem<T>> items = getItems(getContentURI(), null /* selection */, null /* selection args */);
		if(items == null) {
			items = Collections.emptyList();
		}
		return items;
	}
	
	public void removeItem(ContentItem<T> content) {
		if(Log.isLoggable(getTag(), Log.DEBUG)) {
			Log.d(getTag(), "remove item request: " + content.getUri());
		}
		
		// Deletes by the item's own URI, so the item must have one. Items from deserialize get one
		// only when their row has an id.
		int updatedEntries = getContext().getContentResolver().delete(content.getUri(), null, null);
		if(Log.isLoggable(getTag(), Log.DEBUG)) {
			Log.d(getTag(), updatedEntries + " entries updated.");
		}
	}

	public final Context getContext() {
		return context;
	}
	
	public final void setContext(Context context) {
		this.context = context;
	}
	
	protected String getDefaultSortOrder() {
		// Iteration follows the row id unless a subclass overrides this.
		return "_id";
	}
	
	public abstract Uri getContentURI();
	
	public abstract ContentItem<T> deserialize(Cursor cursor);
	public abstract ContentValues buildContentValues(T content);
	public abstract String[] getProjection();

	
}
