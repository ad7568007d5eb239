/*
 * Checks search suggestions by querying the provider the way the search box does, then sends the
 * intent data of a picked suggestion back to MainActivity as an ACTION_VIEW intent. suggest builds
 * its query from the searchable resource, and the test reads the suggestion text and intent data
 * columns from the returned cursor.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.background;
import static com.mellator.prjM.MainActivityTest.prefs;
import static com.mellator.prjM.MainActivityTest.rowView;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.providers.PresetsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Searching presets, and picking a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Queries the suggestions as the search box does, with the selection of res/xml/searchable. */
    static Cursor suggest(MainActivity activity, String text) throws Exception {
        // Advances the parser until the searchable element, so the resource must contain one; its
        // android-namespaced searchSuggestSelection attribute gives the same where clause the
        // platform would use.
        XmlResourceParser xml = activity.getResources().getXml(R.xml.searchable);
        while (!"searchable".equals(xml.getName())) {
            xml.next();
        }
        String selection = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestSelection");
        // Suggestions are served at the presets content URI plus the standard suggest-query path,
        // with the typed text as the only selection argument.
        Uri uri = Uri.withAppendedPath(PresetsContent.Presets.CONTENT_URI, SearchManager.SUGGEST_URI_PATH_QUERY);
        return activity.getContentResolver().query(uri, null, selection, new String[] { text }, null);
    }

    @Test
    public void suggestionsComeFromTheCurrentPlaylistAndPickingOneSelectsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Gl.start(activity.getPrjmRenderer());
        PresetsContentHelper helper = new PresetsContentHelper(activity);
        // A second Fire preset, placed only in the Other playlist, must not show up, since
        // suggestions come from the current playlist.
        helper.addPreset(new Preset("", "/elsewhere/Eve-Fire_Dance.milk", "", 3, "Other"));

        Cursor cursor = suggest(activity, "Fire");
        List<String> texts = new ArrayList<String>();
        List<String> data = new ArrayList<String>();
        while (cursor.moveToNext()) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            data.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        }
        assertEquals(List.of("Bob-Fire-Storm"), texts);

        // Starting from index 0 makes the later switch to 1 observable.
        activity.getPrjmRenderer().selectPreset(0);
        Gl.settle(activity.getPrjmRenderer());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(data.get(0))));
        Gl.settle(activity.getPrjmRenderer());
        assertEquals(Integer.valueOf(1), activity.getPrjmRenderer().getSelectedPresetIndex());
        // Row 1 in the browser carries the asserted background after the pick.
        assertEquals(0xFF0000DD, background(rowView(activity, 1)));

        // a preset that is not in the browser changes nothing
        Uri other = helper.getItems(PresetsContent.Presets.CONTENT_URI, "playlist=?", new String[] { "Other" })
                .iterator().next().getUri();
        // A preset outside the shown playlist leaves both the selection and the saved preset_index
        // at 1.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, other));
        Gl.settle(activity.getPrjmRenderer());
        assertEquals(Integer.valueOf(1), activity.getPrjmRenderer().getSelectedPresetIndex());
        assertEquals(1, prefs().getInt("preset_index", -1));
    }
}
