/*
 * Contract each content helper fills in: the provider URI and column projection to query, a row
 * iterator, and conversion of cursor rows into ContentItem objects and of items into ContentValues
 * for inserts.
 */
package com.mellator.projectM.contenthelpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mellator.projectM.model.ContentItem;

import java.util.Iterator;

public interface ContentHelper<T> {


    public abstract String[] getProjection();

    public abstract Iterator<ContentItem<T>> getIterator(ContentResolver contentResolver,
                                                         Uri path, String selection, String[] selectionArgs);

    public abstract Uri getContentURI();

    public abstract ContentItem<T> deserialize(Cursor query);

    public abstract ContentValues buildContentValues(T t);
}
