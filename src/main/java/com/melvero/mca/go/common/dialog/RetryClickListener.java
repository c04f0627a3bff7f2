package com.melvero.mca.go.common.dialog;

import android.view.View;

/**
 * Listener for retry click for a GridFragment.
 */
final class RetryClickListener implements View.OnClickListener {

    /****************************************** ATTRIBUTES ***************************************/

    /** Parent fragment */
    final GridFragment gridFragment;

    /******************************************** METHODS *******************************************/

    /**
	 * Constructor of this class.
	 * @param fragment Parent fragment which listener is linked to
	 */
    RetryClickListener(GridFragment fragment) {
        gridFragment = fragment;
    }

	/**
	 * {@inheritDoc OnClickListener#onClick(View)}
	 */
	@Override
	public final void onClick(View v) {
		// A retry reloads through the fragment's full loadData, not by repeating the last request.
		gridFragment.loadData();
	}
	
}
