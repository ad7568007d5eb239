/*
 * Drives a native projectM visualizer from a GLSurfaceView. The GL thread callbacks create or
 * reset the native instance, resize it and render frames, while onResume and onPause start and
 * release two audio sources. Each render call throttles to a fixed frame rate and picks an audio
 * source, switching between visualizer and microphone in AUTO mode. It then feeds that source's
 * latest samples to native code and draws. Every wrapper method uses the native handle in
 * projectM, so playlist and preset calls need a prior init and no done since then. Preset-switch
 * events reaching presetSwitchedEvent are forwarded to the listener on a background thread.
 */
package com.mellator.projectM;

import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import com.android.musicvis.AudioCapture;
import com.android.musicvis.MicAudioCapture;
import com.android.musicvis.VisualizerAudioCapture;
import com.mellator.projectM.contenthelpers.SettingsContentHelper;
import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.model.Preset;
import com.mellator.projectM.model.Settings;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PrjmRenderer implements GLSurfaceView.Renderer {
    /**
     * Sentinel index, the same -1 that getSelectedPresetIndex maps to null.
     */
    public static final int PRESET_INDEX_NONE = -1;

    static {
        // Loads the native library when the class is first used, before any native method below
        // can be called.
        System.loadLibrary("projectM");
    }

    /**
     * Opaque native instance handle. Zero means none: onSurfaceCreated uses this to choose between
     * init and reset, and done sets it back to zero.
     */
    private long projectM;
    /**
     * Time at which the last frame's throttling sleep ended, used by render to measure elapsed
     * time.
     */
    private long startTime;
    private int fps = 30;
    /**
     * A single worker thread, so listener callbacks from presetSwitchedEvent run off the caller's
     * thread, in the order they were posted.
     */
    final Executor executor = Executors.newSingleThreadExecutor();
    private ProjectMListener listener;
    private volatile SettingsContentHelper settingsContentHelper;
    private AudioCapture micAudioCapture;
    private AudioCapture vizAudioCapture;
    /**
     * Active source, set by onResume to one of the two fields above. Render reads from it and may
     * swap it in AUTO mode.
     */
    private AudioCapture audioCapture;
    private boolean auto_mic_enabled;

    public PrjmRenderer(SettingsContentHelper settingsContentHelper) {
        this.settingsContentHelper = settingsContentHelper;
        input_mode = AudioInputMode.AUTO;
    }

    /**
     * Example: with external storage at /sdcard this gives /sdcard/projectM, and
     * getPresetZipFilename appends /presets.zip to it.
     */
    public static String getPresetFolder() {
        return Environment.getExternalStorageDirectory() + File.separator + "projectM";

    }

    public static String getPresetZipFilename() {

        return getPresetFolder() + File.separator + "presets.zip";
    }

    /**
     * Stops, releases and drops both captures, so the next onResume creates fresh instances.
     */
    public void onPause() {

        if (micAudioCapture != null) {
            micAudioCapture.stop();
            micAudioCapture.release();
            micAudioCapture = null;
        }
        if (vizAudioCapture != null) {
            vizAudioCapture.stop();
            vizAudioCapture.release();
            vizAudioCapture = null;
        }

    }

    /**
     * Both sources are created and started whatever the mode, so AUTO failover in render can
     * switch between them without starting one. AUTO and VIZ both begin on the visualizer source.
     */
    public void onResume() {

        getSettingsContentHelper().getSettings();
        if (micAudioCapture == null) {
            micAudioCapture = new MicAudioCapture();
        }
        micAudioCapture.start();

        if (vizAudioCapture == null) {
            vizAudioCapture = new VisualizerAudioCapture();
        }
        vizAudioCapture.start();
        switch (input_mode) {
            case AUTO:
                audioCapture = vizAudioCapture;
                break;
            case VIZ:
                audioCapture = vizAudioCapture;
                break;
            case MIC:
                audioCapture = micAudioCapture;
                break;
            default:
                Log.w("PrjmRender", "unexpected input mode: " + input_mode);
                audioCapture = vizAudioCapture;
                break;
        }

        // Restarting the frame timer makes the first frame after resume measure its delay from
        // here, not from before the pause.
        startTime = System.currentTimeMillis();

    }

    protected SettingsContentHelper getSettingsContentHelper() {
        return settingsContentHelper;
    }

    /**
     * A zero handle means no native instance yet (first start, or after done), so one is created.
     * Otherwise the existing instance is reset for the new GL surface.
     */
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        if (projectM == 0) {

            init();
        } else {

            reset();
        }

    }

    public void done() {
        Done(projectM);
        projectM = 0;
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Resizes the native output, then draws one frame right away at the new size.
        resize(w, h);
        render();
    }

    public void onDrawFrame(GL10 gl) {
        render();
    }

    /**
     * Creates the native instance from the current settings, then tells the listener, which may
     * now issue playlist or preset calls.
     */
    void init() {
        Settings settings = getSettingsContentHelper().getSettings();

        projectM = Init(settings);
        if (listener != null) {
            listener.onInitialized(this);
        }
    }

    public void resize(int w, int h) {
        Resize(projectM, w, h);
    }

    /**
     * Throttles, feeds audio, then draws. Example with fps 30: expectedDelay is 1000/30 = 33 ms.
     * If 10 ms passed since the last frame, it sleeps 33 - 10 - 5 = 18 ms. If 30 ms passed, the
     * result is -2, which is clamped to 0.
     */
    public void render() {
        long endTime = System.currentTimeMillis();

        // cap projectM to run at a fixed frame rate
        long dt = endTime - startTime;
        long expectedDelay = 1000 / fps;
        if (dt < expectedDelay) {
            long sleepTime = expectedDelay - dt - 5;
            try {

                Thread.sleep(Math.max(0, sleepTime));
            } catch (InterruptedException e) {
            }
        }

        // The timer resets after the sleep, so the next dt includes this frame's audio and render
        // time.
        startTime = System.currentTimeMillis();
        if (audioCapture != null) {
            // Validity is read once from the active source, before any swap.
            boolean isValid = audioCapture.isValid();
            // failover
            if (input_mode == AudioInputMode.AUTO) {

                // AUTO prefers the visualizer. From the mic it switches back as soon as the
                // visualizer reports valid; from the visualizer it falls back to the mic when the
                // visualizer is invalid. The new source is read in this same frame.
                if (audioCapture == micAudioCapture
                        && vizAudioCapture.isValid()) {


                    audioCapture = vizAudioCapture;
                } else if (audioCapture == vizAudioCapture && !isValid) {


                    audioCapture = micAudioCapture;
                }
            }

            // Chooses the short or byte overload by the source's encoding. Other encodings are
            // logged and no audio is sent, but the frame is still drawn.
            switch (audioCapture.getAudioEncoding()) {
                case AudioFormat.ENCODING_PCM_16BIT:
                    try {

                        receiveAudio(audioCapture.getRawDataShort());
                    } catch (Exception e) {

                        // ignore!
                    }
                    break;
                case AudioFormat.ENCODING_PCM_8BIT:
                    receiveAudio(audioCapture.getRawData());
                    break;
                default:
                    Log.e(getClass().getSimpleName(), "unknown encoding: "
                            + audioCapture.getAudioEncoding());
            }
        }
        Render(projectM);
    }

    /**
     * Instance (not static) native constructor; returns the handle stored in projectM.
     */
    private native long Init(Settings settings);

    private static native void Resize(long projectMPointer, int w, int h);

    private static native void Render(long projectMPointer);

    private static native int SelectedPresetIndex(long projectMPointer);

    private static native void Reset(long projectMPointer);

    private static native void SaveTextures(long projectMPointer);

    private static native void ReceiveAudio8(long projectMPointer, byte[] data);

    private static native void ReceiveAudio16(long projectMPointer, short[] data);

    private static native String GetPresetName(long projectMPointer, int index);

    private static native int GetPlaylistSize(long projectMPointer);

    private static native void SelectPreset(long projectMPointer, int index,
                                            boolean hardCut);

    private static native void NextPreset(long projectMPointer, boolean hardCut);

    private static native void RandomPreset(long projectMPointer, boolean hardCut);

    private static native void PreviousPreset(long projectMPointer);

    private static native void LockPreset(long projectMPointer);

    private static native boolean IsPresetLocked(long projectMPointer);

    private static native int AddPresetURL(String file, String name, int rating, long projectMPointer);

    private static native void InsertPresetURL(int index, String presetURL,
                                               String presetName, int rating, long projectMPointer);

    private static native void RemovePreset(int index, long projectMPointer);



    private static native void Done(long projectMPointer);

    private static native void ClearPlaylist(long projectMPointer);

    private static native void SetShuffleEnabled(long projectMPointer, boolean enabled);

    private static native boolean IsShuffleEnabled(long projectMPointer);

    public void reset() {
        Reset(projectM);
    }

    public void save_textures() {

        SaveTextures(projectM);
    }

    public void receiveAudio(byte[] data) {
        ReceiveAudio8(projectM, data);
    }

    public void receiveAudio(short[] data) {
        ReceiveAudio16(projectM, data);
    }

    public String getPresetName(int index) {
        return GetPresetName(projectM, index);
    }

    public int getPlaylistSize() {
        return GetPlaylistSize(projectM);
    }

    /**
     * Defaults to a hard cut, as do nextPreset and randomPreset without arguments.
     */
    public void selectPreset(int index) {
        selectPreset(index, true);
    }

    public void selectPreset(int index, boolean hardCut) {
        SelectPreset(projectM, index, hardCut);
    }

    public void nextPreset() {
        NextPreset(projectM, true);
    }

    public void randomPreset() {
        RandomPreset(projectM, true);
    }

    public void previousPreset() {
        PreviousPreset(projectM);
    }

    public void lockPreset() {
        LockPreset(projectM);
    }

    public boolean isPresetLocked() {
        return IsPresetLocked(projectM);
    }

    public void addPresetUrl(String file, String name, int rating) {

        AddPresetURL(file, name, rating, projectM);
    }

    public void insertPresetURL(int index, String presetURL,
                                String presetName, int rating) {
        InsertPresetURL(index, presetURL, presetName, rating, projectM);
    }

    public void removePreset(int index) {
        RemovePreset(index, projectM);
    }

    /**
     * Returns null instead of -1 for an absent selection; any other index is boxed as is.
     */
    public Integer getSelectedPresetIndex() {
        int index = SelectedPresetIndex(projectM);
        return index == -1 ? null : index;
    }

    public boolean isShuffleEnabled() {
        return IsShuffleEnabled(projectM);
    }

    public void setShuffleEnabled(boolean value) {
        SetShuffleEnabled(projectM, value);
    }

    public void clearPlaylist() {
        ClearPlaylist(projectM);
    }

    public ProjectMListener getListener() {
        return listener;
    }

    public void setListener(ProjectMListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is looked up when the task runs, not when it is posted, so a listener set or
     * cleared in between takes effect.
     */
    public void presetSwitchedEvent(final boolean hardCut, final int index) {
        Runnable r = new Runnable() {
            public void run() {

                if (getListener() != null) {

                    getListener().onPresetSwitchEvent(hardCut, index);
                }
            }
        };

        executor.execute(r);
    }

    public void randomPreset(boolean hardCut) {
        RandomPreset(projectM, hardCut);
    }

    public void nextPreset(boolean hardCut) {
        NextPreset(projectM, hardCut);
    }

    public AudioCapture getAudioCapture() {
        return audioCapture;
    }

    /**
     * Rebuilds the native playlist in the collection's iteration order, giving each entry an empty
     * name and the item's rating. An empty collection leaves the playlist cleared.
     */
    public void refreshPlaylist(Collection<ContentItem<Preset>> playList) {
        clearPlaylist();
        for (ContentItem<Preset> item : playList) {
            addPresetUrl(item.getContent().getUrl(), "", item.getContent()
                    .getRating());
        }
    }

    /**
     * Only the constructor assigns this, to AUTO. onResume and render branch on it.
     */
    private AudioInputMode input_mode;
}
