/*
 * Base for helpers backed by a content provider: subclasses supply the URI, column projection,
 * sort order, row-to-item conversion and item-to-ContentValues conversion. Queries go through a
 * ContentResolver and come back as a lazy iterator over the cursor. That iterator is drained into
 * ordered sets or used to rewrite a list adapter in place. Insert, delete-all and single-row
 * delete also go straight to the resolver.
 */
package com.mellator.projectM.contenthelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.widget.ContentViewArrayAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class AbstractContentHelper<T> implements ContentHelper<T> {

	/**
	 * Used by the short updateArrayAdapter overload to reach a ContentResolver, and replaceable
	 * through setContext.
	 */
	private Context context;

	public AbstractContentHelper(Context context) {
		this.context = context;
	}

	/**
	 * Assumes default sort order
	 */
	public void updateArrayAdapter(String selection, String[] selectionArgs,
			ContentViewArrayAdapter<T> items) {
		updateArrayAdapter(context.getContentResolver(), selection,
				selectionArgs, items);
	};

	/**
	 * Executes the selection and updates the adapter with any changes without
	 * deleting/replacing all elements. This way we don't invalidate the views
	 * unnecessarily.
	 */
	public void updateArrayAdapter(ContentResolver contentResolver,
			String selection,
			String[] selectionArgs, ContentViewArrayAdapter<T> items) {

		// Start time for the two latency lines logged below.
		long tic = System.currentTimeMillis();

		String playlist = null;

		String playlistPath = "";
		if (playlist != null) {
			playlistPath = "/" + playlist;
		}

		Uri allItems = Uri.parse(getContentURI() + playlistPath);

		Iterator<ContentItem<T>> iter = getIterator(contentResolver, allItems,
				selection, selectionArgs);

		long toc = System.currentTimeMillis() - tic;
		Log.d(getTag(), "sub latency: " + toc);
		int currentIdx = 0;
		// Rewrites the adapter in place by position: equal items are kept, differing ones
		// replaced, extra results appended. Adapter entries beyond the result count are removed.
		while (iter.hasNext()) {
			ContentItem<T> iterItem = iter.next();
			T content = iterItem.getContent();
			if (currentIdx < items.getCount()) {
				ContentItem<T> contentItem = items.getItem(currentIdx);

				T item = contentItem.getContent();
				// Compares only the wrapped contents, so an entry with equal content but a
				// different id or URI keeps its old wrapper.
				if (!item.equals(content)) {
					items.remove(contentItem);
					items.insert(iterItem, currentIdx);
				}
			} else {
				items.add(iterItem);
			}
			currentIdx++;
		}
		// Example: adapter A,B,C,D and results A,X,C. A and C stay, B is removed and X inserted at
		// index 1, and D is dropped here because currentIdx ends at 3.
		while (items.getCount() > currentIdx) {
			items.remove(items.getItem(currentIdx));
		}

		toc = System.currentTimeMillis() - tic;
		Log.d(getTag(), "query latency: " + toc + " ms");
	}

	/**
	 * Returns the first result for the URI, or null when there is none; a failed or null query
	 * also gives null, because getIterator returns an empty iterator then.
	 */
	public ContentItem<T> getItem(
			ContentResolver contentResolver, Uri presetURI) {
		Log.e(getTag(), "single query: " + presetURI);
		Collection<ContentItem<T>> items = getItems(
				contentResolver, presetURI, null, null);
		Iterator<ContentItem<T>> iterator = items.iterator();
		ContentItem<T> item = null;
		if (iterator != null && iterator.hasNext()) {
			item = iterator.next();
		} else {
			Log.e(getTag(), "iterator null or empty for uri:" + presetURI);
		}
		return item;
	}

	/**
	 * Drains the iterator into a LinkedHashSet, which keeps cursor order and drops items equal to
	 * one already added. Draining to the end also closes the cursor.
	 */
	public Collection<ContentItem<T>> getItems(
			ContentResolver contentResolver, Uri path, String selection,
			String[] selectionArgs) {

		Log.i(getTag(), "getItems() uri=" + path + ",selection="
				+ selection + ", selectionArgs= " + selectionArgs);

		Iterator<ContentItem<T>> iterator = getIterator(contentResolver,
				path,
				selection,
				selectionArgs);

		Collection<ContentItem<T>> items = new LinkedHashSet<ContentItem<T>>();
		while (iterator.hasNext()) {
			ContentItem<T> t = iterator.next();
			items.add(t);
		}
		return items;
	}

	/**
	 * The cursor is closed by hasNext once it moves past the last row, so callers drain the
	 * iterator fully, as every caller here does. A thrown query or a null cursor is logged and
	 * yields an empty iterator instead of an error.
	 */
	public Iterator<ContentItem<T>> getIterator(ContentResolver contentResolver,
			Uri path, String selection, String[] selectionArgs) {
		Log.i(getTag(), "getIterator() uri=" + path + ",selection="
				+ selection + ", selectionArgs= " + selectionArgs);

		final String[] projection = getProjection();

		Cursor query = null;
		try {
			query = contentResolver.query(path, projection, selection,
					selectionArgs,
					getDefaultSortOrder());
		} catch (Exception e) {
			Log.e(getTag(), "problem with query: " + path, e);
			return Collections.<ContentItem<T>>emptyList().iterator();
		}

		final Cursor finalQuery = query;

		Iterator<ContentItem<T>> iterator = null;
		if (finalQuery == null) {
			// The fresh Exception only puts the caller's stack trace into the log.
			Log.e(getTag(), "query is null for uri: " + path, new Exception());
			iterator = Collections.<ContentItem<T>>emptyList().iterator();
		} else {
			iterator = new Iterator<ContentItem<T>>() {

				// Reads the row the cursor is on without moving it. Each next must follow one
				// hasNext, since every hasNext advances a row.
				public ContentItem<T> next() {
					return deserialize(finalQuery);
				}

				public boolean hasNext() {
					boolean next = finalQuery.moveToNext();
					if (!next && !finalQuery.isClosed()) {
						finalQuery.close();
					}
					return next;
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
		return iterator;
	}

	/**
	 * Rows come back in _ID order unless a subclass overrides this.
	 */
	protected String getDefaultSortOrder() {
		return BaseColumns._ID;
	}

	/**
	 * Inserts one row under getContentURI and returns the URI the provider gives for it.
	 */
	public Uri addItem(ContentResolver contentResolver, T item) {
		Log.d(getTag(), "add content request: "
				+ item);
		ContentValues cv = buildContentValues(item);
		Log.d(getTag(), "content values: " + cv);

		Uri insertee = contentResolver.insert(getContentURI(), cv);

		Log.d(getTag(), insertee.toString());
		return insertee;
	}

	/**
	 * Runtime subclass name, e.g. "PresetsContentHelper", so logs show which helper ran.
	 */
	protected String getTag() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Deletes every row under the content URI with no selection and returns the provider's count.
	 */
	public int clear(ContentResolver contentResolver) {
		int deleted = contentResolver.delete(getContentURI(), null,
				null);

		Log.d(getTag(), "deleted " + deleted + " items");
		return deleted;
	}

	/**
	 * Never returns null; the empty-list fallback is immutable.
	 */
	public Collection<ContentItem<T>> getItems(
			ContentResolver contentResolver) {
		Collection<ContentItem<T>> items = getItems(contentResolver,
				getContentURI(), null, null);
		if (items == null) {
			items = Collections.emptyList();
		}
		return items;
	}

	/**
	 * Deletes only the row at the item's own URI; the logged count is the number of rows deleted.
	 */
	public void removeItem(ContentResolver contentResolver, ContentItem<T> item) {
		Log.d(getTag(), "update content request: "
				+ item.getUri());

		int totalUpdated = contentResolver.delete(item.getUri(), null, null);

		Log.d(getTag(), totalUpdated + " entries updated.");
	}

	public final Context getContext() {
		return context;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

}
