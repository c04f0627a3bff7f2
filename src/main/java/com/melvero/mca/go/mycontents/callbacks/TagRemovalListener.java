package com.melvero.mca.go.mycontents.callbacks;

import com.melvero.mca.gvpclient.model.UserTag;

/**
 * Hears the user asking to remove a tagged content from a My TV list.
 */
public interface TagRemovalListener {

	void onTagRemoved(UserTag userTag);
}
