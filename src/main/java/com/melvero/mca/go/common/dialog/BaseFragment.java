package com.melvero.mca.go.common.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvero.mca.go.common.util.DeviceUtils;

/**
 * Base fragment. Every fragment of the application should extends this one in order to
 * reuse the different functionality here defined
 */
public class BaseFragment extends Fragment {
	
	////////////////////////////////////////////////
	// ATTRIBUTES 
	////////////////////////////////////////////////
	
	/** Controls if a fragment has been loaded first time or not*/
	protected boolean firstResume = true;
	
	/** Controls if when a fragment has been resumed should be load first time*/
	protected boolean firstLoad = true;
	
	public boolean isTablet = true;
	
	/***********************************************************	
	 *## OVERRIDE METHODS 
	 ********************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isTablet reads true until this runs, because its value comes from the host activity
		// here.
		isTablet = DeviceUtils.isTablet(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume, so a subclass that checks firstResume after calling super
		// already sees false on the first resume.
		firstResume = false;
	}
	
	/***********************************************************	
	 *## COMMON METHODS 
	 ********************************************************/
	
	/**
	 * Disable firstLoad, this is useful to avoid doing for example when the fragment is resumed
	 * something that we don't want to execute.
	 */
	public final void disableFirstLoad() {
		firstLoad = false;
	}
}
