/*
 * AppCompat text field whose constructors only add, on API 27, an insertion action mode callback
 * that hides the autofill entry from the menu. On every other API level it behaves as a plain
 * AppCompatEditText. The callback keeps no state, lets the mode start, and leaves item clicks to
 * the default handling.
 */
package com.melvero.mca.go.common.widgets.edittexts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * PayTVEditText
 *
 * Basic AppCompatEditText specific class.
 *
 */

public class PayTVEditText extends AppCompatEditText {

    public PayTVEditText(Context context) {
        super(context);
        installInsertionCallback();
    }

    public PayTVEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        installInsertionCallback();
    }

    public PayTVEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        installInsertionCallback();
    }

    private void installInsertionCallback(){

        // On API 27 the autofill entry is hidden from the insertion action mode
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // SDK_INT is compared for equality, so API 26 and API 28 or later keep the default
            // insertion menu.
            setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    // The lookup can yield null when autofill is not offered; returning true keeps
                    // the menu shown either way.
                    MenuItem autofillItem = menu.findItem(android.R.id.autofill);
                    if (autofillItem != null) {
                        autofillItem.setVisible(false);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    // false means the callback consumes no item click.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {

                }
            });
        }

    }

}
