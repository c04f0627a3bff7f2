package com.melvero.mca.go.common.widgets.pagerslidingtabstrip.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter that also gives one icon resource used for all its tabs.
 */
public abstract class TabIconPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Return the background resource id for the tab background image
	 */
	abstract public int getIconResId();

	protected TabIconPagerAdapter(FragmentManager fm) {
		super(fm);
	}

}
