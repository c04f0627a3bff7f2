/*
 * Text input field that, in each constructor, first applies text or hint from the layout
 * attributes and a fixed regular typeface, then installs an insertion action mode callback on API
 * 27 only. The callback keeps the system insertion menu but hides its autofill entry. It holds no
 * state, lets the mode start, and leaves item clicks to the default handling.
 */
package com.melvero.mca.go.common.widgets.edittexts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.textfield.TextInputEditText;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.util.TextViewHelper;
import com.melvero.mca.go.common.widgets.fonts.FontStyle;

/**
 * NovumInputEditText
 *
 * Basic EditText decorator with a custom font and string resources
 *
 */

public class NovumInputEditText extends TextInputEditText
{

    public NovumInputEditText(Context context) {
        super(context);
        applyAttributes(context, null);
        installInsertionCallback();
    }

    public NovumInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        installInsertionCallback();
    }

    public NovumInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        installInsertionCallback();
    }

    // PRIVATE METHODS

    private void applyAttributes(Context context, AttributeSet attrs) {

        TextViewHelper.INSTANCE.applyTextOrHint(this, attrs);
        // The font style is always REGULAR, whatever attrs holds, and it is set after the text or
        // hint is applied.
        setTypeface(FontUtils.getTypeface(context, FontStyle.REGULAR));

    }

    private void installInsertionCallback(){

        // On API 27 the autofill entry is hidden from the insertion action mode
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    // Returning true lets the insertion menu be created; false would cancel the
                    // action mode.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    // findItem yields null when the menu has no autofill entry, so the item is
                    // hidden only when present.
                    MenuItem autofillItem = menu.findItem(android.R.id.autofill);
                    if (autofillItem != null) {
                        autofillItem.setVisible(false);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    // Returning false handles no click here, so every item keeps its default
                    // behaviour.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
        }

    }

}
