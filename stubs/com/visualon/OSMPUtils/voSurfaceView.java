/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): the surface the player
 * renders to, a plain SurfaceView.
 */
package com.visualon.OSMPUtils;

import android.content.Context;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {
    public voSurfaceView(Context context) {
        super(context);
    }
}
