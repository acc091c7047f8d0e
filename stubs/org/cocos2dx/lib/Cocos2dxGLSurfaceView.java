/*
 * getInstance returns the view built last. The overridden queueEvent would, in GLSurfaceView, run
 * events on the GL thread instead.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the Cocos2d-x engine's view. It has no renderer and no GL thread, so queued events
 * run at once on the caller's thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView s_instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        s_instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return s_instance;
    }

    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }
}
