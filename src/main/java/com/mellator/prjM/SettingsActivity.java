package com.mellator.prjM;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings, PrefsFragment, which edits the default SharedPreferences.
 */
public class SettingsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }
}
