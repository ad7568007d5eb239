/*
 * Exercises the three hosts of the visualizer outside MainActivity: the live wallpaper engine, the
 * daydream and the cast presentation. Each helper redoes what the system host would, such as
 * setting the reported GL ES version before the wallpaper service is created or supplying the
 * dream's window, and the tests then read the services' fields through ReflectionHelpers. The
 * checks cover which playlist each renderer loads, whether it is locked, and that vizAudioCapture
 * is cleared when the view is hidden or destroyed.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Presentation;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.mellator.prjM.util.Utils;
import com.mellator.prjM.views.ProjectMGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The live wallpaper, the daydream and the cast presentation. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    static String presetUrl(String name) {
        // Builds the path the single-preset tests store in prefs and expect back from
        // getPresetName.
        return new File(Utils.getPresetFolder(RuntimeEnvironment.getApplication()), name + ".milk").getPath();
    }

    /** Creates the wallpaper service on a device with that GL ES version. */
    static Wallpaper wallpaper(int glEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0 and
        // 0x10000 is ES 1.0; it must be set before the service is created.
        info.reqGlEsVersion = glEsVersion;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        return Robolectric.buildService(Wallpaper.class).create().get();
    }

    /** Creates an engine of the service as the host does. */
    static WallpaperService.Engine engine(Wallpaper service) {
        WallpaperService.Engine engine = service.onCreateEngine();
        // onCreate is called by hand with the engine's own surface holder, as the wallpaper host
        // would after creating the engine.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void wallpaperPlaysTheCurrentPlaylistAndFollowsVisibility() throws Exception {
        // On an ES 1.0 device the engine is left with no renderer.
        assertNull(ReflectionHelpers.getField(engine(wallpaper(0x10000)), "renderer"));

        Wallpaper service = wallpaper(0x20000);
        WallpaperService.Engine engine = engine(service);
        PrjmRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        Gl.start(renderer);
        assertEquals(4, renderer.getPlaylistSize());
        assertFalse(renderer.isPresetLocked());

        engine.onVisibilityChanged(false);
        // Hiding the engine clears the renderer's audio capture; showing it again sets a new one.
        assertNull(ReflectionHelpers.getField(renderer, "vizAudioCapture"));
        new com.mellator.prjM.contenthelpers.PresetsContentHelper(RuntimeEnvironment.getApplication())
                .copy("All Presets", "Two", null);
        prefs().edit().putString("current_preset_playlist", "Two").commit();
        engine.onVisibilityChanged(true);
        assertNotNull(ReflectionHelpers.getField(renderer, "vizAudioCapture"));
        // Two is a copy of the same 4 presets, so the size stays 4 after the switch.
        assertEquals(4, renderer.getPlaylistSize());

        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch on the engine reaches the renderer's touchEvents, one entry for this one event.
        assertEquals(1, renderer.touchEvents.size());

        // a destroyed engine, such as a closed preview, gets no more playlists
        WallpaperService.Engine home = engine(service);
        PrjmRenderer homeRenderer = ReflectionHelpers.getField(home, "renderer");
        Gl.start(homeRenderer);
        // Only the first engine is destroyed; making the empty playlist current and showing the
        // second engine reloads that one to 0, while the destroyed one keeps 4.
        engine.onDestroy();
        new com.mellator.prjM.contenthelpers.PresetsContentHelper(RuntimeEnvironment.getApplication()).createPlaylist("Empty");
        prefs().edit().putString("current_preset_playlist", "Empty").commit();
        home.onVisibilityChanged(true);
        assertEquals(0, homeRenderer.getPlaylistSize());
        assertEquals(4, renderer.getPlaylistSize());
    }

    @Test
    public void wallpaperInSinglePresetModeLocksTheChosenPresetAndSavesSwitches() throws Exception {
        // Single preset mode is driven by two prefs: the flag and the path of the preset to show.
        prefs().edit().putBoolean("use_single_preset", true)
                .putString("single_preset_uri", presetUrl("Carol-Green_Spiral")).commit();
        WallpaperService.Engine engine = engine(wallpaper(0x20000));
        PrjmRenderer renderer = ReflectionHelpers.getField(engine, "renderer");

        Gl.start(renderer);

        // The playlist holds just that preset, selected at 0 and locked, and the index is written
        // back to preset_index.
        assertEquals(1, renderer.getPlaylistSize());
        assertEquals(presetUrl("Carol-Green_Spiral"), renderer.getPresetName(0));
        assertEquals(Integer.valueOf(0), renderer.getSelectedPresetIndex());
        assertTrue(renderer.isPresetLocked());
        assertEquals(0, prefs().getInt("preset_index", -1));
    }

    /** Starts the daydream as the dream host does: created, attached to a window, dreaming. */
    static Daydream dream() throws Exception {
        Daydream dream = Robolectric.buildService(Daydream.class).create().get();
        // A PhoneWindow with its decor view added takes the place of the window the dream host
        // would provide.
        PhoneWindow window = new PhoneWindow(dream);
        window.setWindowManager((WindowManager) dream.getSystemService(Context.WINDOW_SERVICE), null, "dream");
        window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
        // mWindow and mStarted are set by reflection in place of the host, before the attach and
        // dreaming-started callbacks run.
        ReflectionHelpers.setField(dream, "mWindow", window);
        dream.onAttachedToWindow();
        ReflectionHelpers.setField(dream, "mStarted", true);
        dream.onDreamingStarted();
        return dream;
    }

    @Test
    public void daydreamStaysHiddenWhileNotUnlocked() throws Exception {
        Daydream dream = dream();

        assertEquals(View.VISIBLE, dream.findViewById(R.id.message_text).getVisibility());
        // Without the unlocked pref the message shows and the visualizer view stays gone.
        assertEquals(View.GONE, dream.findViewById(R.id.projectM_daydream).getVisibility());
    }

    @Test
    public void unlockedDaydreamShowsTheVisualizerWithTheCurrentPlaylistAndLock() throws Exception {
        // preset_locked, set beforehand, must carry over to the daydream's renderer.
        prefs().edit().putBoolean("unlocked", true).putBoolean("preset_locked", true).commit();
        Daydream dream = dream();
        ProjectMGLSurfaceView view = dream.findViewById(R.id.projectM_daydream);
        assertEquals(View.GONE, dream.findViewById(R.id.message_text).getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        Gl.start(view.getRenderer());

        assertEquals(4, view.getRenderer().getPlaylistSize());
        assertTrue(view.getRenderer().isPresetLocked());

        // destroying the dream stops it, and so the visualizer's audio
        assertNotNull(ReflectionHelpers.getField(view.getRenderer(), "vizAudioCapture"));
        dream.onDestroy();
        assertNull(ReflectionHelpers.getField(view.getRenderer(), "vizAudioCapture"));
    }

    @Test
    public void unlockedDaydreamInSinglePresetModeShowsTheChosenPreset() throws Exception {
        prefs().edit().putBoolean("unlocked", true).putBoolean("use_single_preset", true)
                .putString("single_preset_uri", presetUrl("Bob-Fire-Storm")).commit();
        ProjectMGLSurfaceView view = dream().findViewById(R.id.projectM_daydream);

        Gl.start(view.getRenderer());

        assertEquals(1, view.getRenderer().getPlaylistSize());
        assertEquals(presetUrl("Bob-Fire-Storm"), view.getRenderer().getPresetName(0));
        assertEquals(Integer.valueOf(0), view.getRenderer().getSelectedPresetIndex());
        assertTrue(view.getRenderer().isPresetLocked());
    }

    @Test
    public void castShowsTheVisualizerOnTheRemoteDisplay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CastService service = Robolectric.buildService(CastService.class).create().get();
        // The renderer is built outside the service and handed in before any presentation exists.
        PrjmRenderer renderer = new PrjmRenderer(prefs(), app);
        service.setRenderer(renderer);
        // Adds a simulated display with 640 by 480 dp qualifiers and looks it up by the returned
        // id.
        int id = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(id);

        service.onCreatePresentation(display);
        Presentation first = ReflectionHelpers.getField(service, "mPresentation");
        assertTrue(first.isShowing());
        assertSame(display, first.getDisplay());
        View content = first.findViewById(android.R.id.content);
        // The presentation's content view holds the GL view as its first child, and that view uses
        // the renderer passed to setRenderer.
        ProjectMGLSurfaceView view = (ProjectMGLSurfaceView) ((android.view.ViewGroup) content).getChildAt(0);
        assertSame(renderer, view.getRenderer());

        // A second call for the same display dismisses the first presentation and shows a new one.
        service.onCreatePresentation(display);
        Presentation second = ReflectionHelpers.getField(service, "mPresentation");
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        // Dismissal hides the current presentation and clears the mPresentation field.
        service.onDismissPresentation();
        assertFalse(second.isShowing());
        assertNull(ReflectionHelpers.getField(service, "mPresentation"));
    }
}
