/*
 * Maps a channel type and two feature flags to pager pages, each backed by one of four catalog
 * fragments: all, VOD, L7D and live. getCount, getPageTitle and getFragmentAt each repeat the same
 * table of type and flags, so any change to the page order must be made in all three. Fragments
 * are created on first request, cached for the adapter's life and given the RefreshListener.
 * updateFilters reaches only the fragments already created.
 */
package com.melvero.mca.go.thematic.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.thematic.catalog.BaseCatalogFragment;
import com.melvero.mca.go.thematic.catalog.L7DCatalogFragment;
import com.melvero.mca.go.thematic.catalog.LiveFragment;
import com.melvero.mca.go.thematic.catalog.ThematicCatalogFragment;
import com.melvero.mca.go.thematic.catalog.VodFragment;
import com.melvero.mca.gvpclient.cache.ServiceCache;
import com.melvero.mca.gvpclient.model.type.ChannelType;

public class ThematicPagerAdapter extends FragmentPagerAdapter {

    private String TAG = ThematicPagerAdapter.class.getSimpleName();
    private final String liveTitle;
    private final String vodTitle;
    private final String l7dTitle;
    private final String allTitle;
    /**
     * Live pages need the live OTT flag from the config, and L7D pages the advanced-TV flag from
     * ServiceCache; both are read once, in the constructor.
     */
    protected boolean liveEnabled;
    protected boolean l7dEnabled;
    private LiveFragment liveFragment;
    private VodFragment vodFragment;
    private L7DCatalogFragment l7dFragment;
    private ThematicCatalogFragment allFragment;
    private GridFragment.RefreshListener filter;
    private ChannelType channelType;
    /**
     * Given to fragments when they are created; updateFilters changes it for later ones.
     */
    private boolean showSubscribed;

    public ThematicPagerAdapter(FragmentManager fm, Context context, GridFragment.RefreshListener filter, ChannelType channelType, boolean showSubscribed) {
        super(fm);
        // Fallback titles, used until the matching fragment exists.
        liveTitle = context.getResources().getString(R.string.demand_title_live);
        vodTitle = context.getResources().getString(R.string.demand_title_vod);
        l7dTitle = context.getResources().getString(R.string.demand_title_l7d);
        allTitle = context.getResources().getString(R.string.demand_title_all);

        this.filter = filter;
        this.channelType = channelType;
        this.showSubscribed = showSubscribed;

        this.liveEnabled = AppConfiguration.DefaultImpls.isLiveOttEnabled(GvpConfigManager.INSTANCE);
        this.l7dEnabled = ServiceCache.hasAdvancedTv();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentAt(position);
    }

    @Override
    public int getCount() {
        // A two-source type has the all page plus both sources when its optional source is on,
        // otherwise one page. VOD_LIVE_L7D has all, VOD and each enabled source, e.g. live on and
        // L7D off gives all, VOD and live, which is 3.
        switch (channelType) {
            case VOD_L7D:
                return l7dEnabled ? 3 : 1;
            case VOD_LIVE:
                return liveEnabled ? 3 : 1;

            case LIVE_L7D:
                // Both branches after l7dEnabled give 1, so only both flags on give more than one
                // page.
                return (l7dEnabled && liveEnabled)
                        ? 3 : l7dEnabled
                        ? 1 : 1;

            case VOD_LIVE_L7D:
                return (l7dEnabled && liveEnabled) ?
                        4 : l7dEnabled ?
                        3 : liveEnabled ?
                        3 : 1;
            case VOD:
            case LIVE:
            case L7D:
                return 1;
            // NONE and any other unlisted type get no pages; initChannel in ThematicActivity maps
            // NONE to VOD_LIVE_L7D before building this adapter.
            default:
                return 0;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Titles follow the getFragmentAt order, position for position. With a type's optional
        // source off, the single page keeps one label, e.g. VOD_L7D without L7D is just VOD.
        switch (channelType) {
            case VOD_L7D:
                if (l7dEnabled) {
                    if (position == 0) {
                        return getAllTitle();
                    } else if (position == 1) {
                        return getVodTitle();
                    } else {
                        return getL7dTitle();
                    }
                } else {
                    return getVodTitle();
                }
            case VOD_LIVE:
                if (liveEnabled) {
                    if (position == 0) {
                        return getAllTitle();
                    } else if (position == 1) {
                        return getVodTitle();
                    } else {
                        return getLiveTitle();
                    }

                } else {
                    return getVodTitle();
                }
            case VOD_LIVE_L7D:
                if (l7dEnabled && liveEnabled) {
                    if (position == 0) {
                        return getAllTitle();
                    } else if (position == 1) {
                        return getVodTitle();
                    } else if (position == 2) {
                        return getL7dTitle();
                    } else {
                        return getLiveTitle();
                    }
                } else if (l7dEnabled) {
                    if (position == 0) {
                        return getAllTitle();
                    } else if (position == 1) {
                        return getVodTitle();
                    } else {
                        return getL7dTitle();
                    }
                } else if (liveEnabled) {
                    if (position == 0) {
                        return getAllTitle();
                    } else if (position == 1) {
                        return getVodTitle();
                    } else {
                        return getLiveTitle();
                    }
                } else {
                    return getVodTitle();
                }
            case VOD:
                return getVodTitle();
            case LIVE:
                return getLiveTitle();
            case L7D:
                return getL7dTitle();
            // With neither flag on, the single page is labeled as L7D.
            case LIVE_L7D:

                if (l7dEnabled && liveEnabled) {
                    if (position == 0) {
                        return getAllTitle();

                    } else if (position == 1) {
                        return getL7dTitle();
                    } else {
                        return getLiveTitle();
                    }
                } else if (l7dEnabled) {
                    return getL7dTitle();
                } else if (liveEnabled) {
                    return getLiveTitle();
                } else {
                    return getL7dTitle();
                }
            default:
                return "";

        }

    }

    /**
     * Once a fragment exists, its own buildTitle(false) replaces the string resource, so a title
     * can change after it is first shown.
     */
    private CharSequence getLiveTitle() {
        return null != liveFragment ? liveFragment.buildTitle(false) : liveTitle;
    }

    private CharSequence getVodTitle() {
        return null != vodFragment ? vodFragment.buildTitle(false) : vodTitle;
    }

    private CharSequence getL7dTitle() {
        return null != l7dFragment ? l7dFragment.buildTitle(false) : l7dTitle;
    }

    private CharSequence getAllTitle() {
        return null != allFragment ? allFragment.buildTitle(false) : allTitle;
    }

    /**
     * Position is not range-checked: any position past the last defined page returns the last
     * page's fragment, e.g. VOD_LIVE_L7D with both flags on and position 7 returns live.
     * Single-page cases ignore the position.
     */
    public final BaseCatalogFragment getFragmentAt(int position) {
        switch (channelType) {
            case VOD_L7D:
                if (l7dEnabled) {
                    if (position == 0) {
                        return getAllFragment();
                    } else if (position == 1) {
                        return getVodFragment();
                    } else {
                        return getL7dFragment();
                    }
                } else {
                    return getVodFragment();
                }
            case VOD_LIVE:
                if (liveEnabled) {
                    if (position == 0) {
                        return getAllFragment();
                    } else if (position == 1) {
                        return getVodFragment();
                    } else {
                        return getLiveFragment();
                    }
                } else {
                    return getVodFragment();
                }
            case VOD_LIVE_L7D:
                if (l7dEnabled && liveEnabled) {
                    if (position == 0) {
                        return getAllFragment();
                    } else if (position == 1) {
                        return getVodFragment();
                    } else if (position == 2) {
                        return getL7dFragment();
                    } else {
                        return getLiveFragment();
                    }
                } else if (l7dEnabled) {
                    if (position == 0) {
                        return getAllFragment();
                    } else if (position == 1) {
                        return getVodFragment();
                    } else {
                        return getL7dFragment();
                    }
                } else if (liveEnabled) {
                    if (position == 0) {
                        return getAllFragment();
                    } else if (position == 1) {
                        return getVodFragment();
                    } else {
                        return getLiveFragment();
                    }
                } else {
                    return getVodFragment();
                }
            case VOD:
                return getVodFragment();
            case LIVE:
                return getLiveFragment();
            case L7D:
                return getL7dFragment();
            case LIVE_L7D:
                if (l7dEnabled && liveEnabled) {
                    if (position == 0) {
                        return getAllFragment();

                    } else if (position == 1) {
                        return getL7dFragment();
                    } else {
                        return getLiveFragment();
                    }
                } else if (l7dEnabled) {
                    return getL7dFragment();
                } else if (liveEnabled) {
                    return getLiveFragment();
                } else {
                    return getL7dFragment();
                }
        }
        // Reached for NONE and other types without a case, where getCount gives 0.
        return null;
    }

    /**
     * Each of the four getters creates its fragment once, with the current showSubscribed, and
     * wires in the refresh listener; later changes reach that fragment only through updateFilters.
     */
    private LiveFragment getLiveFragment() {

        if (null == liveFragment) {
            liveFragment = LiveFragment.newInstance(this.showSubscribed);
            liveFragment.listener = filter;
        }
        return liveFragment;

    }

    private VodFragment getVodFragment() {

        if (null == vodFragment) {
            vodFragment = VodFragment.newInstance(this.showSubscribed);
            vodFragment.listener = filter;
        }
        return vodFragment;
    }

    private L7DCatalogFragment getL7dFragment() {

        if (null == l7dFragment) {
            l7dFragment = L7DCatalogFragment.newInstance(this.showSubscribed);
            l7dFragment.listener = filter;
        }
        return l7dFragment;
    }

    private ThematicCatalogFragment getAllFragment() {

        if (null == allFragment) {
            allFragment = ThematicCatalogFragment.newInstance(this.showSubscribed);
            allFragment.listener = filter;
        }
        return allFragment;
    }

    /**
     * Stores showSubscribed for fragments not yet created and pushes the channel id, the all flag
     * and the subscribed flag to each created one.
     */
    public final void updateFilters(long channelId, boolean isAll, boolean showSubscribed) {

        this.showSubscribed = showSubscribed;

        if (null != liveFragment) {
            liveFragment.updateContents(channelId, isAll, showSubscribed);
        }
        if (null != vodFragment) {
            vodFragment.updateContents(channelId, isAll, showSubscribed);
        }
        if (null != l7dFragment) {
            l7dFragment.updateContents(channelId, isAll, showSubscribed);
        }
        if (null != allFragment) {
            allFragment.updateContents(channelId, isAll, showSubscribed);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        // Reporting no fixed position for any page makes the pager rebuild every page after
        // notifyDataSetChanged, so counts and titles are read again.
        return POSITION_NONE;
    }
}
