/*
 * Backs a single-choice list of filter rows, each showing a ThematicItem name with a check box.
 * selectedId names the one checked row: binding checks the row whose id matches it and colors that
 * row through its TransitionDrawable background. A click on an unchecked row toggles and animates
 * it, then selectItem stores the id, rebinds every row and reports the change to the
 * FilterListener.
 */
package com.melvero.mca.go.thematic.adapters;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import cl.movistarplay.R;

import com.melvero.mca.go.thematic.listeners.FilterListener;
import com.melvero.mca.go.thematic.models.ThematicItem;

import java.util.ArrayList;
import java.util.List;

public final class ThematicFilterAdapter extends RecyclerView.Adapter {

    private List<ThematicItem> items = new ArrayList<>();
    private FilterListener listener;
    /**
     * The id of the checked row, or -1 when nothing is selected.
     */
    private long selectedId;

    public ThematicFilterAdapter(List<ThematicItem> items, long selectedId, FilterListener listener) {
        this.items = items;
        this.listener = listener;
        this.selectedId = selectedId;
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_checkbox_filter, parent, false);
        return new ThematicFilterAdapter.FilterViewHolder(itemView, this);
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter.FilterViewHolder viewHolder = (com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter.FilterViewHolder) holder;
        ThematicItem item = this.items.get(position);
        final long id = item.getId();
        viewHolder.nameView.setText(item.getName());
        // onClick reads this tag back to learn which item the reused row currently shows.
        viewHolder.checkBox.setTag(id);
        viewHolder.checkBox.setChecked(this.selectedId == id);

        Context context = viewHolder.itemView.getContext();
        // The row background must be a TransitionDrawable or the cast fails. Resetting it clears
        // any state left from an earlier item in this reused view before updateState applies the
        // checked look again.
        TransitionDrawable background = (TransitionDrawable) viewHolder.itemView.getBackground();
        background.resetTransition();
        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_item_no_checked));
        viewHolder.updateState(this.selectedId == id);
    }

    public final void selectItem(long id, boolean selected) {
        // Deselecting clears the selection to -1 whatever id is given, e.g. selectItem(5, false)
        // while 3 is selected clears 3.
        this.selectedId = selected ? id : -1;
        // Rebinding every row is what unchecks the previously checked row.
        this.notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onCheckedChanged(id, selected);
        }

    }

    public static final class FilterViewHolder extends ViewHolder implements OnClickListener {

        private ThematicFilterAdapter adapter;
        private View itemView;
        /**
         * Length of the background transition in milliseconds.
         */
        private static int ANIMATION_DURATION = 200;

        public TextView nameView;
        public CheckedTextView checkBox;

        public FilterViewHolder(View itemView, ThematicFilterAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;

            nameView = itemView.findViewById(R.id.filter_subchannel_name);
            checkBox = itemView.findViewById(R.id.filter_subchannel_checkbox);

            itemView.setOnClickListener(this);
            itemView.setTag(this);
        }

        @Override
        public final void onClick(View v) {
            // Clicking the row that is already selected does nothing, so a click can never
            // deselect a row.
            long idItem = (long) checkBox.getTag();
            if (idItem != adapter.selectedId) {
                checkBox.toggle();
                updateState(checkBox.isChecked());
                adapter.selectItem(idItem, checkBox.isChecked());
            }
        }

        /**
         * Checked rows get the checked text color and fade the background in. The unchecked branch
         * acts only when the box is still checked; it jumps the transition to its end and then
         * reverses it.
         */
        private void updateState(boolean isChecked) {
            Context context = itemView.getContext();
            TransitionDrawable background = (TransitionDrawable) itemView.getBackground();
            if (isChecked) {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_item_checked));
                background.startTransition(ANIMATION_DURATION);
            } else {
                if (checkBox.isChecked()) {
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_item_no_checked));
                    background.startTransition(0);
                    background.reverseTransition(ANIMATION_DURATION);
                }
            }
        }
    }
}
