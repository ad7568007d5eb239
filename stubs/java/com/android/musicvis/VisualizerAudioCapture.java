package com.android.musicvis;

import android.media.AudioFormat;
import android.media.audiofx.Visualizer;

/**
 * Stand-in audio device: the output mix's 8-bit waveform through android.media.audiofx.Visualizer.
 * It is valid while the waveform can be read and is not silence (every sample at 128).
 */
public class VisualizerAudioCapture extends AudioCapture {

    private static final int SILENCE = 128;
    private static final int CAPTURE_SIZE = 1024;

    private Visualizer visualizer;
    private byte[] data;

    @Override
    public void start() {
        if (visualizer == null) {
            visualizer = new Visualizer(0);
            visualizer.setCaptureSize(CAPTURE_SIZE);
            data = new byte[CAPTURE_SIZE];
        }
        visualizer.setEnabled(true);
    }

    @Override
    public void stop() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    @Override
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public boolean isValid() {
        if (visualizer == null || !visualizer.getEnabled()
                || visualizer.getWaveForm(data) != Visualizer.SUCCESS) {
            return false;
        }
        for (byte b : data) {
            if ((b & 0xFF) != SILENCE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAudioEncoding() {
        return AudioFormat.ENCODING_PCM_8BIT;
    }

    @Override
    public byte[] getRawData() {
        if (visualizer != null) {
            visualizer.getWaveForm(data);
        }
        return data;
    }
}
