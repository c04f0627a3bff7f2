/*
 * A CheckedTextView whose four constructors all run applyAttributes after the superclass
 * constructor. This applies the custom font and the text or hint from the XML attributes,
 * whichever constructor is used.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * Decorador de un TextView CheckBox
 */
public class DecoratorCheckedTextView extends CheckedTextView {
	
	//======================================================================================================
	// CONSTRUCTOR
	//======================================================================================================
	
	/**
	 * Constructor
	 */
	public DecoratorCheckedTextView (Context context) {
		super(context);
		// Built from code there is no XML attribute set, so null is passed in its place.
		applyAttributes(context, null);
	}

	public DecoratorCheckedTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public DecoratorCheckedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(context, attrs);
	}

	public DecoratorCheckedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(context, attrs);
	}
	
	//======================================================================================================
	// PRIVATE METHODS
	//======================================================================================================
	
	/**
	 * Aplicar fuente
	 */
	private void applyAttributes(final Context context, final AttributeSet attrs) {
		// The font is applied first and the text or hint second, in the order written, both on
		// this already-constructed view.
		TextViewHelper.INSTANCE.applyCustomFont(this, context, attrs);
		TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
	}
}
