/*
 * Inflates a menu-button layout into this LinearLayout and shows a label in its text view, hiding
 * that view when there is no label. Only the two-argument constructor reads the label from the XML
 * attribute. The other constructors leave it empty, so their text is always hidden.
 */
package com.melvero.mca.go.mycontents.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.AppResources;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;

public class MyTVRemoveLayout extends LinearLayout {
    /**
     * Stays "" unless read from attributes. TypedArray.getString returns null for an absent
     * attribute, and inflateMenuButton treats null the same as empty.
     */
    private String label = "";

    public MyTVRemoveLayout(Context context) {
        super(context);

        inflateMenuButton(context);
    }

    public MyTVRemoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                AppResources.Styleables.MyTVRemoveLayout,
                0, 0
        );

        try {
            label = a.getString(0);
        } finally {
            a.recycle();
        }
        // Must follow the attribute read, because inflateMenuButton chooses text or GONE from the
        // label at that moment.
        inflateMenuButton(context);
    }

    public MyTVRemoveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateMenuButton(context);
    }

    private void inflateMenuButton(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, which is what lets
        // findViewById below find the text view.
        inflater.inflate(R.layout.widget_mytv_menu_button, this, true);

        DecoratorTextView menuText = (DecoratorTextView) findViewById(R.id.text_menu_button_mytv);

        if (menuText != null) {
            if (label != null && !label.equals("")) {
                menuText.setText(label);
            } else {
                menuText.setVisibility(GONE);
            }
        }
    }
}
