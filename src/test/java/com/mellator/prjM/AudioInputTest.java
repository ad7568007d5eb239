/*
 * Checks which audio input the renderer reads in each audio mode. Robolectric's shadow Visualizer
 * is fed silence or a tone, and its shadow AudioRecord is fed a constant level; the tests then
 * render frames and read the renderer's private capture fields. Every source change the renderer
 * reports is collected, so the tests check the sequence of switches as well as the final input.
 */
package com.mellator.prjM;

import static com.mellator.prjM.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Visualizer;

import com.android.musicvis.AudioCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio input, fed through Robolectric's Visualizer and AudioRecord. */
@RunWith(RobolectricTestRunner.class)
public class AudioInputTest {

    private final List<Boolean> sources = new ArrayList<Boolean>();

    /**
     * Stores the mode and a mic boost of 0.5 in the default preferences before building the
     * renderer, which reads them there. Every audioSourceChanged report lands in sources, with
     * true meaning the mic.
     */
    private PrjmRenderer renderer(String audioMode) throws Exception {
        prefs().edit().putString("audio_mode", audioMode).putFloat("mic_boost", 0.5f).commit();
        PrjmRenderer renderer = new PrjmRenderer(prefs(), RuntimeEnvironment.getApplication());
        renderer.setListener(new MainActivityTest.Recorder() {
            @Override
            public void audioSourceChanged(boolean isMic) {
                sources.add(isMic);
            }
        });
        return renderer;
    }

    /** The music on the output mix: silence (every sample 128) or a tone. */
    private static void music(PrjmRenderer renderer, final boolean playing) {
        AudioCapture capture = ReflectionHelpers.getField(renderer, "vizAudioCapture");
        Visualizer visualizer = ReflectionHelpers.getField(capture, "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // The Visualizer waveform is unsigned 8-bit centred on 128, so a buffer of all 128
                // is silence, and one sample raised to 200 is enough to count as sound.
                Arrays.fill(waveform, (byte) 128);
                if (playing) {
                    waveform[0] = (byte) 200;
                }
                return Visualizer.SUCCESS;
            }
        });
    }

    private static AudioCapture current(PrjmRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "audioCapture");
    }

    @Test
    public void automaticFallsBackToTheMicWhileNothingPlays() throws Exception {
        PrjmRenderer renderer = renderer("0");
        renderer.onResume();
        music(renderer, false);
        // Mode "0" starts on the visualizer; one frame of silence moves it to the mic, and one
        // frame with the tone moves it back.
        assertSame(ReflectionHelpers.getField(renderer, "vizAudioCapture"), current(renderer));

        renderer.render();
        assertSame(ReflectionHelpers.getField(renderer, "micAudioCapture"), current(renderer));
        music(renderer, true);
        renderer.render();
        assertSame(ReflectionHelpers.getField(renderer, "vizAudioCapture"), current(renderer));

        // Three reports: the visualizer at the start, then the switch to the mic, then the switch
        // back.
        assertEquals(List.of(false, true, false), sources);
    }

    @Test
    public void visualizerOnlyStaysOnTheVisualizer() throws Exception {
        PrjmRenderer renderer = renderer("1");
        renderer.onResume();
        music(renderer, false);

        // A frame of silence, which in mode "0" would switch to the mic, here leaves the
        // visualizer in place.
        renderer.render();

        assertSame(ReflectionHelpers.getField(renderer, "vizAudioCapture"), current(renderer));
        assertEquals(List.of(false), sources);
    }

    @Test
    public void micOnlyReadsTheMicScaledByTheBoost() throws Exception {
        // Both read paths fill every requested sample with 100 and report the full size as read,
        // so the mic level is the same whichever path the capture uses.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 100);
                return sizeInShorts;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // putShort follows the buffer's byte order, so native order is set for the shorts
                // to read back as 100.
                buffer.order(ByteOrder.nativeOrder());
                for (int i = 0; i < sizeInBytes / 2; i++) {
                    buffer.putShort((short) 100);
                }
                return sizeInBytes;
            }
        });
        PrjmRenderer renderer = renderer("2");
        renderer.onResume();

        renderer.render();

        AudioCapture mic = ReflectionHelpers.getField(renderer, "micAudioCapture");
        assertSame(mic, current(renderer));
        assertEquals(List.of(true), sources);
        // a boost of 0.5 amplifies by 1 + 4 * 0.5
        assertEquals(300, mic.getRawDataShort()[0]);
    }

    @Test
    public void mainActivityTellsWhichInputIsOn() throws Exception {
        prefs().edit().putString("audio_mode", "2").commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Mode "2" makes the activity announce the microphone in a toast as it starts.
        assertEquals("Audio input: microphone", ShadowToast.getTextOfLatestToast());
    }
}
