/*
 * Exercises the presets provider end to end through the application's ContentResolver under
 * Robolectric: rows are inserted, then read back by querying either the collection URI or an item
 * URI built from a row id. The two helpers build a row from a url and an order value, and collect
 * the url column of a query in cursor order, so each list assertion also checks the sort order.
 * The tests assume each one starts from an empty table, because row ids and default values are
 * asserted directly.
 */
package com.mellator.prjM.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.mellator.prjM.providers.PresetsContent.Presets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The presets content provider, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class PresetsContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only url and order are set, so every other column takes whatever default the provider fills
     * in.
     */
    private static ContentValues preset(String url, double order) {
        ContentValues values = new ContentValues();
        values.put(Presets.URL, url);
        values.put(Presets.ORDER, order);
        return values;
    }

    private List<String> urls(Uri uri, String selection, String... args) {
        List<String> urls = new ArrayList<String>();
        // An empty args array is passed as null selection arguments, so a selection with no
        // placeholders, such as "rating=6", is not handed a zero-length array.
        try (Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(cursor.getColumnIndex(Presets.URL)));
            }
        }
        return urls;
    }

    @Test
    public void insertFillsTheDefaults() {
        // Inserting empty values still yields a row, and the returned item URI is then queried on
        // its own.
        Uri uri = resolver.insert(Presets.CONTENT_URI, new ContentValues());

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("", cursor.getString(cursor.getColumnIndex(Presets.AUTHOR)));
            assertEquals("", cursor.getString(cursor.getColumnIndex(Presets.URL)));
            assertEquals("", cursor.getString(cursor.getColumnIndex(Presets.DESCRIPTION)));
            // Apart from the empty strings above, the defaults are a rating of 3, the "All
            // Presets" playlist, order 0 and a deleted flag of 0.
            assertEquals(3, cursor.getInt(cursor.getColumnIndex(Presets.RATING)));
            assertEquals("All Presets", cursor.getString(cursor.getColumnIndex(Presets.PLAYLIST)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(Presets.ORDER)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex(Presets.DELETED)));
        }
        // An item URI reports the single-item type, while the collection URI reports the directory
        // type.
        assertEquals(Presets.CONTENT_ITEM_TYPE, resolver.getType(uri));
        assertEquals(Presets.CONTENT_TYPE, resolver.getType(Presets.CONTENT_URI));
    }

    @Test
    public void bulkInsertQueryUpdateAndDelete() {
        // The rows go in as c, a and b with orders 2, 0 and 1.5, so ids 1, 2 and 3 belong to c, a
        // and b, while sorting by order gives a, b, c.
        int inserted = resolver.bulkInsert(Presets.CONTENT_URI,
                new ContentValues[] { preset("c", 2), preset("a", 0), preset("b", 1.5) });
        assertEquals(3, inserted);

        // in order0 order by default, by id, and with a selection
        assertEquals(List.of("a", "b", "c"), urls(Presets.CONTENT_URI, null));
        // Id 1 is the first element of the array, "c", not the first by order.
        Uri first = Uri.withAppendedPath(Presets.CONTENT_URI, "1");
        assertEquals(List.of("c"), urls(first, null));
        assertEquals(List.of("b"), urls(Presets.CONTENT_URI, "url=?", "b"));

        ContentValues rating = new ContentValues();
        rating.put(Presets.RATING, 6);
        assertEquals(1, resolver.update(first, rating, null, null));
        assertEquals(List.of("c"), urls(Presets.CONTENT_URI, "rating=6"));
        // "url<>?" with "c" matches a and b, so two rows change, and c keeps the rating of 6 it
        // was given through its item URI.
        assertEquals(2, resolver.update(Presets.CONTENT_URI, rating, "url<>?", new String[] { "c" }));

        // c is removed by its id and a by a selection, which leaves only b.
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, resolver.delete(Presets.CONTENT_URI, "url=?", new String[] { "a" }));
        assertEquals(List.of("b"), urls(Presets.CONTENT_URI, null));

        // a row that fails takes its whole bulk insert back
        ContentValues bad = preset("e", 4);
        // The provider rejects a column the table does not have, which makes the second row of the
        // next bulk insert fail after "d" has already been added.
        bad.put("no_such_column", 1);
        assertThrows(SQLException.class, () -> resolver.bulkInsert(Presets.CONTENT_URI, new ContentValues[] { preset("d", 3), bad }));
        assertEquals(List.of("b"), urls(Presets.CONTENT_URI, null));
    }

    @Test
    public void anUnknownUriIsRefused() {
        // The path "other" under the provider's authority matches neither the collection pattern
        // nor the item pattern.
        Uri unknown = Uri.parse("content://" + PresetsContent.AUTHORITY + "/other");

        // getType, delete and update each throw IllegalArgumentException for such a URI, rather
        // than returning null or 0.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
    }
}
