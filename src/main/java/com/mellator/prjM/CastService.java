/*
 * Renders the visualizer on a Cast remote display. The Cast framework calls onCreatePresentation
 * with a display, and the service builds a presentation whose content is a GL surface view driven
 * by the renderer passed in through setRenderer. onDismissPresentation tears that presentation
 * down. At most one presentation is held at a time, and a new one replaces the old. The renderer
 * field is read only when the presentation's onCreate runs, so setRenderer must be called before
 * then.
 */
package com.mellator.prjM;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.cast.CastPresentation;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;
import com.mellator.prjM.views.ProjectMGLSurfaceView;

public class CastService extends CastRemoteDisplayLocalService {

    private CastPresentation mPresentation;
    private PrjmRenderer _renderer;

    @Override
    public void onCreatePresentation(Display display) {
        // Any earlier presentation is dismissed first so only one stays attached to a display.
        dismissPresentation();
        mPresentation = new PrjmPresentation(this, display);
        // show throws a RuntimeException when the display is already gone. The catch then clears
        // the field so a dead presentation is not kept.
        try {
            mPresentation.show();
        } catch (RuntimeException ex) {
            // Couldn't show presentation - dismiss it.
            Log.e("projectM", "Unable to show presentation, display was removed.", ex);
            dismissPresentation();
        }
    }

    private void dismissPresentation() {
        // Does nothing when no presentation is held. Nulling the field makes repeated calls
        // harmless.
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    @Override
    public void onDismissPresentation() {
        dismissPresentation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public void setRenderer(PrjmRenderer renderer) {
        _renderer = renderer;
    }

    private class PrjmPresentation extends CastPresentation {

		public static final String SHARED_PREFS_NAME = "projectMsettings";

		public PrjmPresentation(Context context, Display display) {
            super(context, display);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			prefs.getBoolean("unlocked", false);
            // The renderer comes from the enclosing service's field at the moment the view is
            // built.
            ProjectMGLSurfaceView mGLView = new ProjectMGLSurfaceView(getContext(), _renderer);
            setContentView(mGLView);
            mGLView.onResume();
        }
    }
}
