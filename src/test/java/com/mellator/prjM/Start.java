/*
 * Runs the nested App class through JUnitCore, prints any failures and exits with 0 on success or
 * 1 otherwise. App.run opens MainActivity, then prints the playlist title, each preset row with
 * its index and rating, and the current preset.
 */
package com.mellator.prjM;

import android.widget.ListView;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host, Robolectric, outside the test run. It launches
 * MainActivity as the launcher does, plays the GL thread's part and prints what the screen shows.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(App.class);
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Gl.start(activity.getPrjmRenderer());
            ListView list = activity.getPresetList();
            System.out.println("Playlist: " + activity.getControlPanelTitle().getText());
            // Null when nothing is selected; it is tested first, since the comparison with i
            // unboxes it and would throw on null.
            Integer current = activity.getPrjmRenderer().getSelectedPresetIndex();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                @SuppressWarnings("unchecked")
                ContentItem<Preset> item = (ContentItem<Preset>) list.getAdapter().getItem(i);
                // The current row is marked with an arrow and the others with the same width of
                // spaces, keeping the columns aligned.
                System.out.println((current != null && current == i ? " > " : "   ") + i + "  "
                        + item.getContent().getFileNameNoSuffix() + "  (rating " + item.getContent().getRating() + ")");
            }
            // Prints the selected preset's file name without suffix, or none when nothing is
            // selected.
            System.out.println("Current preset: " + (current == null ? "none"
                    : Preset.getFileNameNoSuffixFromURL(activity.getPrjmRenderer().getPresetName(current))));
        }
    }
}
