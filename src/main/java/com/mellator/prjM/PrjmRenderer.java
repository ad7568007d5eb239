/*
 * Drives a native projectM visualizer from a GLSurfaceView. The GL thread calls onSurfaceChanged,
 * which creates the native instance on first use, and onDrawFrame, which forwards touch input and
 * then calls render to pace frames, feed audio from the active capture, push pending track and
 * album-art images and draw. The native instance lives behind the long handle in projectM, where
 * zero means not yet created; some wrappers check it and others pass it straight through. onResume
 * and onPause start and release the microphone and visualizer captures according to the audio_mode
 * preference, while handleMotionEvent gathers touch and gesture state that each frame consumes.
 */
package com.mellator.prjM;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.gesturedetectors.RotateGestureDetector;
import com.android.musicvis.AudioCapture;
import com.android.musicvis.MicAudioCapture;
import com.android.musicvis.VisualizerAudioCapture;
import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.model.Preset;
import com.mellator.prjM.util.Utils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PrjmRenderer implements GLSurfaceView.Renderer {

    /**
     * Value the native selected-index call returns when nothing is selected;
     * getSelectedPresetIndex turns it into null.
     */
    public static final int PRESET_INDEX_NONE = -1;
    private Context context;

    /**
     * Time of the previous frame; render compares against it to sleep out the rest of the frame
     * interval, and onResume restarts it.
     */
    private long startTime;

    private SharedPreferences prefs;

    /**
     * Target frame rate, replaced by the fps preference in init; it must be positive because
     * render computes 1000 / fps.
     */
    private int fps = 30;

    /**
     * Surface size from onSurfaceChanged; handleMotionEvent divides pointer coordinates by these
     * to normalize them.
     */
    private int width = 0;
    private int height = 0;

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Both captures may exist at once; audioCapture points at whichever one render reads, and
     * sendAudioChanged compares it with the mic capture.
     */
    private AudioCapture vizAudioCapture;
    private AudioCapture micAudioCapture;
    private AudioCapture audioCapture;

    /**
     * Handle returned by Init, zero until then; volatile so a value written on one thread is seen
     * by others.
     */
    private volatile long projectM;
    private ProjectMListener listener;

    /**
     * Frame counter and window start used to report the measured frame rate about once a second.
     */
    private int fps_frames = 0;

    private long fps_time = System.currentTimeMillis();

    private long last_toast_time = System.currentTimeMillis();
    private long toast_interval = 180000; // every 3 minutes

    /**
     * Fed by handleMotionEvent; their listeners accumulate mScaleFactor and mRotation, which
     * onDrawFrame turns into TouchEffects outside Draw mode, and which return to neutral when a
     * gesture ends.
     */
    public ScaleGestureDetector mScaleDetector;
    float mScaleFactor = 1.f;
    public RotateGestureDetector mRotateDetector;
    float mRotation = 0.f;

    /**
     * Pending images handed in by the setters; the next render sends each one to native code once
     * and then clears the array reference.
     */
    private volatile int[] track_data;
    private volatile int track_width;
    private volatile int track_height;
    private volatile int[] album_art_data;
    private volatile int album_art_width;
    private volatile int album_art_height;

    /**
     * The detectors need a Context so they are built here; the native instance is not created
     * until the first surface change.
     */
    public PrjmRenderer(final SharedPreferences prefs, Context context) {
        super();
        this.prefs = prefs;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mRotateDetector = new RotateGestureDetector(context, new RotateListener());

        this.context = context;
    }

    /** Releases the audio captures and pauses projectM. */
    public void onPause() {
        // Each capture is stopped, released and nulled, so the next onResume builds a fresh one.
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

        // Skipped when no surface change has created the handle yet.
        if (projectM != 0) {
            Pause(projectM);
        }
    }

    /** Starts the audio captures for the selected audio mode. */
    public void onResume() {
        // Stored as a string preference, so a non-numeric value makes parseInt throw.
        int audioMode = Integer.parseInt(prefs.getString("audio_mode", "0"));
        if (audioMode != 1) { // mic is available unless visualizer only
            // In auto mode the mic capture is created but left stopped; render starts it only if
            // the visualizer stops being valid.
            if (micAudioCapture == null) {
                double maxAudibleAmplify;
                // mic_boost maps linearly to an amplification ceiling: 0 gives 1.0, 0.5 gives 3.0
                // and 1 gives 5.0.
                maxAudibleAmplify = (1.0 + 4.0 * prefs.getFloat("mic_boost", 0));
                micAudioCapture = new MicAudioCapture(maxAudibleAmplify);
            }
            if (audioMode == 2) {
                micAudioCapture.start();
            }
        }

        if (audioMode != 2) {
            if (vizAudioCapture == null) {
                vizAudioCapture = new VisualizerAudioCapture();
            }
            vizAudioCapture.start();
        }

        // select the input based on the selected preference
        switch (audioMode) {
            case 0: // Auto - start with the visualizer
            case 1: // Visualizer only
                audioCapture = vizAudioCapture;
                break;
            case 2: // Mic only
                audioCapture = micAudioCapture;
                break;
            default:
                Log.w("PrjmRender", "unexpected input mode: " + audioMode);
                audioCapture = vizAudioCapture;
                break;
        }

        // Tells the listener whether the mic is now the active source.
        sendAudioChanged();

        startTime = System.currentTimeMillis();
    }

    /**
     * Grows by one for each new touch and is never reset, giving each touch a distinct index for
     * the native call.
     */
    int numMotionEvents = 0;

    /**
     * Keeps touchEvents in step with down and up actions by pointer id, detects double taps, and
     * refreshes positions. With width 1080, x 540 becomes 0.5; with height 1920, y 480 becomes
     * 0.25 and then 0.75 once flipped so y points up.
     */
    public void handleMotionEvent(MotionEvent event) {
        if(mScaleDetector != null) {
            mScaleDetector.onTouchEvent(event);
        }
        if(mRotateDetector != null) {
            mRotateDetector.onTouchEvent(event);
        }

        int action = event.getActionMasked();

        // touch down
        if (action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN) {
            int id;
            // A secondary pointer's id comes from the action index; a first touch down is always
            // pointer 0.
            if(action == MotionEvent.ACTION_POINTER_DOWN) id = event.getPointerId(event.getActionIndex());
            else id = event.getPointerId(0);

            TouchEvent te = new TouchEvent();
            te.index = numMotionEvents++;
            touchEvents.put(id, te);
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP) {
            int id;
            if(action == MotionEvent.ACTION_POINTER_UP) id = event.getPointerId(event.getActionIndex());
            else id = event.getPointerId(0);

            touchEvents.remove(id);

            // A double tap is the last finger lifting within 300 ms of an earlier moment when all
            // fingers were up, e.g. ups at 1000 and 1250. Clearing lastTouchTime after a match
            // makes a third tap start over, and clearing it while fingers remain down keeps
            // multi-finger lifts from counting.
            if (touchEvents.size() == 0 && lastTouchTime != 0 && lastTouchTime + 300 > event.getEventTime()) {
                // double tapped
                if (getListener() != null) {
                    getListener().doubleTap();
                }
                lastTouchTime = 0;
            } else {
                // not double tap
                if (touchEvents.size() == 0) {
                    lastTouchTime = event.getEventTime();
                } else {
                    lastTouchTime = 0;
                }
            }
        }

        if (action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            // normalize coordinates to the surface size, with y pointing up

            for (int id=0; id<event.getPointerCount(); id++) {
                // Pointer index and pointer id differ, so the map is keyed by id; pointers with no
                // entry are ignored.
                int realId = event.getPointerId(id);
                TouchEvent te = touchEvents.get(realId);
                if (te != null) {
                    te.pressure = event.getPressure(id);
                    te.size = event.getSize(id);
                    te.x = event.getX(id) / width;
                    te.y = event.getY(id) / height;
                    te.y = -te.y + 1;
                }
            }
        }
    }

    /**
     * Because of the early return on newer API levels, a later surface change finds a live handle
     * and resizes it instead of calling init.
     */
    public void done() {
        // projectM is kept alive on API 14 and later
        if (Build.VERSION.SDK_INT >= 14) {
            return;
        }

        if (projectM != 0) {
            Done(projectM);
        }
        projectM = 0;
    }

    /**
     * Latest normalized state of one pointer; index comes from numMotionEvents, not from the
     * pointer id.
     */
    class TouchEvent {
        int index;
        float x;
        float y;
        float pressure;
        float size;
    }

    /**
     * Written by handleMotionEvent and iterated by onDrawFrame each frame; a concurrent map allows
     * that iteration while entries change without ConcurrentModificationException.
     */
    Map<Integer, TouchEvent> touchEvents = new ConcurrentHashMap<Integer, TouchEvent>();

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    /**
     * The first call stores the size and creates the native instance; later calls resize the
     * existing one, then either rescale textures when auto_texsize is on or reset, and draw one
     * frame at once.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;

        if (projectM == 0) {
            init();
            resize(width, height);
        }
        else {
            resize(width, height);
            if (prefs.getBoolean("auto_texsize", false)) {
                resize_textures(width, height);
            }
            else {
                reset();
            }
            render();
        }
    }

    /**
     * Draw mode sends every tracked touch each frame, so a finger held still keeps drawing. Other
     * modes send one combined effect: scale 1.2 gives expand 0.03 and a 90 degree turn gives angle
     * 0.135.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (prefs.getString("multi_touch_mode", "Draw").equals("Draw")) {
            for (TouchEvent event : touchEvents.values()) {
                this.touchEvent(event.index, event.x, event.y, event.size, event.pressure);
            }
        } else {
            TouchEffects(projectM, (mScaleFactor - 1) * .15f, mRotation * 0.0015f);
        }
        render();
    }

    /**
     * A single thread delivers preset-switch notifications in submission order without blocking
     * the caller.
     */
    final Executor executor = Executors.newSingleThreadExecutor();

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Scale compounds across events and is clamped, so 0.5 followed by 0.1 gives 0.05, which
         * becomes 0.1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaleFactor = 1.f;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        /**
         * Adds each rotation delta in degrees; onDrawFrame scales the running total.
         */
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotation += detector.getRotationDegreesDelta();

            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
            mRotation = 0.f;
        }
    }

    /**
     * Event time when all fingers last lifted; zero means no first tap is pending.
     */
    long lastTouchTime = 0;

    /**
     * Parses the mesh, texture, timing and fps preferences from strings and creates the native
     * instance; width and height must already be set. The listener is told only after the handle
     * is stored, so it can call back into the renderer.
     */
    void init() {
        int meshx = Integer.parseInt(prefs.getString("mesh_x", "24"));
        int meshy = Integer.parseInt(prefs.getString("mesh_y", "24"));    
        int texsize = Integer.parseInt(prefs.getString("texsize", "512"));
        int smoothDuration = Integer.parseInt(prefs.getString("smooth_duration", "6"));
        int presetDuration = Integer.parseInt(prefs.getString("preset_duration", "15"));
        fps = Integer.parseInt(prefs.getString("fps", "30"));
        boolean shuffle = prefs.getBoolean("shuffle", true);

        projectM = Init(meshx, meshy, texsize, fps, width, height, smoothDuration, presetDuration, shuffle,
                Utils.getPresetFolder(context));

        if (getListener() != null) {
            getListener().onInitialized(this);
        }
    }

    private native long Init(int meshx, int meshy, int texsize, int fps, int width, int height, int smoothDuration, int presetDuration, boolean shuffle, String presetFolder);
    
    public void resize(int width, int height) {
        Resize(projectM, width, height);
    }
    
    public void resize_textures(int width, int height) {
        ResizeTextures(projectM, width, height);
    }
    
    /**
     * Paces frames first: at 30 fps the interval is 33 ms, so if 20 ms have passed it sleeps 13
     * ms. About once a second it reports the measured rate, e.g. 29 frames over 1005 ms gives
     * about 28.9.
     */
    public void render() {
        long diffTime = System.currentTimeMillis() - startTime;
        long desiredMinTime = 1000 / fps;

        if (diffTime < desiredMinTime) {
            long sleepTime = desiredMinTime - diffTime;
            try {
                Thread.sleep(Math.max(0, sleepTime));
            } catch (InterruptedException e) {
            }
        }
            
        startTime = System.currentTimeMillis();
        if (startTime - fps_time > 1000) {
            // This local measured rate shadows the target fps field, which stays unchanged.
            double fps = fps_frames / ((startTime - fps_time) * 0.001);
            
            if (getListener() != null) {
                getListener().updateFps(fps);
            }
    
            fps_frames = 0;
            fps_time = startTime;
        }
        
        fps_frames ++;
        
    if (audioCapture != null) {
            boolean valid = audioCapture.isValid();

            // if we auto select which audio source to use, then switch when
            // needed.
            int audioMode = Integer.parseInt(prefs.getString("audio_mode", "0"));
            if (0 == audioMode) { // automatic
                // trying to use mic, but visualizer input just started
                if (audioCapture == micAudioCapture
                        && vizAudioCapture.isValid()) {
                    micAudioCapture.stop();
                    audioCapture = vizAudioCapture;
                    sendAudioChanged();
                } else {
                    // our source died! (or was null due to earlier mis-detection)
                    if (micAudioCapture != null 
                            && audioCapture == vizAudioCapture
                            && !valid) {
                        micAudioCapture.start();
                        audioCapture = micAudioCapture;
                        sendAudioChanged();
                    }
                }
            }

            // The capture's encoding selects the 8-bit or 16-bit native entry point; an exception
            // while reading 16-bit data is ignored and the frame still renders.
            switch (audioCapture.getAudioEncoding()) {
            case AudioFormat.ENCODING_PCM_8BIT:
                receiveAudio(audioCapture.getRawData());
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                try {
                    receiveAudio(audioCapture.getRawDataShort());
                } catch (Exception ex) {
                }
                break;
            default:
                Log.e(getClass().getSimpleName(),
                        "unknown encoding: " + audioCapture.getAudioEncoding());
                break;
            }
        }

        // Images set since the last frame reach native code once; clearing the reference makes
        // later frames skip them.
        if (track_data != null ) {
            SetTrackInfo(projectM, track_width, track_height, track_data, prefs.getBoolean("always_show_track_info", false));
            track_data = null;
        }
        if (album_art_data != null ) {
            SetAlbumArt(projectM, album_art_width, album_art_height, album_art_data);
            album_art_data = null;
        }

        Render(projectM);
    }

    /**
     * Reports true only when the active capture is the mic instance.
     */
    private void sendAudioChanged() {
        if (getListener() != null) {
            getListener().audioSourceChanged(
                    audioCapture == micAudioCapture);
        }
    }

    public void reset() {
        Reset(projectM);
    }
    
    public void save_textures() {
        if (projectM != 0) {
            SaveTextures(projectM);
        }
    }

    public void receiveAudio(byte[] data) {
        ReceiveAudio8(projectM, data);
    }
    
    public void receiveAudio(short[] data) {
        ReceiveAudio16(projectM, data);
    }

    public String getPresetName(final int position) {
        return GetPresetName(projectM, position);
        
    }
    
    public int getPlaylistSize() {
        return GetPlaylistSize(projectM);
    }

    /**
     * Defaults to a hard cut.
     */
    public void selectPreset( final int index) {
        selectPreset(index, true);
    }


    /**
     * Dimensions are stored before the volatile array, so render, which reads the array first,
     * also sees the matching width and height.
     */
    public void setAlbumArt(int width, int height, int[] adata) {
        album_art_width = width;
        album_art_height = height;
        album_art_data = adata;
    }

    public void setTrackInfo(int width, int height, int[] tdata) {
        track_width = width;
        track_height = height;
        track_data = tdata;

    }

    public void selectPreset( final int index, final boolean hardCut) {
        if (projectM != 0) {
            SelectPreset(projectM, index, hardCut);
        }
    }

    /**
     * The no-argument navigation forms always pass true as the native hardCut flag.
     */
    public void nextPreset() {
        NextPreset(projectM, true);
    }

    public void randomPreset() {
        RandomPreset(projectM, true);
    }

    public void previousPreset() {
        PreviousPreset(projectM, true);
    }

    public void lockPreset() {
        LockPreset(projectM);
    }

    /**
     * Returns false before the native instance exists.
     */
    public boolean isPresetLocked() {
        if (projectM != 0) {
            return IsPresetLocked(projectM);
        }
        return false;
    }

    /**
     * Static natives take the handle as an argument; Init alone is an instance method, and it
     * returns the handle.
     */
    private static native void Done(long projectM);
    private static native void Render(long projectM);

    private static native void Pause(long projectM);

    private static native void SetAlbumArt(long projectM, int width, int height, int[] data);

    private static native void SetTrackInfo(long projectM, int width, int height, int[] data,
            boolean always_show);

    private static native void ResizeTextures(long projectM, int w, int h);
    
    private static native void SaveTextures(long projectM);
    
    private static native void Resize(long projectM, int w, int h);
    
    private static native void Reset(long projectM);
    
    private static native void ReceiveAudio8(long projectM, byte[] data);
    
    private static native void ReceiveAudio16(long projectM, short[] data);

    private static native void TouchEffects(long projectM, float expand, float angle);
    
    private static native String GetPresetName(long projectM, int index);
    
    private static native int GetPlaylistSize(long projectM);

    private static native void SelectPreset(long projectM, int index, boolean hardCut);
    
    private static native void NextPreset(long projectM, boolean hardCut);
    
    private static native void RandomPreset(long projectM, boolean hardCut);
    
    private static native void PreviousPreset(long projectM, boolean hardCut);
    
    private static native void LockPreset(long projectM);
    
    private static native boolean IsPresetLocked(long projectM);
    
    /**
     * Unlike the natives above, the playlist-editing calls take the handle as their last argument.
     */
    private static native int AddPresetURL(String presetUrl, String presetName, int rating, long projectM);
    
    private static native void InsertPresetURL(int index, String presetUrl, String presetName, int rating, long projectM);
    
    private static native void RemovePreset(final int index, long projectM);
    
    private static native int SelectedPresetIndex(long projectM);
    
    private static native boolean IsShuffleEnabled(long projectM);
    
    private static native void SetShuffleEnabled(long projectM, boolean enabled);
    
    private static native void TouchEvent(long projectM, int index, float x, float y, float pressure, float size);

    private static native void ClearPlaylist(long projectM);

    public ProjectMListener getListener() {
        return listener;
    }

    public void setListener(ProjectMListener listener) {
        this.listener = listener;
    }

    static {
        // Loads the native library when the class is initialized, before any native method can
        // run.
        System.loadLibrary("projectM");
    }

    /**
     * Posts the notification to the executor, so the caller returns without waiting; the listener
     * is looked up when the task runs.
     */
    public void presetSwitchedEvent(final boolean hardCut, final int index) {
        Runnable notifier = new Runnable(){
            @Override
            public void run()
            {
                if(getListener() != null)
                {
                    getListener().onPresetSwitchEvent(hardCut, index);
                }
            }
        };

        executor.execute(notifier);

    }

    /**
     * The argument goes into the native hardCut position unchanged, so passing true matches the
     * no-argument form.
     */
    public void randomPreset(boolean smoothTransition) {
        RandomPreset(projectM, smoothTransition);
        
    }

    public void nextPreset(boolean smoothTransition) {
        NextPreset(projectM, smoothTransition);
        
    }

    public void previousPreset(boolean smoothTransition) {
        PreviousPreset(projectM, smoothTransition);
        
    }

    /**
     * Logs and skips the add before init instead of passing a zero handle.
     */
    public void addPresetUrl(String url, String presetName, int rating) {
        if (projectM != 0) {
            PrjmRenderer.AddPresetURL(url, presetName, rating, projectM);
        } else {
            Log.e("projectM", String.format("didn't add preset because projectM is null (url=%s, name=%s, rating=%d)", url, presetName,rating));
        }
    }

    public void insertPresetURL(int index, String url, String name, int rating) {
        InsertPresetURL(index, url, name, rating, projectM);
        
    }

    public void removePreset(int index) {
        RemovePreset(index, projectM);       
    }

    /**
     * Returns a boxed Integer so that both an uninitialized renderer and the PRESET_INDEX_NONE
     * result come back as null.
     */
    public  Integer getSelectedPresetIndex() {
        if (projectM != 0) {
            int index = SelectedPresetIndex(projectM);
            return (index == PRESET_INDEX_NONE) ? null : index;
        }
        return null;
    }

    public boolean isShuffleEnabled() {
        return (projectM == 0) ? false : IsShuffleEnabled(projectM);
    }

    public void setShuffleEnabled(boolean enabled) {
        SetShuffleEnabled(projectM, enabled);
    }

    /**
     * Takes size before pressure but passes pressure before size to the native call; onDrawFrame
     * relies on this order.
     */
    public void touchEvent(int index, float x, float y, float size, float pressure) {
        TouchEvent(projectM, index,x,y,pressure,size);
    }

    public void clearPlaylist() {
        if (projectM != 0) {
            PrjmRenderer.ClearPlaylist(projectM);
        }
    }


    /**
     * Replaces the native playlist with the given presets in iteration order, each with an empty
     * name and its rating. selectedPresets must not be null once initialized; before that, only
     * the count is logged.
     */
    public void refreshPlaylist(Collection<ContentItem<Preset>> selectedPresets) {
        if (projectM == 0)  {
            Log.e("projectM", String.format("didn't add %d presets because projectM is null.", (selectedPresets == null ? 0 : selectedPresets.size())));
        } else {
            clearPlaylist();

            // queue up the selected files
            for (ContentItem<Preset> item: selectedPresets) {
                this.addPresetUrl(item.getContent().getUrl(), "",item.getContent().getRating());
            }
        }
    }

    public boolean isInitialized() {
        return projectM != 0;
    }

}
