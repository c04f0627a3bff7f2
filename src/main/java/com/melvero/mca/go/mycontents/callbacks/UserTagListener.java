package com.melvero.mca.go.mycontents.callbacks;

import android.view.View;

import com.melvero.mca.go.mycontents.adapters.TaggedContentAdapter;
import com.melvero.mca.gvpclient.model.UserTag;

/**
 * Both callbacks report user actions: onTagClick carries the clicked tag, onFilterSelected the
 * selected item's view holder instead.
 */
public interface UserTagListener {
    
	/**
	 * User clicked a tagged content.
	 * @param v View clicked
	 * @param target Target tag
	 */
	public void onTagClick(View v, UserTag target);


    /**
	 * A filter was selected.
	 * @param holder Selected item's view holder
	 */
	public void onFilterSelected(TaggedContentAdapter.ContentViewHolder holder);
}
