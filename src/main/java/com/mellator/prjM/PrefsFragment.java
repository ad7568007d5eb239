/*
 * Settings screen built from an XML preference resource that keeps each preference's summary
 * showing its current value. It registers for preference changes in onCreate and unregisters in
 * onDestroy. Every change, and every resume, rewrites all summaries at once.
 */
package com.mellator.prjM;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.io.File;

public class PrefsFragment extends PreferenceFragment
                           implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void setSinglePresetSummary()
    {
        Preference p = findPreference("use_single_preset");
        String url = getPreferenceScreen().getSharedPreferences().getString("single_preset_uri", "");

        // An empty URI means no single preset has been chosen yet.
        if(url.length() == 0) {
            // no single preset chosen yet
            p.setSummary("No Preset Selected");
        }
        else {
            File fileUrl = new File(url);
            String fileName = fileUrl.getName();
            // Only the last extension is stripped. For example, "/x/Foo.bar.milk" gives "Foo.bar".
            // A leading dot, as in ".milk", gives index 0, so that name is kept whole.
            if(fileName.indexOf(".") > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            p.setSummary(fileName);
        }
    }

    private void setSummary(String prefName) {
        setSummary(prefName, "");
    }
    /**
     * The key must belong to a ListPreference or the cast fails. extraText is a unit suffix, for
     * example a stored "30" for fps shows as "30 fps".
     */
    private void setSummary(String prefName, String extraText)
    {
        ListPreference l = (ListPreference) findPreference(prefName);
        l.setSummary(getPreferenceScreen().getSharedPreferences().getString(prefName, "") + extraText);
    }

    // This is for preferences that have a list of labels for their values
    private void setSummaryValue(String prefName, int entriesResourceId)
    {
        ListPreference l = (ListPreference) findPreference(prefName);
        // The stored value is an index string, so "2" shows the third label. A non-numeric value
        // or an index past the array end throws.
        int index = Integer.parseInt(getPreferenceScreen().getSharedPreferences().getString(prefName, "0"));
        String[] options = getResources().getStringArray(entriesResourceId);
        l.setSummary(options[index]);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String prefName)
    {
        // The changed key is ignored, and every summary is recomputed.
        setSummaries();
    }

    public void setSummaries() {
        setSinglePresetSummary();
        setSummary("multi_touch_mode");
        setSummary("left");
        setSummary("right");
        setSummary("shake");

        setSummary("fps", " fps");
        setSummary("preset_duration", " seconds");
        setSummary("smooth_duration", " seconds");

        setSummaryValue("music_control_mode", R.array.music_control_modes);
        setSummaryValue("audio_mode", R.array.audio_modes_entries);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setSummaries();
    }
}
