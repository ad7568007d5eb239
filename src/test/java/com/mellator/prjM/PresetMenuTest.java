/*
 * Drives the preset browser's rating avatar and long-press context menu, using start() and the row
 * helpers shared from MainActivityTest. Each menu test long-presses a row to build a fresh menu,
 * picks an item, then idles the main looper and settles the renderer before reading state. Results
 * are checked as the visible file names in order, as a browser-to-renderer match, and as ratings
 * or counts read back from the provider through PresetsContentHelper.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.assertBrowserMatchesRenderer;
import static com.mellator.prjM.MainActivityTest.row;
import static com.mellator.prjM.MainActivityTest.rowView;
import static com.mellator.prjM.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mellator.prjM.adapters.PresetViewArrayAdapter;
import com.mellator.prjM.contenthelpers.PresetsContentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rating a preset, and the preset context menu. */
@RunWith(RobolectricTestRunner.class)
public class PresetMenuTest {

    /** Long presses a row, as a user opens its context menu, and picks an item of that menu. */
    static ContextMenuBuilder longPress(MainActivity activity, int position) {
        // The row's long click comes before onCreateContextMenu fills a new builder with null menu
        // info, the order in which a user's press reaches the activity.
        rowView(activity, position).performLongClick();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.getPresetList(), null);
        return menu;
    }

    /**
     * Asserts the item was handled, then idles the main looper and calls Gl.settle on the
     * renderer, so callers read the state left after both.
     */
    static void pick(MainActivity activity, ContextMenuBuilder menu, int id) throws Exception {
        assertTrue(activity.onContextItemSelected(menu.findItem(id)));
        shadowOf(Looper.getMainLooper()).idle();
        Gl.settle(activity.getPrjmRenderer());
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<String>();
        // Collects each adapter row's file name without suffix, in adapter order, so list
        // comparisons also check the order.
        for (int i = 0; i < activity.getPresetList().getAdapter().getCount(); i++) {
            names.add(row(activity, i).getContent().getFileNameNoSuffix());
        }
        return names;
    }

    @Test
    public void tappingTheAvatarCyclesTheRating() throws Exception {
        MainActivity activity = start();
        PresetsContentHelper helper = new PresetsContentHelper(activity);
        View row = rowView(activity, 0);
        ImageView avatar = row.findViewById(R.id.preset_avatar);
        assertEquals(R.drawable.rating1, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        avatar.performClick();

        // One click gives rating 3 with drawable rating2, and rating 1 later gives shroom0, so the
        // drawable number runs one below the rating.
        assertEquals(3, row(activity, 0).getContent().getRating());
        assertEquals(R.drawable.rating2, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Read again through the provider, so the click was stored and not only shown.
        assertEquals(3, helper.getPreset(row(activity, 0).getUri()).getContent().getRating());

        // after six it wraps to one; shrooms draw the other set
        MainActivityTest.prefs().edit().putBoolean("use_shrooms", true).commit();
        // From 3, four clicks go 4, 5, 6 and then wrap to 1.
        for (int i = 0; i < 4; i++) {
            avatar.performClick();
        }
        assertEquals(1, helper.getPreset(row(activity, 0).getUri()).getContent().getRating());
        assertEquals(R.drawable.shroom0, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cutAndRemoveTakeOutExactlyTheirOwnRow() throws Exception {
        MainActivity activity = start();
        PresetsContentHelper helper = new PresetsContentHelper(activity);
        ContextMenuBuilder menu = longPress(activity, 1);
        // Nothing has been cut yet, so paste starts disabled.
        assertFalse(menu.findItem(R.id.context_paste_preset).isEnabled());

        pick(activity, menu, R.id.context_cut_preset);
        // Cutting row 1 removes Bob-Fire-Storm from the view and, per the count, from All Presets
        // in the provider.
        assertEquals(List.of("Alice-Blue_Waves", "Carol-Green_Spiral", "Dave-Purple_Tunnel"), names(activity));
        assertBrowserMatchesRenderer(activity);
        assertEquals(3, helper.countPresets("All Presets"));

        menu = longPress(activity, 0);
        assertTrue(menu.findItem(R.id.context_paste_preset).isEnabled());
        // After a cut, paste is enabled and its title names the cut preset.
        assertEquals("Paste Bob-Fire-Storm", menu.findItem(R.id.context_paste_preset).getTitle().toString());
        pick(activity, menu, R.id.context_remove_preset);
        assertEquals(List.of("Carol-Green_Spiral", "Dave-Purple_Tunnel"), names(activity));
        assertBrowserMatchesRenderer(activity);
        assertEquals(2, helper.countPresets("All Presets"));

        // a refresh from the provider drops a row deleted elsewhere
        helper.removePresets(List.of(row(activity, 1)));
        // Row 1 was deleted through the helper, not the menu; this requery with the not-deleted
        // selection brings the adapter in line.
        helper.updateArrayAdapter("playlist=? and not deleted", new String[] { "All Presets" },
                (PresetViewArrayAdapter) activity.getPresetList().getAdapter());
        assertEquals(List.of("Carol-Green_Spiral"), names(activity));
    }

    @Test
    public void pasteInsertsAtTheLongPressedPlaceAndStaysThere() throws Exception {
        MainActivity activity = start();
        // Cutting row 0 takes out Alice-Blue_Waves, leaving Bob, Carol and Dave.
        pick(activity, longPress(activity, 0), R.id.context_cut_preset);

        // Pasting at row 2, held by Dave, inserts Alice before him at index 2.
        pick(activity, longPress(activity, 2), R.id.context_paste_preset);
        List<String> expected = List.of("Bob-Fire-Storm", "Carol-Green_Spiral", "Alice-Blue_Waves", "Dave-Purple_Tunnel");
        assertEquals(expected, names(activity));
        assertBrowserMatchesRenderer(activity);

        // loaded again, it is still there, at the same place
        assertEquals(expected, names(start()));
    }

    @Test
    public void pasteGoesIntoThePlaylistShownInTheBrowser() throws Exception {
        MainActivity activity = start();
        PresetsContentHelper helper = new PresetsContentHelper(activity);
        // Copies the All Presets rows into a new Mix playlist, which then shows 4.
        helper.copy("All Presets", "Mix", null);
        activity = start();
        pick(activity, longPress(activity, 3), R.id.context_cut_preset);
        MainActivityTest.drawerClick(activity, "Mix");
        assertEquals(4, names(activity).size());

        // Dave was cut from All Presets, leaving it 3, but the paste lands in Mix, the shown
        // playlist, taking it from 4 to 5.
        pick(activity, longPress(activity, 1), R.id.context_paste_preset);

        assertEquals(5, helper.countPresets("Mix"));
        assertEquals(3, helper.countPresets("All Presets"));
        assertEquals("Dave-Purple_Tunnel", names(start()).get(1));
    }

    @Test
    public void softCutSwitchesToTheLongPressedPresetWithoutAHardCut() throws Exception {
        MainActivity activity = start();
        final List<Boolean> hardCuts = new ArrayList<Boolean>();
        activity.getPrjmRenderer().setListener(new MainActivityTest.Recorder() {
            @Override
            public void onPresetSwitchEvent(boolean hardCut, int index) {
                hardCuts.add(hardCut);
            }
        });

        // A soft cut to row 2 must select index 2 through exactly one switch event whose hardCut
        // is false.
        pick(activity, longPress(activity, 2), R.id.context_soft_cut_to_preset);

        assertEquals(Integer.valueOf(2), activity.getPrjmRenderer().getSelectedPresetIndex());
        assertEquals(List.of(false), hardCuts);
    }
}
