package com.melvero.mca.go.common.widgets.progressbar;

import android.view.MotionEvent;
import android.view.View;

public final class DecoratorSeekBar$1 implements View.OnTouchListener {
        final DecoratorSeekBar seekBar;
    
        public DecoratorSeekBar$1(DecoratorSeekBar bar) {
            seekBar = bar;
        }
        
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    }
