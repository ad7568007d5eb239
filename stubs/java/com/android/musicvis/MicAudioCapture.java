package com.android.musicvis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Stand-in audio device: the microphone through android.media.AudioRecord, 16-bit mono, each
 * sample scaled up by maxAudibleAmplify and clipped to the 16-bit range.
 */
public class MicAudioCapture extends AudioCapture {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES = 1024;

    private final double maxAudibleAmplify;
    private AudioRecord record;
    private final short[] data = new short[SAMPLES];

    public MicAudioCapture(double maxAudibleAmplify) {
        this.maxAudibleAmplify = maxAudibleAmplify;
    }

    @Override
    public void start() {
        if (record == null) {
            int size = Math.max(SAMPLES * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        }
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.startRecording();
        }
    }

    @Override
    public void stop() {
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
    }

    @Override
    public void release() {
        if (record != null) {
            record.release();
            record = null;
        }
    }

    @Override
    public boolean isValid() {
        return record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public int getAudioEncoding() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public short[] getRawDataShort() {
        int read = record == null ? 0 : record.read(data, 0, data.length);
        for (int i = 0; i < data.length; i++) {
            double scaled = i < read ? data[i] * maxAudibleAmplify : 0;
            data[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, scaled));
        }
        return data;
    }
}
