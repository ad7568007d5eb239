package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;

/**
 * Stand-in for the cast framework's remote display service (the framework and its device are
 * not rebuilt): a plain Service. The host that owns the remote display calls
 * onCreatePresentation with it and onDismissPresentation when it goes.
 */
public abstract class CastRemoteDisplayLocalService extends Service {

    public abstract void onCreatePresentation(Display display);

    public abstract void onDismissPresentation();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
