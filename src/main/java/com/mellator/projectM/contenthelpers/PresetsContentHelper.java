/*
 * Handles presets stored under Presets.CONTENT_URI, mapping Preset fields to and from the author,
 * url, description, rating, playlist, order0 and deleted columns. A preset is matched by its url
 * and playlist pair when checking existence or updating. Position within a list is a double order0
 * value, and insertPresetAt picks a value next to or between neighbours so no other rows need
 * renumbering. Adding also lists distinct playlist names and updates ratings.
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
import com.mellator.projectM.model.Preset;
import com.mellator.projectM.providers.PresetsContent.Presets;
import com.mellator.projectM.providers.PresetsContentProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class PresetsContentHelper extends AbstractContentHelper<Preset> {

    /**
     * The two placeholders take url then playlist, in the order getUrlAndPlaylistColumns builds
     * them.
     */
    private static final String URL_AND_PLAYLIST_SELECTION = "url=? and playlist=?";

    public PresetsContentHelper(Context context) {
        super(context);
    }

    /**
     * Returns the first preset at the URI, or null when nothing matches.
     */
    public ContentItem<Preset> getPreset(ContentResolver contentResolver,
                                         Uri presetURI) {

        Log.e(getTag(), "single preset query: " + presetURI);
        Collection<ContentItem<Preset>> presets = getItems(
                contentResolver, presetURI, null, null);
        Iterator<ContentItem<Preset>> iterator = presets.iterator();
        ContentItem<Preset> t = null;
        if (iterator != null && iterator.hasNext()) {
            t = iterator.next();
        } else {
            Log.e(getTag(), "iterator null or empty for uri:" + presetURI);
        }
        return t;

    }


    /**
     * Requests every column listed in the provider's PROJECT_MAP values; the empty array only
     * fixes the element type for toArray.
     */
    public String[] getProjection() {
        String[] projection = {};
        Collection<String> values = PresetsContentProvider.PROJECT_MAP.values();
        return values.toArray(projection);
    }

    /**
     * Writes only the rating column of the row or rows at uri.
     */
    public void updatePresetRating(ContentResolver contentResolver, Uri uri,
                                   int newRating) {
        Log.d(getTag(), "update content request: " + uri);

        ContentValues cv = new ContentValues();
        cv.put("rating", newRating);
        int totalUpdated = contentResolver.update(uri, cv, null, null);

        Log.d(getTag(), totalUpdated + " entries updated.");
    }

    public Uri addPreset(ContentResolver contentResolver, Preset t) {
        return addItem(contentResolver, t);
    }

    /**
     * Keys must match the provider's column names; the order goes in "order0". The deleted flag is
     * put as a boolean, and deserialize counts it as set only when it reads back as 1.
     */
    public ContentValues buildContentValues(Preset t) {
        ContentValues cv = new ContentValues();
        cv.put("author", t.getAuthor());
        cv.put("url", t.getUrl());
        cv.put("description", t.getDescription());
        cv.put("rating", t.getRating());
        cv.put("playlist", t.getPlaylist());
        cv.put("order0", t.getOrder());
        cv.put("deleted", t.isDeleted());

        return cv;
    }

    /**
     * Reads the cursor's current row without moving it. Absent columns fall back to null, 0 or
     * false, except order0 as noted below.
     */
    public ContentItem<Preset> deserialize(Cursor query) {
        String author = query.getColumnIndex("author") < 0 ? null
                : query.getString(query
                .getColumnIndex("author"));

        String url = query.getColumnIndex("url") < 0 ? null : query
                .getString(query.getColumnIndex("url"));

        String desc = query.getColumnIndex("description") < 0 ? null
                : query.getString(query.getColumnIndex("description"));

        int rating = query.getColumnIndex("rating") < 0 ? 0 : query
                .getInt(query.getColumnIndex("rating"));

        // Null when the projection lacks _ID, and then the URI built below ends in "/null".
        Long localID = query.getColumnIndex(BaseColumns._ID) < 0 ? null : query
                .getLong(query.getColumnIndex(BaseColumns._ID));

        String playlist = query.getColumnIndex("playlist") < 0 ? null : query
                .getString(query.getColumnIndex("playlist"));

        // A missing order0 column unboxes null and throws, so it is in effect required. Read as a
        // double, so fractional orders come back whole.
        double order = (query.getColumnIndex("order0") < 0 ? null
                : query.getDouble(query.getColumnIndex("order0"))).doubleValue();

        boolean deleted = query.getColumnIndex("deleted") < 0 ? false
                : (query.getInt(query.getColumnIndex("deleted")) == 1);

        Preset preset = new Preset();
        preset.setAuthor(author);
        preset.setUrl(url);
        preset.setDescription(desc);
        preset.setRating(rating);
        preset.setPlaylist(playlist);
        preset.setOrder(order);
        preset.setDeleted(deleted);

        ContentItem<Preset> contentItem = new ContentItem<Preset>(localID, preset);

        // Example: _ID 42 gives Presets.CONTENT_URI followed by "/42", the same URI removeItem
        // later deletes.
        String string = Presets.CONTENT_URI + "/" + localID;
        Uri parse = Uri.parse(string);

        contentItem.setUri(parse);
        return contentItem;
    }

    public Collection<ContentItem<Preset>> getPresets(
            ContentResolver contentResolver) {
        return getItems(contentResolver);
    }

    public void removePreset(ContentResolver contentResolver,
                             ContentItem<Preset> preset) {
        removeItem(contentResolver, preset);
    }

    public void insertPresetAt(ContentResolver contentResolver, ContentItem<Preset> prevPreset, ContentItem<Preset> nextPreset,
                               Preset newPreset) {

        // Example: prev at 2 and next at 3 give 2.5. With only next at 5 the new order is 4, and
        // with only prev at 5 it is 6, using an offset of 1. With neither neighbour it is 0.
        double newOrder;
        if (null == prevPreset && null == nextPreset) {
            newOrder = 0;
        } else if (null == prevPreset) {
            //inserting before next preset
            newOrder = nextPreset.getContent().getOrder() - getOffset();
        } else if (null == nextPreset) {
            //inserting after prev
            newOrder = prevPreset.getContent().getOrder() + getOffset();
        } else {
            //inserting between next and prev, average
            newOrder = (prevPreset.getContent().getOrder() + nextPreset.getContent().getOrder()) / 2;
        }

        newPreset.setOrder(newOrder);

        addPreset(contentResolver, newPreset);
    }

    /**
     * Step used when inserting before the first or after the last preset; subclasses may override
     * it.
     */
    public double getOffset() {
        return 1;
    }

    /**
     * Sends an update with an empty ContentValues to uri, so any effect comes from the provider's
     * update for that URI.
     */
    public void updateCurrentPreset(
            ContentResolver contentResolver, Uri uri) {
        Log.d(getTag(), "update current preset request: "
                + uri);

        ContentValues cv = new ContentValues();

        int totalUpdated = contentResolver
                .update(uri, cv, null, null);

        Log.d(getTag(), totalUpdated + " entries updated.");
    }

    /**
     * Returns null when a row with the same url and playlist exists; otherwise it returns the URI
     * of the inserted row.
     */
    public Uri putIfAbsent(ContentResolver contentResolver, Preset presetInstance) {
        if (hasPreset(contentResolver, presetInstance)) {
            return null;
        } else {
            return addPreset(contentResolver, presetInstance);
        }
    }

    /**
     * Overwrites every column, including order0 and deleted, on all rows matching the preset's url
     * and playlist. With no match nothing is inserted.
     */
    public void updatePreset(ContentResolver contentResolver, Preset preset) {
        ContentValues presetValues = buildContentValues(preset);

        String[] urlAndPlaylist = getUrlAndPlaylistColumns(preset);
        int updated = contentResolver.update(
                Presets.CONTENT_URI,
                presetValues, URL_AND_PLAYLIST_SELECTION,
                urlAndPlaylist);


        Log.i(getTag(), "updated " + updated + " presets");
    }

    /**
     * Check existence by url and playlist
     */
    protected boolean hasPreset(
            ContentResolver contentResolver,
            Preset preset) {
        boolean ret = false;

        // A null preset counts as absent.
        if (null == preset) {
            return ret;
        }

        // Queries through getContext's resolver, not the contentResolver argument.
        Cursor query = getContext().getContentResolver()
                .query(Presets.CONTENT_URI,
                        new String[]{"url", "playlist"},
                        URL_AND_PLAYLIST_SELECTION,
                        getUrlAndPlaylistColumns(preset), null);

        try {
            // A successful moveToFirst means at least one row matches, which makes the result
            // true.
            if (query.moveToFirst()) {
                ret = query.getCount() > 0;
            }
        } finally {
            query.close();
        }
        return ret;
    }

    /**
     * Element order must match the url then playlist placeholders of the selection.
     */
    protected static String[] getUrlAndPlaylistColumns(Preset preset) {
        return new String[]{preset.getUrl(), preset.getPlaylist()};
    }


    /**
     * @return all available playlist names - doesn't return null
     */
    public final Collection<String> getPlaylists() {
        // Reads only the playlist column of every row. The HashSet collapses duplicate names, and
        // null names are skipped.
        Cursor query = getContext().getContentResolver()
                .query(Presets.CONTENT_URI,
                        new String[]{"playlist"}, null,
                        null, null);
        Collection<String> playlists = new HashSet<String>();
        try {
            if (query.moveToFirst()) {
                // Reads the current row, then advances until moveToNext fails.
                while (true) {
                    String s = query.getString(query
                            .getColumnIndex("playlist"));
                    if (s != null) {
                        playlists.add(s);
                    }
                    if (query.moveToNext())
                        continue;
                    break;
                }
            } else {
                // With no rows the result is an immutable empty set; otherwise it is a modifiable
                // HashSet.
                playlists = Collections.emptySet();
            }
        } finally {
            query.close();
        }
        return playlists;
    }

    /**
     * Also the target of the base class's insert, delete-all and getItems queries.
     */
    @Override
    public Uri getContentURI() {
        return Presets.CONTENT_URI;
    }
}
