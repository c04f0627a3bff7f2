/*
 * A TextView for preference dialog text. Every constructor runs applyAttributes after the
 * superclass constructor, which applies text or hint from the attributes and then forces a fixed
 * size and the dialog text colour.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.TextViewHelper;

/**
 * Vista para el texto de diálogo de las preferencias
 */
public class DecoratorPreferenceDialogTextView extends TextView {
	
	//======================================================================================================
	// CONSTRUCTOR
	//======================================================================================================
	
	/**
	 * Constructor
	 */
	public DecoratorPreferenceDialogTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	public DecoratorPreferenceDialogTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}
	
	public DecoratorPreferenceDialogTextView(Context context) {
		super(context);
		// Built from code there is no XML attribute set, so null is passed in its place.
		applyAttributes(context, null);
	}
	//======================================================================================================
	// PRIVATE METHODS
	//======================================================================================================
	
	@SuppressLint("ResourceType")
	private void applyAttributes(Context context, AttributeSet attrs) {
		TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
		// getDimension already returns pixels scaled for the display, so the pixel unit keeps that
		// value as is; a scaled unit here would scale it a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
		// Applied after the superclass has read the XML, this colour overrides any textColor set
		// in the layout, as the size above does for textSize.
		setTextColor(context.getResources().getColor(R.color.textcolor_pref_dialog));
	}
}
