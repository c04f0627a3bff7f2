package com.melvero.mca.go.common.widgets.progressbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.melvero.mca.go.player.ui.model.PlayerMode;

/**
 * Uniformiza el comportamiento de todos los controladores de posición.
 */
public class DecoratorSeekBar extends AppCompatSeekBar {
    public PlayerMode playerMode;

    /**
     * Constructores sin funcionalidades adicionales
     */
    public DecoratorSeekBar(Context context) {
        super(context);
    }

    public DecoratorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoratorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final String TAG = "DecoratorSeekBar";

    /**
     * Posición mínima del progreso.
     */
    public int minPosition = 0;

    /**
     * Method to animate a property.
     *
     * @param property - Property that is going to be animate
     * @param value    - Value to be animate
     */

    public final void animateProperty(String property, int value) {
        // ObjectAnimator needs a public int setter for the property; for example "progress" calls
        // setProgress. The value eases out over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, property, value);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void setPlayerMode(PlayerMode playerMode) {
        this.playerMode = playerMode;
    }


    /**
     * Mostrara u ocultara el thum del Seekbar
     *
     * @param visible Si se debe mostrar el thumb
     */
    public final void setThumbVisible(boolean visible) {
        // Hides the thumb by offsetting it 10000 px, far outside the bar, instead of removing its
        // drawable.
        if (visible) {
            this.setThumbOffset(0);
        } else {
            this.setThumbOffset(10000);

        }
    }

    public void setMinPosition(int minPosition) {
        this.minPosition = minPosition;
    }

    public static final class BlockingTouchListener implements View.OnTouchListener {
        final DecoratorSeekBar seekBar;
    
        public BlockingTouchListener(DecoratorSeekBar bar) {
            seekBar = bar;
        }
        
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }
}
