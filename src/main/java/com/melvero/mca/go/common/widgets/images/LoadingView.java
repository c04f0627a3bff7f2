/*
 * Image view that shows a loading animation from construction on: setup sets the loading drawable
 * as background and starts it at once.
 */
package com.melvero.mca.go.common.widgets.images;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cl.movistarplay.R;

/**
 * LoadingView
 *
 * Common ImageView specific loading class.
 *
 */

public class LoadingView extends ImageView
{

    // DATA MEMBERS

    // The actual animation
    private AnimationDrawable animation;
    
    // CONSTRUCTORS

    public LoadingView(Context context) {
        super(context);
        setup();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        setBackgroundResource(R.drawable.loading);
        startAnimation();
    }

    private void startAnimation() {
        if (animation == null) {
            // The cast requires the loading resource to be an AnimationDrawable; the null check on
            // the field keeps a second call from casting and starting it again.
            animation = (AnimationDrawable) getBackground();
            animation.start();
        }
    }
    
}
