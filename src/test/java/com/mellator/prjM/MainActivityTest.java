/*
 * Drives MainActivity under Robolectric through startup, the preset browser, the drawer, the
 * options menu and double taps on the visualizer. Throughout, it checks that the browser, the
 * renderer and the saved preferences agree. The static helpers are shared with the other test
 * classes. start also plays the GL thread's part so the renderer gets initialized, and clicks that
 * switch presets are followed by Gl.settle so the switch's events reach the UI thread before
 * anything is asserted.
 */
package com.mellator.prjM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.mellator.prjM.adapters.DrawerAdapter;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Start, browse and pick, the options menu and touches on the visualizer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Under Robolectric the GL thread never draws, so Gl.start runs surface creation and a couple
     * of frames by hand to initialize the renderer.
     */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Gl.start(activity.getPrjmRenderer());
        return activity;
    }

    /**
     * These are the same default preferences the activity and renderer read, so tests can seed
     * them before start and check afterwards what was saved.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    static ContentItem<Preset> row(MainActivity activity, int i) {
        return (ContentItem<Preset>) activity.getPresetList().getAdapter().getItem(i);
    }

    static View rowView(MainActivity activity, int i) {
        // A fresh row view is made on each call, so its background shows the highlight as it is
        // now.
        return activity.getPresetList().getAdapter().getView(i, null, activity.getPresetList());
    }

    /** The browser's rows and the renderer's playlist hold the same presets in the same order. */
    static void assertBrowserMatchesRenderer(MainActivity activity) {
        ListAdapter adapter = activity.getPresetList().getAdapter();
        PrjmRenderer renderer = activity.getPrjmRenderer();
        assertEquals(adapter.getCount(), renderer.getPlaylistSize());
        for (int i = 0; i < adapter.getCount(); i++) {
            // the renderer holds urls, or the names that a paste gives
            assertEquals(row(activity, i).getContent().getFileNameNoSuffix(),
                    Preset.getFileNameNoSuffixFromURL(renderer.getPresetName(i)));
        }
    }

    /** Taps the drawer row with that title. */
    static void drawerClick(MainActivity activity, String title) throws Exception {
        DrawerAdapter drawer = (DrawerAdapter) activity.getDrawerList().getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            if (title.equals(drawer.getDrawerModel(i).getTitle())) {
                // Clicks by position; settling afterwards lets a playlist switch reach the
                // renderer and the UI.
                activity.getDrawerList().performItemClick(null, i, i);
                Gl.settle(activity.getPrjmRenderer());
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static void tap(View view, long downTime) {
        // Down and up 50 ms apart at the same point make one short tap; the caller gives the down
        // time so it controls the gap between taps.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void startLoadsTheBundledPresetsIntoBrowserAndRenderer() throws Exception {
        MainActivity activity = start();

        File folder = new File(Utils.getPresetFolder(activity));
        // The four bundled preset files land in the preset folder, and all four show in the
        // browser.
        assertEquals(4, folder.list().length);
        assertEquals("All Presets", activity.getControlPanelTitle().getText().toString());
        assertEquals(4, activity.getPresetList().getAdapter().getCount());
        assertEquals("Alice-Blue_Waves", row(activity, 0).getContent().getFileNameNoSuffix());
        assertBrowserMatchesRenderer(activity);
        // the engine shows a preset as soon as it has some
        assertTrue(activity.getPrjmRenderer().getSelectedPresetIndex() != null);

        // the copy happens once: a preset file that is there already is left alone
        File preset = new File(folder, "Bob-Fire-Storm.milk");
        Files.write(preset.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        // A second start copies a bundled preset only where its file is missing, so the edited
        // file keeps its text.
        start();
        assertEquals("edited", new String(Files.readAllBytes(preset.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void savedPresetAndLockComeBackOnTheNextStart() throws Exception {
        // Seeding index 2 and the lock before start checks that both are read back into the
        // renderer.
        prefs().edit().putInt("preset_index", 2).putBoolean("preset_locked", true).commit();

        MainActivity activity = start();

        assertEquals(Integer.valueOf(2), activity.getPrjmRenderer().getSelectedPresetIndex());
        assertTrue(activity.getPrjmRenderer().isPresetLocked());
    }

    @Test
    public void browserOpensClosesAndPicksPresets() throws Exception {
        MainActivity activity = start();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.browse_presets));
        assertEquals(View.VISIBLE, activity.getControlPanel().getVisibility());
        activity.getControlPanelCloseButton().performClick();
        assertEquals(View.GONE, activity.getControlPanel().getVisibility());

        activity.getOpenPlayListButton().performClick();
        assertEquals(View.VISIBLE, activity.getDrawerList().getVisibility());
        drawerClick(activity, "Browse Presets");
        assertEquals(View.VISIBLE, activity.getControlPanel().getVisibility());
        assertEquals(View.GONE, activity.getDrawerList().getVisibility());

        // tapping a row switches the renderer; the switch comes back, highlights the row and is saved
        rowView(activity, 1).performClick();
        Gl.settle(activity.getPrjmRenderer());
        assertEquals(Integer.valueOf(1), activity.getPrjmRenderer().getSelectedPresetIndex());
        assertEquals(1, prefs().getInt("preset_index", -1));
        // The selected row gets the highlight colour and the others stay black.
        assertEquals(0xFF0000DD, background(rowView(activity, 1)));
        assertEquals(0xFF000000, background(rowView(activity, 0)));

        // The first Back only closes the browser; with the browser closed, the second Back
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.getControlPanel().getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuLocksAndShuffles() throws Exception {
        MainActivity activity = start();
        PrjmRenderer renderer = activity.getPrjmRenderer();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The titles name the action the item will take: Lock while unlocked, and Shuffle Off
        // while shuffle is on. After one toggle of each, they read Unlock and Shuffle On.
        assertEquals("Lock", menu.findItem(R.id.lock_preset).getTitle().toString());
        assertEquals("Shuffle Off", menu.findItem(R.id.toggle_shuffle).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.lock_preset));
        activity.onOptionsItemSelected(menu.findItem(R.id.toggle_shuffle));
        // Calling onPrepareOptionsMenu is what refreshes the titles from the renderer's new state.
        activity.onPrepareOptionsMenu(menu);

        assertTrue(renderer.isPresetLocked());
        assertTrue(prefs().getBoolean("preset_locked", false));
        assertEquals("Unlock", menu.findItem(R.id.lock_preset).getTitle().toString());
        assertFalse(renderer.isShuffleEnabled());
        assertEquals("Shuffle On", menu.findItem(R.id.toggle_shuffle).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.lock_preset));
        assertFalse(renderer.isPresetLocked());
        assertFalse(prefs().getBoolean("preset_locked", true));
    }

    @Test
    public void doubleTapGoesToTheNextOrARandomPresetButSlowTapsDoNot() throws Exception {
        // Shuffle is turned off first, so a double tap steps to the next preset in order.
        prefs().edit().putBoolean("shuffle", false).commit();
        MainActivity activity = start();
        PrjmRenderer renderer = activity.getPrjmRenderer();
        View surface = activity.getProjectMGLSurfaceView();
        int before = renderer.getSelectedPresetIndex();

        long t = SystemClock.uptimeMillis();
        tap(surface, t);
        tap(surface, t + 100);
        Gl.settle(renderer);
        // Taps 100 ms apart count as a double tap. With four presets the next index wraps, so from
        // 3 it goes to 0.
        assertEquals(Integer.valueOf((before + 1) % 4), renderer.getSelectedPresetIndex());

        tap(surface, t + 1000);
        // These taps are 400 ms apart, too slow to count, so the index stays where the first
        // double tap left it.
        tap(surface, t + 1400);
        Gl.settle(renderer);
        assertEquals(Integer.valueOf((before + 1) % 4), renderer.getSelectedPresetIndex());

        // with shuffle on, a double tap goes to another preset at random
        renderer.setShuffleEnabled(true);
        tap(surface, t + 2000);
        tap(surface, t + 2100);
        Gl.settle(renderer);
        // The check is only that the index moved away from where it was.
        assertTrue(renderer.getSelectedPresetIndex() != (before + 1) % 4);
    }

    @Test
    public void switchToAnIndexOutsideTheBrowserIsDropped() throws Exception {
        MainActivity activity = start();
        // Removing the saved index first makes -1 the default read below, so any write would show.
        prefs().edit().remove("preset_index").commit();

        // Index 9 is past the browser's four rows, so the switch event must not save it to the
        // preferences.
        activity.getPrjmRenderer().presetSwitchedEvent(true, 9);
        Gl.settle(activity.getPrjmRenderer());

        assertEquals(-1, prefs().getInt("preset_index", -1));
    }

    /** A renderer listener that does nothing, for tests to override what they watch. */
    static class Recorder implements ProjectMListener {
        public void doubleTap() {
        }

        public void audioSourceChanged(boolean isMic) {
        }

        public void updateFps(double fps) {
        }

        public void showUpgradeToast() {
        }

        public void onInitialized(PrjmRenderer projectM) {
        }

        public void onPresetSwitchEvent(boolean hardCut, int index) {
        }
    }
}
