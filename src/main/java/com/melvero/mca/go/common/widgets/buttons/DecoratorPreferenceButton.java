/*
 * Button subclass whose constructors all end by applying one fixed look: text or hint from the XML
 * attributes, then a small text size, a preference-button text color, centered gravity, horizontal
 * padding and a background drawable.
 */
package com.melvero.mca.go.common.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * Apply style to PreferenceButton
 */
public class DecoratorPreferenceButton extends Button
{
    public DecoratorPreferenceButton( Context context )
    {
        super( context );
        applyPreferenceStyle( context, null );
    }

    private void applyPreferenceStyle( Context context, AttributeSet attrs )
    {
        TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
        // getDimension returns pixels, so the unit is set to PX to keep the value from being
        // scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_small));
        this.setTextColor(context.getResources().getColor(R.color.textcolor_pref_button));
        this.setClickable(true);
        this.setGravity(Gravity.CENTER);
        // These are raw pixels, not scaled by screen density; top and bottom padding are zero.
        int padding = 80;
        this.setPadding(padding, 0, padding, 0);
        this.setBackgroundResource(R.drawable.background_pref_button);
    }

    public DecoratorPreferenceButton(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        applyPreferenceStyle( context, attrs );
    }

    public DecoratorPreferenceButton(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
        applyPreferenceStyle( context, attrs );
    }
}
