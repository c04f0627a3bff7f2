/*
 * Supplies the pages of the My contents pager from a list of drawer tab items. Each item's badge
 * resource value is turned into a MyTvType, and getItem returns the fragment for that type. It
 * creates the fragment on first request and then reuses the same instance from a field. Page
 * titles come from the items' names. getItemPosition marks every page as changed, so
 * notifyDataSetChanged makes the pager ask for its pages again.
 */
package com.melvero.mca.go.mycontents.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melvero.mca.go.common.drawer.items.DrawerItem;
import com.melvero.mca.go.d2p.D2PDownloadsFragment;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.go.mycontents.finishedrecordings.MyTVFutureRecordingsFragment;
import com.melvero.mca.go.mycontents.fragments.MyTVFinishedRecordingsFragment;
import com.melvero.mca.go.mycontents.finishedrecordings.MyContentsFragment;
import com.melvero.mca.go.mycontents.finishedrecordings.TransactionalMyTvFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My contents TABs adapter.
 * <p/>
 * This adapter contains these fragments:
 * - Watched
 * - Wishlist
 * - Follow
 * - Future recordings
 * - Finished recordings
 * - Transactional (rented)
 * - D2P downloads
 *
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private String TAG = TabPagerAdapter.class.getSimpleName();

	/** Current fragments */
	private MyContentsFragment watchedFragment = null;
	private MyContentsFragment wishlistFragment = null;
	private MyContentsFragment followFragment = null;
	private MyTVFutureRecordingsFragment futureRecordingsFragment = null;
	private MyTVFinishedRecordingsFragment finishedRecordingsFragment = null;
	private TransactionalMyTvFragment transactionalFragment = null;
	private D2PDownloadsFragment d2pFragment = null;

	/** List containing all tabs to be shown */
	public final List<DrawerItem<?,?>> items = new ArrayList<DrawerItem<?,?>>();


	/**
	 * Constructor
	 */
	public TabPagerAdapter(FragmentManager fm, List<DrawerItem<?,?>> tabList) {
		super(fm);
		// The tab list is copied, so later changes to the caller's list do not change the pages.
		items.addAll(tabList);
	}


	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		final DrawerItem<?,?> item = items.get(position);
		// The title is the text of the tab item's name at that position.
		return item.getName().getText();
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragmentItem = null;

		final DrawerItem<?,?> tab = items.get(position);

		// The tab's badge resource value is read as the MyTvType; for a type with no case here,
		// fragmentItem stays null and null is returned.
		switch(MyTvType.fromValue(tab.getBadgeRes())) {

		case WATCHED:
			// Each type's fragment is created once and cached, so a later getItem for the same
			// type returns the existing instance, even at a different position.
			if(watchedFragment == null) {
				watchedFragment = MyContentsFragment.newInstance(MyTvType.WATCHED);
			}
			fragmentItem = watchedFragment;
			break;
		case WISHLIST:
			if(wishlistFragment == null) {
				wishlistFragment = MyContentsFragment.newInstance(MyTvType.WISHLIST);
			}
			fragmentItem = wishlistFragment;
			break;
		case FOLLOW:
			if(followFragment == null) {
				followFragment = MyContentsFragment.newInstance(MyTvType.FOLLOW);
			}
			fragmentItem = followFragment;
			break;
		case FUTURE_RECORDINGS:
			if(futureRecordingsFragment == null) {
				MyTVFutureRecordingsFragment.Companion compan = MyTVFutureRecordingsFragment.Companion;
				Bundle bundle = new Bundle();
				// These recording fragments are built directly, and their type is passed through
				// the arguments bundle under the "my_tv_type" key.
				bundle.putInt("my_tv_type", MyTvType.FUTURE_RECORDINGS.value);
				MyTVFutureRecordingsFragment fragment = new MyTVFutureRecordingsFragment();
				fragment.setArguments(bundle);
				futureRecordingsFragment = fragment;
			}
			fragmentItem = futureRecordingsFragment;
			break;
		case FINISHED_RECORDINGS:
			if(finishedRecordingsFragment == null) {
				MyTVFinishedRecordingsFragment.Companion compan = MyTVFinishedRecordingsFragment.Companion;
				Bundle bundle = new Bundle();
				bundle.putInt("my_tv_type", MyTvType.FINISHED_RECORDINGS.value);
                MyTVFinishedRecordingsFragment fragment = new MyTVFinishedRecordingsFragment();
                fragment.setArguments(bundle);
                finishedRecordingsFragment = fragment;
			}
			fragmentItem = finishedRecordingsFragment;
			break;
		case TRANSACTIONAL:
			if(transactionalFragment == null) {
				transactionalFragment = TransactionalMyTvFragment.newInstance();
			}
			fragmentItem = transactionalFragment;
			break;
		case D2P:
			if(d2pFragment == null) {
				D2PDownloadsFragment.Companion companion = D2PDownloadsFragment.Companion;
				// Created with no arguments bundle, unlike the two recording fragments.
				d2pFragment = new D2PDownloadsFragment();
			}
			fragmentItem = d2pFragment;
			break;
		}

		return fragmentItem;
	}


	/**
	 * Return POSITION_NONE to force the fragment's recreation.
	 * This is needed when calling <code>notifyDataSetChanged()</code>
	 */
	@Override
	public int getItemPosition(Object object) {
		// With this, the pager treats each page as gone and calls getItem again, which returns the
		// cached fragment for that tab's type.
		return POSITION_NONE;
	}

}
