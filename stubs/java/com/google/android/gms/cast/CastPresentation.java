package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

/**
 * Stand-in for the cast framework's presentation (not rebuilt): a plain android.app.Presentation
 * on the remote display.
 */
public class CastPresentation extends Presentation {

    public CastPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }
}
