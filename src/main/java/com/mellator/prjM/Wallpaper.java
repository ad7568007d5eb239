/*
 * Runs projectM visuals as an Android live wallpaper. Each engine sets up an OpenGL ES 2 renderer
 * when the device supports it, copies the bundled presets to storage, and asks a PresetFileManager
 * shared across the service to load presets. The use_single_preset preference decides what gets
 * loaded: either one chosen URL or a named playlist. Loaded presets come back through
 * onPresetsInitialized, which refreshes the renderer's playlist. When the renderer reports that it
 * is initialized, presets are loaded again and the preset lock is set to match the mode. In
 * single-preset mode, the index from each preset switch is saved to preferences.
 */
package com.mellator.prjM;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetFileManager;
import com.mellator.prjM.util.PresetFileWatcher;
import com.mellator.prjM.util.Utils;

import java.util.Collection;

public class Wallpaper extends GLWallpaperService {

    /**
     * Created on first use by getPresetFileManager and shared by every engine this service
     * creates; it is volatile so that a write by one thread is seen by the others.
     */
    private volatile PresetFileManager presetFileManager;

    @Override
    public Engine onCreateEngine() {
        return new OpenGLES2Engine();
    }

    /**
     * Go through this accessor rather than the field, because the field stays null until the first
     * call.
     */
    protected PresetFileManager getPresetFileManager() {
        if (presetFileManager == null) {
            presetFileManager = new PresetFileManager(this);
        }
        return presetFileManager;

    }

    class OpenGLES2Engine extends GLEngine implements PresetFileWatcher {
        private PrjmRenderer renderer;
        private final Object presetLock = new Object();
        private SharedPreferences prefs;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
            // its lower 16 bits, so 0x20000 means ES 2.0; on devices below that, all renderer and
            // preset setup is skipped.
            final boolean useOpenGLES2 = configurationInfo.reqGlEsVersion >= 0x20000;

            if (useOpenGLES2) {
                setEGLContextClientVersion(2);
                // Asks for the GL context to be kept across pauses, which matters because
                // visibility changes pause and resume the renderer often.
                setPreserveEGLContextOnPause(true);
                setTouchEventsEnabled(true);

                Utils.copyPresetsIfNeeded(getAssets(), getApplicationContext()); // copy presets from assets to the file system if needed

                prefs = PreferenceManager.getDefaultSharedPreferences(Wallpaper.this);
                renderer = new PrjmRenderer(prefs, getApplicationContext());
                setRenderer(renderer);

                //only using these events to persist the index of the selected preset
                ProjectMListener projectMListener = new ProjectMListener() {

                    @Override
                    public void doubleTap() {

                    }

                    @Override
                    public void onPresetSwitchEvent(boolean hardCut, int index) {
                        // Only single-preset mode persists the index; preset switches in playlist
                        // mode are not stored, and commit writes the value synchronously.
                        if (  isUseSinglePreset()) {
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putInt("preset_index", index);
                            edit.commit();
                        }
                    }

                    @Override
                    public void updateFps(double realFps) {
                        // unused
                    }

                    @Override
                    public void showUpgradeToast() {
                        //not used
                    }

                    @Override
                    public void audioSourceChanged(boolean useRecorder) {
                        // unused
                    }

                    @Override
                    public void onInitialized(PrjmRenderer renderer) {
                        // onCreate already loaded presets before the renderer finished
                        // initializing, so they are loaded again here and the lock is brought into
                        // line with the current mode.
                        loadPresets();
                        updatePresetLockState(renderer);
                    }


                };

                // Registered before the first loadPresets call so that the engine is already on
                // the manager's listener list when loading starts; onDestroy removes it.
                getPresetFileManager().registerListener(this);

                renderer.setListener(projectMListener);

                loadPresets();

            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.i(getLogTag(), "on visibility change: " + visible);
            if (visible) {
                // A reload happens only once the renderer is initialized, so preference changes
                // made while the wallpaper was hidden take effect; before initialization,
                // onInitialized does the loading instead.
                if (renderer.isInitialized()) {
                    loadPresets();
                }
                renderer.onResume();
            } else {
                renderer.onPause();
            }

            super.onVisibilityChanged(visible);
        }

        @Override
        public void onDestroy() {
            // The service's manager outlives the engine, so the engine leaves it here.
            getPresetFileManager().unregisterListener(this);
            super.onDestroy();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            renderer.handleMotionEvent(event);
        }

        /**
         * Reads the mode and source from preferences on every call, so a changed mode or playlist
         * is picked up on the next reload.
         */
        protected void loadPresets() {
            if (isUseSinglePreset()) {
                String presetURL = prefs.getString("single_preset_uri", "All Presets");
                Log.i(getLogTag(), "wall paper preset url is a file: " + presetURL);
                //user picked a single file to be the wall paper
                getPresetFileManager().initializePresets(this, Wallpaper.this, "playlist=? and url=?", new String[]{"All Presets", presetURL});
            } else {
                String playlist = prefs.getString("current_preset_playlist", "All Presets");
                Log.i(getLogTag(), "initializing presets in wall paper mode for play list "+playlist);
                // All Presets is the fallback when no playlist has been chosen.
                getPresetFileManager().initializePresets(Wallpaper.this, playlist);
            }
        }

        /**
         * In each branch, lockPreset is called only when the renderer's current lock state is the
         * opposite of what the mode needs, so no call is made when the state already matches.
         */
        private void updatePresetLockState(PrjmRenderer renderer) {
            if (isUseSinglePreset()) {
                 if (!renderer.isPresetLocked()) {//for single wall paper mode make sure the preset is locked
                     renderer.lockPreset(); //lock it so selectPreset is effective
                }
            } else {
                if (renderer.isPresetLocked()) {
                    renderer.lockPreset(); // unlock it, so presets change normally
                }
            }
        }

        private boolean isUseSinglePreset() {
            return prefs.getBoolean("use_single_preset", false);
        }

        @Override
        public void onPresetFileIteration(int finishedFiles, int totalFiles) {

        }

        @Override
        public void onPresetsInitialized(Collection<ContentItem<Preset>> presetList) {
            // presetLock keeps two result callbacks from refreshing the playlist and selecting a
            // preset at the same time.
            synchronized (presetLock) {
                Log.i(getLogTag(), "onPresetsInitialized(...): " + presetList.size() +
                        " presets total.");
                renderer.refreshPlaylist(presetList);
                // In single-preset mode the filtered load puts the chosen preset first, and the
                // lock set in updatePresetLockState stops the renderer from moving off it.
                if (isUseSinglePreset()) {
                    renderer.selectPreset(0); //select the single preset...
                }
            }
        }

        protected final String getLogTag() {
            return "projectM-Wallpaper";
        }


    }
}
