/*
 * Hosts the projectM renderer on an OpenGL ES 2 context with 32-bit RGBA surfaces. Its own context
 * and window-surface factories store the current EGL context and surface in fields, so the surface
 * factory can bind that context when it creates or destroys a surface. Before a surface is
 * destroyed, the renderer's textures are saved while the context is still current. Touch events,
 * pause and resume are all passed on to the renderer.
 */
package com.mellator.prjM.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellator.prjM.PrjmRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ProjectMGLSurfaceView extends GLSurfaceView {

	// Our Egl context and surface
	private EGLContext mContext;
	/**
	 * Shared by the two inner factories. GLSurfaceView creates the context before the window
	 * surface, so mContext is already set when createWindowSurface reads it.
	 */
	private EGLSurface mSurface;
    private PrjmRenderer mRenderer;
	private Context context;

    public ProjectMGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
		initialize();
    }
	
	public ProjectMGLSurfaceView(Context context) {
        super(context);
        initialize();
    }

    public ProjectMGLSurfaceView(Context context, PrjmRenderer renderer) {
        super(context);
        // Set before initialize so that initialize uses this renderer instead of building its own.
        mRenderer = renderer;
        initialize();
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Any Renderer that is not a PrjmRenderer fails this cast after the superclass has already
        // taken it.
        mRenderer = (PrjmRenderer) renderer;
    }

    /**
     * GLSurfaceView rejects a client version, config chooser or factory set after setRenderer, so
     * all of them come before the setRenderer call at the end.
     */
    protected void initialize() {
        // We have a version 2 context
        setEGLContextClientVersion(2);

        // We choose RGBA8888
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        // Set the format to 32 bits
        getHolder().setFormat(PixelFormat.RGBA_8888);

        // Set our factories
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());

        // The default preferences go to a renderer built here, only when none was passed in.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (mRenderer == null) {
		    mRenderer = new PrjmRenderer(prefs, context);
        }

        // Set the renderer
		setRenderer(mRenderer);

		// Returning true consumes every touch event after handing it to the renderer.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getRenderer().handleMotionEvent(event);
                return true;
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
        // Each lifecycle call goes to the superclass first, then to the renderer when there is
        // one.
        if (getRenderer() != null) getRenderer().onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if (getRenderer() != null) getRenderer().onResume();
	}
	
	/**
	 * Our Window surface factory to handle surface lifecycle
	 */
	class WindowSurfaceFactory implements EGLWindowSurfaceFactory
	{

		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object window) {
			// The surface is made current once and then detached, and GLSurfaceView binds it again
			// itself after this returns.
			mSurface = egl.eglCreateWindowSurface(display, config, window, null);
			
            egl.eglMakeCurrent(display, mSurface, mSurface, mContext);

            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, mContext);
			
			return mSurface;
		}

		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            // The stored surface and context are bound again so that save_textures runs with a
            // current GL context before the surface goes away.
            egl.eglMakeCurrent(display, mSurface, mSurface, mContext);
            getRenderer().save_textures();

			// Restore the default state
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

            // Destroy the surface
            egl.eglDestroySurface(display, surface);

            // Cleared so that no destroyed surface stays referenced until the next
            // createWindowSurface.
            mSurface = null;
        }
	}
	
	/**
	 * Our Context factory to handle context lifecycle
	 */
	class ContextFactory implements EGLContextFactory
	{
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
			// Our context attributes
			int[] attrs = {
					EGL_CONTEXT_CLIENT_VERSION, 2,
					EGL10.EGL_NONE
			};
			
			// Create our context
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrs);

			// The attributes ask for a version 2 client context. The context is stored so the
			// surface factory can bind it.
			mContext = context;
			
			return context;
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
			
			// Cleared after destruction, so mContext only ever refers to a live context.
			mContext = null;
		}
	}

    public PrjmRenderer getRenderer() {
        return mRenderer;
    }

}
