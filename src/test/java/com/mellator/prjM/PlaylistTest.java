/*
 * Tests the playlist side of MainActivity: the drawer's playlist rows, switching playlists, and
 * the create, rename, copy, delete and sort actions. These actions are reached through the dialogs
 * and the context menu on the browser title. Playlists are often set up directly through
 * PresetsContentHelper, and then a new activity is started so its drawer is built from the stored
 * data. Answering a dialog idles the main looper, and work that background threads post is waited
 * for with Gl.waitFor.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.assertBrowserMatchesRenderer;
import static com.mellator.prjM.MainActivityTest.drawerClick;
import static com.mellator.prjM.MainActivityTest.prefs;
import static com.mellator.prjM.MainActivityTest.start;
import static com.mellator.prjM.PresetMenuTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mellator.prjM.adapters.DrawerAdapter;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.DrawerModel;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.views.AddNewPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Playlists in the drawer, and the playlist context menu. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /** The drawer's playlist rows: title to count, with the selected one marked by a star. */
    static Map<String, String> drawer(MainActivity activity) {
        // A LinkedHashMap keeps the drawer order, though the Map.of comparisons below ignore
        // order.
        Map<String, String> rows = new LinkedHashMap<String, String>();
        DrawerAdapter drawer = (DrawerAdapter) activity.getDrawerList().getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            DrawerModel m = drawer.getDrawerModel(i);
            if (m.getItemType() == DrawerModel.ItemType.PLAYLIST) {
                // For example, a selected playlist with four presets reads "4*".
                rows.put(m.getTitle(), m.getCounter() + (m.getSelected() ? "*" : ""));
            }
        }
        return rows;
    }

    /** Long presses the playlist name at the top of the browser and picks an item of its menu. */
    static void playlistMenu(MainActivity activity, int id) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The browser title is the view the playlist context menu belongs to, so the menu is built
        // for that view.
        activity.onCreateContextMenu(menu, activity.getControlPanelTitle(), null);
        assertTrue(activity.onContextItemSelected(menu.findItem(id)));
    }

    /** Types a name into the open playlist dialog and presses OK. */
    static void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.playlist_edit_text);
        // A null name leaves the field untouched, for confirmations such as delete that only need
        // OK.
        if (name != null) {
            text.setText(name);
        }
        dialog.findViewById(R.id.playlist_ok_button).performClick();
        // Idling runs the work that OK posts to the main thread, so its result is visible when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void drawerListsPlaylistsAndSwitchesBetweenThem() throws Exception {
        PresetsContentHelper helper = new PresetsContentHelper(start());
        helper.copy("All Presets", "Copy", null);
        // One preset of the copy is marked deleted, so the copy's count drops to three while All
        // Presets keeps four.
        Preset cut = helper.getPresets("Copy").iterator().next().getContent();
        cut.setDeleted(true);
        helper.updatePreset(helper.getContentResolver(), cut);
        // A fresh start builds the drawer from the stored playlists, including the copy.
        MainActivity activity = start();
        assertEquals(Map.of("All Presets", "4*", "Copy", "3"), drawer(activity));

        drawerClick(activity, "Copy");

        assertEquals("Copy", prefs().getString("current_preset_playlist", null));
        assertEquals("Copy", activity.getControlPanelTitle().getText().toString());
        assertEquals(3, names(activity).size());
        assertBrowserMatchesRenderer(activity);
        assertEquals(Map.of("All Presets", "4", "Copy", "3*"), drawer(activity));
    }

    @Test
    public void newPlaylistIsCreatedEmptyUnlessTheNameIsTaken() throws Exception {
        MainActivity activity = start();

        drawerClick(activity, "New Playlist");
        answer("Mine");
        assertEquals(Map.of("All Presets", "4*", "Mine", "0"), drawer(activity));

        drawerClick(activity, "New Playlist");
        answer("Mine");
        assertTrue(message().contains("already exists"));
        // An empty playlist is kept as one stored item even though its count is 0, and the refused
        // second create leaves it at one.
        assertEquals(1, new PresetsContentHelper(activity).getPresetsIncludingDeleted("Mine").size());

        drawerClick(activity, "Mine");
        assertEquals(0, names(activity).size());
        assertEquals(0, activity.getPrjmRenderer().getPlaylistSize());

        // from an activity that does not watch presets, it is created all the same
        new AddNewPlaylist(Robolectric.setupActivity(HelpActivity.class), null).show();
        answer("Theirs");
        assertTrue(new PresetsContentHelper(activity).getPlaylists().contains("Theirs"));
    }

    @Test
    public void renameFollowsTheCurrentPlaylistAndRefusesBadNames() throws Exception {
        MainActivity activity = start();
        playlistMenu(activity, R.id.context_rename_playlist);
        // Renaming the default playlist is refused before any name is asked for.
        assertEquals("Cannot rename the default playlist.", message());

        new PresetsContentHelper(activity).copy("All Presets", "Mine", null);
        activity = start();
        drawerClick(activity, "Mine");
        playlistMenu(activity, R.id.context_rename_playlist);
        // A blank name and a name already in use are each refused with their own message.
        answer("   ");
        assertEquals("Invalid playlist name.", message());
        playlistMenu(activity, R.id.context_rename_playlist);
        answer("All Presets");
        assertTrue(message().contains("already exists"));

        playlistMenu(activity, R.id.context_rename_playlist);
        answer("Ours");

        // Renaming the current playlist moves the saved choice and the title along with it, and
        // keeps its four presets.
        assertEquals("Ours", prefs().getString("current_preset_playlist", null));
        assertEquals("Ours", activity.getControlPanelTitle().getText().toString());
        assertEquals(4, names(activity).size());
        assertEquals(Map.of("All Presets", "4", "Ours", "4*"), drawer(activity));
    }

    @Test
    public void copyFillsTheNewPlaylistAndClosesItsProgressDialog() throws Exception {
        final MainActivity activity = start();

        playlistMenu(activity, R.id.context_copy_playlist);
        answer("Copy1");
        // The copy runs on a background thread behind a progress dialog, so the test waits for
        // that dialog to close before counting.
        final Dialog progress = ShadowDialog.getLatestDialog();
        Gl.waitFor(() -> !progress.isShowing());

        PresetsContentHelper helper = new PresetsContentHelper(activity);
        assertEquals(4, helper.countPresets("Copy1"));
        assertEquals("All Presets", activity.getControlPanelTitle().getText().toString());
        assertBrowserMatchesRenderer(activity);

        playlistMenu(activity, R.id.context_copy_playlist);
        answer("Copy1");
        // A second copy to the same name is refused and adds nothing.
        assertTrue(message().contains("already exists"));
        assertEquals(4, helper.countPresets("Copy1"));
    }

    @Test
    public void deleteRemovesThePlaylistAndFallsBackToAllPresets() throws Exception {
        MainActivity activity = start();
        playlistMenu(activity, R.id.context_delete_playlist);
        // Passing null presses OK on the confirmation without typing; the default playlist still
        // cannot be deleted.
        answer(null);
        assertEquals("Cannot delete the default playlist.", message());

        PresetsContentHelper helper = new PresetsContentHelper(activity);
        helper.copy("All Presets", "Mine", null);
        activity = start();
        drawerClick(activity, "Mine");
        playlistMenu(activity, R.id.context_delete_playlist);
        answer(null);

        // Deleting the current playlist removes every stored item of it, deleted ones too, and
        // switches back to All Presets.
        assertTrue(helper.getPresetsIncludingDeleted("Mine").isEmpty());
        assertEquals("All Presets", prefs().getString("current_preset_playlist", null));
        assertEquals("All Presets", activity.getControlPanelTitle().getText().toString());
        assertEquals(4, names(activity).size());
        assertBrowserMatchesRenderer(activity);
        assertFalse(drawer(activity).containsKey("Mine"));
    }

    @Test
    public void sortRewritesTheStoredOrderByNameAndByRating() throws Exception {
        final MainActivity activity = start();
        PresetsContentHelper helper = new PresetsContentHelper(activity);
        // This creates an empty playlist to switch to and back from, which reloads All Presets
        // from storage.
        helper.createPlaylist("Other");
        int[] ratings = { 5, 1, 3, 2 };
        int i = 0;
        // Ratings go to the presets in stored order: Alice 5, Bob 1, Carol 3 and Dave 2. Sorting
        // by rating ascending therefore gives Bob, Dave, Carol, Alice.
        for (ContentItem<Preset> item : helper.getPresets("All Presets")) {
            helper.updatePresetRating(activity.getContentResolver(), item.getUri(), ratings[i++]);
        }

        final List<String> byNameDown = List.of("Dave-Purple_Tunnel", "Carol-Green_Spiral", "Bob-Fire-Storm", "Alice-Blue_Waves");
        playlistMenu(activity, R.id.context_sort_alpha_desc);
        // The sort finishes on a background thread, so the test waits for the browser to show the
        // new order.
        Gl.waitFor(() -> names(activity).equals(byNameDown));
        assertBrowserMatchesRenderer(activity);
        drawerClick(activity, "Other");
        // Leaving and coming back reloads the playlist, which shows the new order was stored and
        // not only displayed.
        drawerClick(activity, "All Presets");
        assertEquals(byNameDown, names(activity));

        final List<String> byRatingUp = List.of("Bob-Fire-Storm", "Dave-Purple_Tunnel", "Carol-Green_Spiral", "Alice-Blue_Waves");
        playlistMenu(activity, R.id.context_sort_rating_asc);
        Gl.waitFor(() -> names(activity).equals(byRatingUp));
        assertBrowserMatchesRenderer(activity);
        assertEquals(byRatingUp, names(start()));

        // started from the wallpaper service, with no dialog, it sorts all the same
        final SortPlaylistAsyncTask task = new SortPlaylistAsyncTask(null, Robolectric.buildService(Wallpaper.class).create().get());
        task.start("All Presets", "Sorting");
        Gl.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(List.of("Alice-Blue_Waves", "Bob-Fire-Storm", "Carol-Green_Spiral", "Dave-Purple_Tunnel"), names(start()));
    }
}
