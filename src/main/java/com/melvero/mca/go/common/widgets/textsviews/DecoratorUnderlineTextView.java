/*
 * Keeps the whole text of a DecoratorTextView underlined. After construction and after every text
 * change, the current text is wrapped in a SpannableString with an UnderlineSpan over its full
 * length and set back. The underlining flag stops the setText inside applyUnderline from
 * re-entering through the watcher.
 */
package com.melvero.mca.go.common.widgets.textsviews;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

public class DecoratorUnderlineTextView extends DecoratorTextView {

    public DecoratorUnderlineTextView(Context context)
    {
        super(context);
        setUpListeners();
    }

    public DecoratorUnderlineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setUpListeners();
    }

    public DecoratorUnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setUpListeners();
    }

    /**
     * Field initializers run after the superclass constructor, so text set during
     * DecoratorTextView's setup is underlined only by the direct call in setUpListeners.
     */
    private boolean underlining = false;

    private void setUpListeners(){
        addTextChangedListener(new TextWatcher(){
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public final void afterTextChanged(Editable s){
                if (underlining) return;
                applyUnderline();
            }
        });

        applyUnderline();
    }

    private void applyUnderline(){
        // The setText below fires afterTextChanged; this flag makes that nested call return early.
        // It is cleared afterwards so that later text changes are underlined again.
        if (underlining) return;
        underlining = true;

        SpannableString content = new SpannableString(getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);

        underlining = false;
    }
}
