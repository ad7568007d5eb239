/*
 * Runs the visualizer as a screen-saver dream. onCreate loads preferences, and onAttachedToWindow
 * sets the layout and reveals the GL view only when the unlocked preference is set.
 * onDreamingStarted attaches a listener to the view's renderer and resumes the view. Once the
 * renderer reports it is initialized, presets are loaded either as one chosen preset or as the
 * current playlist. The results come back through onPresetsInitialized and are pushed into the
 * renderer. The preset lock follows the single-preset preference, and in that mode each preset
 * switch is saved.
 */
package com.mellator.prjM;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.util.Log;
import android.view.View;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.PresetFileManager;
import com.mellator.prjM.util.PresetFileWatcher;
import com.mellator.prjM.util.Utils;
import com.mellator.prjM.views.ProjectMGLSurfaceView;

import java.util.Collection;

public class Daydream extends DreamService implements PresetFileWatcher
{
	public static final String SHARED_PREFS_NAME = "projectMsettings";
	private ProjectMGLSurfaceView mGLView;
	private volatile PresetFileManager presetFileManager;
	private final Object presetLock = new Object();
	private SharedPreferences prefs;

	@Override
	public void onDreamingStarted()
	{
		super.onDreamingStarted();
		mGLView = (ProjectMGLSurfaceView)findViewById(R.id.projectM_daydream);
		if(mGLView != null) {


			ProjectMListener l = new ProjectMListener() {
				@Override
				public void onInitialized(final PrjmRenderer renderer) {
					// Loading waits until the renderer exists because onPresetsInitialized hands
					// the results straight to it.
					loadPresets();
					updatePresetLockState(renderer);
				}

				@Override
				public void doubleTap() {

				}

				@Override
				public void updateFps(double fps) {

				}

				@Override
				public void audioSourceChanged(boolean isMic) {

				}

				@Override
				public void showUpgradeToast() {

				}

				@Override
				public void onPresetSwitchEvent(boolean hardCut, int index) {
					// The index is stored only in single-preset mode. commit writes it
					// synchronously.
					if(isUseSinglePreset()) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putInt("preset_index", index);
						edit.commit();
					}
				}
			};

			// The dream registers as watcher so the manager's onPresetsInitialized callback
			// reaches it.
			getPresetFileManager().registerListener(this);
			mGLView.getRenderer().setListener(l);
			mGLView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPresetFileIteration(int fileNo, int totalFiles) {

	}

	@Override
	public void onDreamingStopped() {
		// mGLView stays null when the layout has no view with that id, so pausing is skipped.
		if(!(mGLView == null))
			mGLView.onPause();
		super.onDreamingStopped();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Allow user interaction with the dream
		setInteractive(true);

		// Hide system UI
		setFullscreen(true);

		// Set the dream layout
		setContentView(R.layout.daydream);

		respectUnlock();


	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	protected PresetFileManager getPresetFileManager()
	{
		// Created on first use and reused for the rest of the dream.
		if(presetFileManager == null)
		{
			presetFileManager = new PresetFileManager( this);
		}

		return presetFileManager;
	}

	/**
	 * With single-preset mode on and the renderer unlocked, it calls lockPreset. With the mode
	 * off, it calls lockPreset only when the renderer's lock state differs from the saved
	 * preset_locked value. For example, if the saved value is true and the renderer is unlocked,
	 * it locks. If both are equal, nothing happens.
	 */
	private void updatePresetLockState(PrjmRenderer r)
	{
		boolean useSinglePreset = isUseSinglePreset();
		boolean isLocked = prefs.getBoolean("preset_locked", false);

		if(!r.isPresetLocked() && useSinglePreset) {
			r.lockPreset();
		}
		else if(!useSinglePreset) {
			// We aren't using single preset mode - but was it previously locked? if so, return to previous locked state.
			if(isLocked != r.isPresetLocked()) {
				r.lockPreset();
			}
		}
	}

	protected void loadPresets() {
		if(isUseSinglePreset()) {
			// user has selected to use a single preset.
			String singlePreset = prefs.getString("single_preset_uri", "");
			Log.i(getLogTag(), "single preset url is a file: " + singlePreset);
			// The two arguments fill the two placeholders in order: the preset is looked up by its
			// URL inside the All Presets playlist.
			getPresetFileManager().initializePresets(this, this, "playlist=? and url=?", new String[] {"All Presets", singlePreset});
		}
		else {
			String currentPlaylist = prefs.getString("current_preset_playlist", "All Presets");
			Log.i(getLogTag(), "initializing playlist: " + currentPlaylist);
			getPresetFileManager().initializePresets(this, currentPlaylist);
		}
	}

	@Override
	public void onPresetsInitialized( Collection<ContentItem<Preset>> output )
	{
		// presetLock keeps concurrent initialization callbacks from interleaving their playlist
		// updates on the renderer.
		synchronized( presetLock )
		{
			Log.i(getLogTag(), "onPresetsInitialized(...): " + output.size() + " presets total.");
			mGLView.getRenderer().refreshPlaylist( output );

			if(isUseSinglePreset()) {
				// force our selected preset to load
				mGLView.getRenderer().selectPreset(0);
			}
		}
	}

	private boolean isUseSinglePreset() {
		return prefs.getBoolean("use_single_preset", false);
	}

	/**
	 * Presets are copied if needed. The message is hidden and the GL view shown only when unlocked
	 * is true; otherwise both keep the visibility the layout gives them.
	 */
	void respectUnlock()
	{
		Utils.copyPresetsIfNeeded(getAssets(), this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean unlocked = prefs.getBoolean("unlocked", false);

		if (unlocked) {
			Utils.copyPresetsIfNeeded(getAssets(), this);
			View message = findViewById(R.id.message_text);
			message.setVisibility(View.GONE);

			View mGLView = findViewById(R.id.projectM_daydream);
			mGLView.setVisibility(View.VISIBLE);
		}
	}

	protected final String getLogTag() {
		return "projectM-Daydream";
	}
}
