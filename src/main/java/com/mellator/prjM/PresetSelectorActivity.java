/*
 * Main activity variant used to pick a single preset. It keeps the preset locked, hides the
 * control panel's close button, shows a help dialog that closes itself after a few seconds, and
 * suppresses the options menu. On back it saves the selected preset as the single preset and
 * finishes.
 */
package com.mellator.prjM;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PresetSelectorActivity extends MainActivity {

    /**
     * One thread serves only the help dialog's timeout.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private static final int PRESET_SELECTOR_HELP_DIALOG_TIMEOUT_SECONDS = 4;


    @Override
    protected void showPresetBrowser() {
        super.showPresetBrowser();
        getControlPanelCloseButton().setVisibility(View.INVISIBLE);
        getControlPanel().refreshDrawableState();
    }

    @Override
    public void onBackPressed() {
        // With no selection the activity finishes without touching preferences. These are the keys
        // the dream reads to enter single-preset mode.
        if(this.selectedItem() != null ) {
            // the user has selected a preset - switch into single preset mode
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("use_single_preset", true);
            edit.putString("single_preset_uri", this.selectedItem().first.getContent().getUrl());
            // commit writes synchronously, so the values are stored before finish runs.
            edit.commit();
        }
        finish();
    }

    @Override
    protected void updatePresetLock() {
        // always lock presets in preset selection mode
        if(!getPrjmRenderer().isPresetLocked()) {
            getPrjmRenderer().lockPreset();
        }
    }

    @Override
    protected void updateTheme() {
        setTheme(android.R.style.Theme_Holo);
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(PresetSelectorActivity.this);

                alertDialog.setTitle(R.string.preset_selection_title);
                alertDialog.setMessage(R.string.preset_selection_help_message);
                alertDialog.setIcon(R.drawable.icon);

                final AlertDialog dialog = alertDialog.show();


                // The timer fires on the executor thread, so the dismissal hops back to the UI
                // thread. If the user already closed the dialog, isShowing is false and nothing
                // happens.
                executor.schedule(new Runnable() {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }, PRESET_SELECTOR_HELP_DIALOG_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        });
    }

    /**
     * don't create menu options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed.
        return false;
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        Log.i(getTag(), "onNewIntent(" + newIntent + ")");
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onDestroy() {
        // The help dialog's timer goes with the activity.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected boolean isPresetSelectionMode() {
        // The base activity checks this to tell that it is running in preset selection mode.
        return true;
    }
}
