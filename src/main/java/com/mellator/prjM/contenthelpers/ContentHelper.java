/*
 * Declares what a content helper must provide: the target URI and projection, a mapping of objects
 * to ContentValues and of cursor rows back to ContentItems, single and bulk inserts, querying, and
 * the Context these run through.
 */
package com.mellator.prjM.contenthelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mellator.prjM.model.ContentItem;

import java.util.Collection;
import java.util.Iterator;

public interface ContentHelper<T> {

	String[] getProjection();

	ContentValues buildContentValues(T content);

	Uri getContentURI();

	Uri addItem(T content);

	int addItems(Collection<T> collection);

	Iterator<ContentItem<T>> getIterator(Uri contentUri, String where, String[] selectionArgs);

	ContentItem<T> deserialize(Cursor cursor);

	Context getContext();

}
