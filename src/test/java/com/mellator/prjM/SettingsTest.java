/*
 * Drives the preferences screen, the preset selector launched for single preset mode, and the help
 * pages. Values are changed both through preferences and by writing the shared prefs directly,
 * then summaries are read back from the same fragment, so summaries that follow later edits are
 * covered. The selector is followed from launch to back press, including the pref it saves and the
 * executor it must shut down, and the help tests follow intents from the category list to a page
 * and on to the contact mail.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;

import com.mellator.prjM.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

/** Settings, single preset mode and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static PrefsFragment openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // SettingsActivity places its PrefsFragment in android.R.id.content, so it is looked up
        // there.
        return (PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void summariesShowTheStoredValuesAndFollowChanges() throws Exception {
        prefs().edit().putString("fps", "60").putString("preset_duration", "30").putString("audio_mode", "2")
                .putString("multi_touch_mode", "Effects").commit();
        PrefsFragment fragment = openSettings();

        // Stored raw values become readable summaries: 60 gives 60 fps, 30 gives 30 seconds, audio
        // mode 2 gives Microphone.
        assertEquals("60 fps", fragment.findPreference("fps").getSummary().toString());
        assertEquals("30 seconds", fragment.findPreference("preset_duration").getSummary().toString());
        assertEquals("Microphone", fragment.findPreference("audio_mode").getSummary().toString());
        assertEquals("Effects", fragment.findPreference("multi_touch_mode").getSummary().toString());
        // With no single_preset_uri stored, the summary says so.
        assertEquals("No Preset Selected", fragment.findPreference("use_single_preset").getSummary().toString());

        ((ListPreference) fragment.findPreference("fps")).setValue("15");
        ((ListPreference) fragment.findPreference("audio_mode")).setValue("1");
        // Written straight to prefs rather than through a preference, yet the summary below picks
        // it up as the file name without folder or .milk suffix.
        prefs().edit().putString("single_preset_uri", "/presets/Bob-Fire-Storm.milk").commit();
        assertEquals("15 fps", fragment.findPreference("fps").getSummary().toString());
        assertEquals("Visualizer", fragment.findPreference("audio_mode").getSummary().toString());
        assertEquals("Bob-Fire-Storm", fragment.findPreference("use_single_preset").getSummary().toString());

        // the renderer started after a change reads the new value
        ((CheckBoxPreference) fragment.findPreference("shuffle")).setChecked(false);
        assertFalse(MainActivityTest.start().getPrjmRenderer().isShuffleEnabled());
    }

    @Test
    public void singlePresetModePicksAPresetInTheSelector() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PrefsFragment fragment = (PrefsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Ticking the box starts PresetSelectorActivity instead of just storing a value.
        fragment.findPreference("use_single_preset").performClick(fragment.getPreferenceScreen());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PresetSelectorActivity.class.getName(), intent.getComponent().getClassName());

        PresetSelectorActivity selector = Robolectric.buildActivity(PresetSelectorActivity.class, intent).setup().get();
        // On launch the selector shows its help dialog, keeps the control panel open with no close
        // button, locks the preset and offers no options menu.
        Gl.start(selector.getPrjmRenderer());
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertEquals(View.VISIBLE, selector.getControlPanel().getVisibility());
        assertEquals(View.INVISIBLE, selector.getControlPanelCloseButton().getVisibility());
        assertTrue(selector.getPrjmRenderer().isPresetLocked());
        assertFalse(selector.onCreateOptionsMenu(new RoboMenu(selector)));

        // Picking row 2, Carol-Green_Spiral, then going back finishes the selector and stores the
        // flag and that preset's full path.
        MainActivityTest.rowView(selector, 2).performClick();
        selector.onBackPressed();
        assertTrue(selector.isFinishing());
        assertTrue(prefs().getBoolean("use_single_preset", false));
        assertEquals(new File(Utils.getPresetFolder(selector), "Carol-Green_Spiral.milk").getPath(),
                prefs().getString("single_preset_uri", null));

        // the help dialog closes itself after 4 seconds
        Thread.sleep(4300);
        // The 4.3 second sleep is real time, 300 ms past the close; idling the main looper
        // afterwards runs the work posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());

        // unticking only clears the box
        fragment.findPreference("use_single_preset").performClick(fragment.getPreferenceScreen());
        // The second click turns the flag off, and the null next intent shows no selector was
        // launched.
        assertFalse(prefs().getBoolean("use_single_preset", true));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void backInTheSelectorWithNothingPickedSavesNothing() throws Exception {
        ActivityController<PresetSelectorActivity> controller = Robolectric.buildActivity(PresetSelectorActivity.class).setup();
        PresetSelectorActivity selector = controller.get();
        Gl.start(selector.getPrjmRenderer());

        selector.onBackPressed();

        assertTrue(selector.isFinishing());
        // Backing out with no row picked writes no single_preset_uri at all.
        assertFalse(prefs().contains("single_preset_uri"));
        // once destroyed, it leaves no timer thread behind
        controller.destroy();
        assertTrue(ReflectionHelpers.<ScheduledExecutorService>getField(selector, "executor").isShutdown());
    }

    @Test
    public void helpListsTheCategoriesAndOpensTheirPages() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String[] categories = help.getResources().getStringArray(R.array.help_categories);
        // The list shows 6 categories; the test uses positions 2 and 5.
        assertEquals(6, help.getListView().getAdapter().getCount());

        shadowOf(help.getListView()).performItemClick(2);
        Intent page = shadowOf(help).getNextStartedActivity();
        // The page intent carries a title built from the category name and the html string to
        // show.
        assertEquals("Help - " + categories[2], page.getStringExtra("title"));
        assertEquals(help.getString(R.string.help_audio), page.getStringExtra("html"));

        // Started from that intent, the page sets its title and loads the html into its WebView.
        HelpPageActivity pageActivity = Robolectric.buildActivity(HelpPageActivity.class, page).setup().get();
        assertEquals("Help - Audio", pageActivity.getTitle().toString());
        WebView web = pageActivity.findViewById(R.id.webview);
        assertEquals(help.getString(R.string.help_audio), shadowOf(web).getLastLoadData().data);

        shadowOf(help.getListView()).performItemClick(5);
        assertEquals(help.getString(R.string.help_about_projectM),
                shadowOf(help).getNextStartedActivity().getStringExtra("html"));

        // The contact item is handled and starts an ACTION_SENDTO mail whose subject must hold the
        // text checked below.
        assertTrue(pageActivity.onOptionsItemSelected(new RoboMenuItem(R.id.contact)));
        Intent mail = shadowOf(pageActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("7.6"));
    }
}
