/*
 * Button subclass whose three constructors each run the shared text-view helper right after the
 * superclass constructor, so a custom font and either text or hint come from the XML attributes.
 * Buttons built only from code pass null attributes.
 */
package com.melvero.mca.go.common.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * Apply style to Buttons from their xml attributes
 */
public class DecoratorButton extends Button
{
    public DecoratorButton( Context context )
    {
        super( context );
        applyDecorators( context, null );
    }

    /**
     * Shared by all three constructors; attrs is null only for the code-only constructor.
     */
    private void applyDecorators( Context context, AttributeSet attrs )
    {
        TextViewHelper.INSTANCE.applyCustomFont(this, context, attrs);
        TextViewHelper.INSTANCE.applyTextOrHint( this, attrs );
    }

    public DecoratorButton(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        applyDecorators( context, attrs );
    }

    public DecoratorButton(Context context, AttributeSet attrs, int defStyle)
    {
        super( context, attrs, defStyle );
        applyDecorators( context, attrs );
    }
}
