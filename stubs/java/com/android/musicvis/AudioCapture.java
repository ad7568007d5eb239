package com.android.musicvis;

/**
 * Stand-in for the audio devices' capture base: a source of audio frames that PrjmRenderer
 * starts, polls and releases. Its two sources are VisualizerAudioCapture and MicAudioCapture.
 */
public abstract class AudioCapture {

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    /** True while the source delivers sound. */
    public abstract boolean isValid();

    /** AudioFormat.ENCODING_PCM_8BIT or ENCODING_PCM_16BIT. */
    public abstract int getAudioEncoding();

    public byte[] getRawData() {
        throw new UnsupportedOperationException("8-bit data");
    }

    public short[] getRawDataShort() {
        throw new UnsupportedOperationException("16-bit data");
    }
}
