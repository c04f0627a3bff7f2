package com.melvero.mca.go.common.widgets.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the buttons of ButtonsRecyclerView's two-column grid: space under every button and
 * half of it on each side of the middle between two buttons that share a row. The first button,
 * and the second one when there are an even number of buttons, fill their row.
 */
public class PaddingDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int buttonCount;

    public PaddingDecoration(int space, int buttonCount) {
        this.space = space;
        this.buttonCount = buttonCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int fullRows = (buttonCount % 2 == 0) ? 2 : 1;
        outRect.bottom = space;
        if (position >= fullRows) {
            if ((position - fullRows) % 2 == 0) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
    }
}
