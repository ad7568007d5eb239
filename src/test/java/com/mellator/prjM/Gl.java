package com.mellator.prjM;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * Plays the GL thread's part, which never draws under Robolectric, and waits for what the
 * renderer reports back.
 */
public final class Gl {

    private Gl() {
    }

    /** Surface created and changed (which initializes the renderer), then a few frames. */
    public static void start(PrjmRenderer renderer) throws Exception {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 480);
        frames(renderer, 2);
    }

    public static void frames(PrjmRenderer renderer, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
        settle(renderer);
    }

    /** Waits for the preset switch events on the renderer's executor, then runs the UI thread. */
    public static void settle(PrjmRenderer renderer) throws Exception {
        ((ExecutorService) renderer.executor).submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds, for work that background threads post. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
