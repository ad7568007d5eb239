/*
 * Runs projectM as an OpenGL live wallpaper: each engine the system asks for gets its own GLES 2
 * renderer and is tracked through a weak reference in a static list. When an engine's renderer
 * finishes initializing, the engine points the service's shared renderer field at it and starts
 * preset loading with the service as the PresetFileWatcher. The service's onInitialized callback
 * then refreshes the playlist of whichever renderer that field holds. Visibility changes resume or
 * pause the engine's renderer and move the engine to the front of the list.
 */
package com.mellator.projectM;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import com.mellator.projectM.contenthelpers.PresetsContentHelper;
import com.mellator.projectM.contenthelpers.SettingsContentHelper;
import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.model.Preset;
import com.mellator.projectM.util.PresetFileManager;
import com.mellator.projectM.util.PresetFileWatcher;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.jf.GLWallpaper.GLWallpaperService;

public class Wallpaper extends GLWallpaperService implements
		PresetFileWatcher {

	private final static boolean DEBUG = false;
	public static final String SHARED_PREFS_NAME = "projectMsettings";
	private static String TAG = "projectM";
	/**
	 * Points at the running service from onCreate until onDestroy clears it; it is weak, so it
	 * never keeps the service alive.
	 */
	public static WeakReference<Wallpaper> theService = null;

	/**
	 * Shared by all engines and overwritten by each engine's constructor and renderer-initialized
	 * callback, so with several engines it holds whichever renderer was set last.
	 */
	private PrjmRenderer renderer;
	/**
	 * Guarded by synchronizing on the list itself. New engines go to the back, and an engine whose
	 * visibility changes moves to the front.
	 */
	private static LinkedList<WeakReference<WallpaperEngine>> engines = new LinkedList<WeakReference<WallpaperEngine>>();

	@Override
	public void onCreate() {
		theService = new WeakReference<Wallpaper>(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (theService != null) {
			theService.clear();
			theService = null;
		}
		// Clears every live engine reference and empties the list under the same lock that
		// onCreateEngine and onVisibilityChanged use.
		synchronized (engines) {
			for (WeakReference<WallpaperEngine> engine : engines) {
				if (engine.get() != null) {
					engine.clear();
				}
			}
			engines.clear();
		}
		super.onDestroy();
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		WallpaperEngine engne = new WallpaperEngine(getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE));
		synchronized (engines) {
			engines.addLast(new WeakReference<WallpaperEngine>(engne));
		}
		return engne;
	}

	/**
	 * GLES 2 engine that owns one renderer from construction until onDestroy drops it.
	 */
	class WallpaperEngine extends GLEngine {

		PrjmRenderer renderer;
		private volatile PresetsContentHelper presetsContentHelper;
		private static final String TAG = "projectMLiveWallpaperEngine";

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (renderer != null) {
				renderer.done();
			}
			renderer = null;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Finds this engine by identity and moves its reference to the head of the list.
			// References whose engine was collected return null from get, so they never match and
			// are left in place.
			synchronized (engines) {
				Iterator<WeakReference<WallpaperEngine>> iterator = engines
						.iterator();
				while (iterator.hasNext()) {
					WeakReference<WallpaperEngine> wallpaperEngineWeakReference = iterator
							.next();
					WallpaperEngine wallpaperEngine = wallpaperEngineWeakReference
							.get();
					if (wallpaperEngine == this) {
						iterator.remove();
						engines.addFirst(wallpaperEngineWeakReference);
						break;
					}
				}
			}
			if (visible) {
				renderer.onResume();
			} else {
				renderer.onPause();
			}
			super.onVisibilityChanged(visible);
		}

		public WallpaperEngine(SharedPreferences settings) {
			// With false, the config chooser asks for a config without a depth buffer, as in
			// GLSurfaceView.
			setEGLContextClientVersion(2);
			setEGLConfigChooser(false);
			setTouchEventsEnabled(true);

			presetsContentHelper = new PresetsContentHelper(getApplicationContext());
			renderer = new PrjmRenderer(new SettingsContentHelper("WALLPAPER_ROLE", getApplicationContext()));
			// Preset switch events are ignored; only initialization is acted on.
			renderer.setListener(new ProjectMListener() {

				@Override
				public void onPresetSwitchEvent(boolean isHardCut, int newIdx) {
				}

				@Override
				public void onInitialized(PrjmRenderer renderer) {
					// The presets asked for here go to this engine's renderer.
					Wallpaper.this.setRenderer(renderer);
					PresetFileManager presetFileManager = new PresetFileManager(
							Wallpaper.this);
					presetFileManager.initializePresets(Wallpaper.this);

				}

			});

			// The unqualified call is GLEngine's, which installs the renderer for drawing. The
			// qualified call only updates the service's shared field.
			setRenderer(renderer);
			Wallpaper.this.setRenderer(renderer);
			// continuous rendering
			setRenderMode(1);
		}

	}

	/**
	 * Null until the first engine is constructed.
	 */
	public PrjmRenderer getRenderer() {
		return renderer;
	}

	/**
	 * The engine's listener passes this service to PresetFileManager.initializePresets as the
	 * PresetFileWatcher.
	 */
	@Override
	public void onInitialized(
			Collection<ContentItem<Preset>> presetCollection) {
		// Goes to the renderer of the engine that asked, which set itself on initialization.
		renderer.refreshPlaylist(presetCollection);
	}

	public void setRenderer(PrjmRenderer renderer) {
		this.renderer = renderer;
	}

}
