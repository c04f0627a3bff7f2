package com.melvero.mca.go.common.widgets.edittexts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * DecoratorEditText
 *
 * EditText decorator with two additional capabilities
 * 1) it allows to set a custom font
 * 2) it allows to use string resources
 *
 */

public class DecoratorEditText extends EditText
{

    // CONSTRUCTORS

    public DecoratorEditText(Context context) {
        // Each constructor repeats the same setup, since inflation and code may call any one of
        // them; attrs is null here.
        super(context);
        setType(context, null);
    }

    public DecoratorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context, attrs);
    }

    public DecoratorEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context, attrs);
    }

    // PRIVATE METHODS

	private void setType(Context context, AttributeSet attrs) {
        // The font and text helpers both read attrs and are also called when it is null.
        TextViewHelper.INSTANCE.applyCustomFont(this, context, attrs);
        TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
    }
	
}
