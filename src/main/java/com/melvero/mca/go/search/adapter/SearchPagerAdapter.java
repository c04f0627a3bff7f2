package com.melvero.mca.go.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.search.SearchMode;
import com.melvero.mca.go.search.results.BaseSearchFragment;
import com.melvero.mca.go.search.results.SearchLast7DaysFragment;
import com.melvero.mca.go.search.results.SearchLiveFragment;
import com.melvero.mca.go.search.results.SearchResultsFragment;
import com.melvero.mca.go.search.results.VodSearchFragment;
import com.melvero.mca.gvpclient.cache.ServiceCache;

/**
 * Pager adapter for the search result tabs.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    private String TAG = SearchPagerAdapter.class.getSimpleName();

    private Context mContext;
    
    protected boolean mL7dEnabled;
    protected boolean mLiveEnabled;
    protected boolean mSingleTab; // Unique tab (VOD).
    
    // Fragments
    private SearchResultsFragment mAllFragment;
    private VodSearchFragment mVodFragment;
    private SearchLiveFragment mLiveFragment;
    private SearchLast7DaysFragment mL7dFragment;
    
    protected boolean mIsSearching;
    private String mQuery;
    private long mQueryId;
    private String mSection;
    
    private GridFragment.RefreshListener mListener;

    /**
     * The feature flags are read once here, so the tab layout stays fixed for the life of this
     * adapter.
     */
    public SearchPagerAdapter(FragmentManager fm, Context c, String query, String section, long queryId, GridFragment.RefreshListener listener, boolean searching) {
        super(fm);
        mContext = c;
        mListener = listener;

        mLiveEnabled = GvpConfigManager.INSTANCE.isLiveOttEnabled();
        mL7dEnabled = ServiceCache.hasAdvancedTv();
        mSingleTab = GvpConfigManager.INSTANCE.isAnonymousMode();

        // Fragments are created lazily in getItem, so none exist yet.
        setParams(query, queryId, section, searching);
    }

    /**
     * Method to set the parameters
     * @param query     Query to search.
     * @param queryId   ID of the query.
     * @param section   Section to get the data from.
     * @param searching Searching flag passed to the fragments.
     */
    private void setParams(String query, long queryId, String section, boolean searching) {
        mQuery = query;
        mSection = section;
        mQueryId = queryId;
        mIsSearching = searching;
    }

    /**
     * Stores the new search parameters and runs the search again on every fragment already created.
     *
     * @param query               The current query.
     * @param queryId             The query Id.
     * @param section             The section to search in.
     * @param searching           Searching flag passed to the fragments.
     * @param reloadFiltersValues The search mode passed to the fragments.
     */
    public final void updateViews(String query, long queryId, String section, boolean searching, SearchMode reloadFiltersValues) {
        // Only fragments already created are searched again; the others pick up these parameters
        // when getItem first creates them.
        setParams(query, queryId, section, searching);

        if (mLiveFragment != null) {
            mLiveFragment.executeSearch(mQuery, mQueryId, mSection, mIsSearching, reloadFiltersValues, mContext);
        }
        if (mVodFragment != null) {
            mVodFragment.executeSearch(mQuery, mQueryId, mSection, mIsSearching, reloadFiltersValues, mContext);
        }
        if (mL7dFragment != null) {
            mL7dFragment.executeSearch(mQuery, mQueryId, mSection, mIsSearching, reloadFiltersValues, mContext);
        }
        if (mAllFragment != null) {
            mAllFragment.executeSearch(mQuery, mQueryId, mSection, mIsSearching, reloadFiltersValues, mContext);
        }
    }

    @Override
    public int getCount() {
        // Layouts: single tab or no optional feature gives VOD only; both features give ALL, VOD,
        // L7D, LIVE; one feature gives ALL, VOD and that tab. getPageTitle and getSearchFragment
        // must follow the same order.
        if (mSingleTab) {
            return 1;
        }
        // Non-short-circuit AND on two booleans; the result is the same as with &&.
        if (mL7dEnabled & mLiveEnabled) {
            return 4;
        } else if (mL7dEnabled || mLiveEnabled) {
            return 3;
        } else {
            return 1;
        }
    }
    
    @Override
    public Fragment getItem(int position) {
        return getSearchFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragments restored by the fragment manager are reused without getItem, so cache them here.
        Object item = super.instantiateItem(container, position);
        if (item instanceof VodSearchFragment) {
            mVodFragment = (VodSearchFragment) item;
        } else if (item instanceof SearchLast7DaysFragment) {
            mL7dFragment = (SearchLast7DaysFragment) item;
        } else if (item instanceof SearchLiveFragment) {
            mLiveFragment = (SearchLiveFragment) item;
        } else if (item instanceof SearchResultsFragment) {
            mAllFragment = (SearchResultsFragment) item;
        }
        return item;
    }

    /**
     * Method to generate the tab titles.
     * @param position Position of the fragment.
     * @return The title of the tab at that position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (mSingleTab) {
            return getVodTitle();
        } else if (mL7dEnabled & mLiveEnabled) {
            switch (position) {
                case 0:
                    return getAllTitle();
                case 1:
                    return getVodTitle();
                case 2:
                    return getL7dTitle();
                case 3:
                    return getLiveTitle();
            }
        } else if (mL7dEnabled) {
            switch (position) {
                case 0:
                    return getAllTitle();
                case 1:
                    return getVodTitle();
                case 2:
                    return getL7dTitle();
            }
        } else {
            // With neither feature there is a single VOD tab, so every position gets the VOD
            // title.
            if (!mLiveEnabled) {
                return getVodTitle();
            }
            switch (position) {
                case 0:
                    return getAllTitle();
                case 1:
                    return getVodTitle();
                case 2:
                    return getLiveTitle();
            }
        }
        // Positions outside the current layout get an empty title.
        return "";
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so notifyDataSetChanged makes the pager re-add all
        // pages instead of keeping cached positions.
        return POSITION_NONE;
    }

    /**
     * Returns the ALL tab title. Uses the fragment's title if the fragment exists, otherwise the default title.
     * @return The tab title.
     */
    private String getAllTitle() {
        if (mAllFragment != null) {
            // The ALL tab builds its title with false, while the other tabs pass true.
            return mAllFragment.buildTitle(false);
        }
        return mContext.getResources().getString(R.string.demand_title_all);
    }

    /**
     * Returns the VOD tab title. Uses the fragment's title if the fragment exists, otherwise the default title.
     * @return The tab title.
     */
    private String getVodTitle() {
        if (mVodFragment != null) {
            return mVodFragment.buildTitle(true);
        }
        return mContext.getResources().getString(R.string.demand_title_vod);
    }

    /**
     * Returns the L7D tab title. Uses the fragment's title if the fragment exists, otherwise the default title.
     * @return The tab title.
     */
    private String getL7dTitle() {
        if (mL7dFragment != null) {
            return mL7dFragment.buildTitle(true);
        }
        return mContext.getResources().getString(R.string.demand_title_l7d);
    }

    /**
     * Returns the LIVE tab title. Uses the fragment's title if the fragment exists, otherwise the default title.
     * @return The tab title.
     */
    private String getLiveTitle() {
        if (mLiveFragment != null) {
            return mLiveFragment.buildTitle(true);
        }
        return mContext.getResources().getString(R.string.demand_title_live);
    }
    
    /**
     * Method to obtain the selected fragment.
     * There are 4 tabs: 0) ALL tab, 1) VOD tab, 2) Last 7 Days tab and 3) Live tab.
     *
     * @param pos Selected tab.
     * @return The selected fragment.
     */
    public final BaseSearchFragment getSearchFragment(int pos) {
        // Stays null for a position outside the current layout.
        BaseSearchFragment frag = null;

        if (mSingleTab) {
            frag = getOrCreateVodFragment(mQuery, mSection, mQueryId, mIsSearching);
        } else if (mL7dEnabled & mLiveEnabled) {
            switch (pos) {
                case 0:
                    frag = getOrCreateAllFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 1:
                    frag = getOrCreateVodFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 2:
                    frag = getOrCreateL7dFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 3:
                    frag = getOrCreateLiveFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                default:
                    break;
            }
        } else if (mL7dEnabled) {
            switch (pos) {
                case 0:
                    frag = getOrCreateAllFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 1:
                    frag = getOrCreateVodFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 2:
                    frag = getOrCreateL7dFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                default:
                    break;
            }
        } else if (mLiveEnabled) {
            switch (pos) {
                case 0:
                    frag = getOrCreateAllFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 1:
                    frag = getOrCreateVodFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                case 2:
                    frag = getOrCreateLiveFragment(mQuery, mSection, mQueryId, mIsSearching);
                    break;
                default:
                    break;
            }
        } else { // show just a tab of VOD
            frag = getOrCreateVodFragment(mQuery, mSection, mQueryId, mIsSearching);
        }
        return frag;
    }

    /**
     * Method to obtain the ALL Fragment object and initialize it if needed.
     * See <code>SearchResultsFragment</code> for more details about this Fragment.
     * @param query              The query string.
     * @param query_id           The ID of the query.
     * @param movietype          The movietype variable.
     * @param searchingMoreItems Searching flag passed to the fragment.
     * @return The ALL Fragment.
     */
    private SearchResultsFragment getOrCreateAllFragment(String query, String movietype, long query_id, boolean searchingMoreItems) {
        // The fragment is created once and cached. Later calls ignore the arguments, so new
        // parameters reach it only through updateViews.
        if (mAllFragment == null) {
            mAllFragment = SearchResultsFragment.newInstance(query, movietype, query_id, searchingMoreItems);
            // The refresh listener is set only at creation; replacing mListener later does not
            // reach existing fragments.
            mAllFragment.listener = mListener;
        }
        return mAllFragment;
    }

    /**
     * Method to obtain the VOD Fragment object and initialize it if needed.
     * See <code>VodSearchFragment</code> for more details about this Fragment.
     * @param query              The query string.
     * @param query_id           The ID of the query.
     * @param movietype          The movietype variable.
     * @param searchingMoreItems Searching flag passed to the fragment.
     * @return The VOD Fragment.
     */
    private VodSearchFragment getOrCreateVodFragment(String query, String movietype, long query_id, boolean searchingMoreItems) {
        if (mVodFragment == null) {
            mVodFragment = VodSearchFragment.newInstance(query, movietype, query_id, searchingMoreItems);
            mVodFragment.listener = mListener;
        }
        return mVodFragment;
    }

    /**
     * Method to obtain the LAST7DAYS Fragment object and initialize it if needed.
     * See <code>SearchLast7DaysFragment</code> for more details about this Fragment.
     * @param query              The query string.
     * @param query_id           The ID of the query.
     * @param movietype          The movietype variable.
     * @param searchingMoreItems Searching flag passed to the fragment.
     * @return The LAST7DAYS Fragment.
     */
    private SearchLast7DaysFragment getOrCreateL7dFragment(String query, String movietype, long query_id, boolean searchingMoreItems) {
        if (mL7dFragment == null) {
            mL7dFragment = SearchLast7DaysFragment.newInstance(query, movietype, query_id, searchingMoreItems);
            mL7dFragment.listener = mListener;
        }
        return mL7dFragment;
    }

    /**
     * Method to obtain the LIVE Fragment object and initialize it if needed.
     * See <code>SearchLiveFragment</code> for more details about this Fragment.
     * @param query              The query string.
     * @param query_id           The ID of the query.
     * @param movietype          The movietype variable.
     * @param searchingMoreItems Searching flag passed to the fragment.
     * @return The LIVE Fragment.
     */
    private SearchLiveFragment getOrCreateLiveFragment(String query, String movietype, long query_id, boolean searchingMoreItems) {
        if (mLiveFragment == null) {
            mLiveFragment = SearchLiveFragment.newInstance(query, movietype, query_id, searchingMoreItems);
            mLiveFragment.listener = mListener;
        }
        return mLiveFragment;
    }

    public final void clearAllResults() {
       // Only the ALL tab is reset, by reloading from its own arguments; the other tabs keep their
       // results.
       if (mAllFragment != null) mAllFragment.loadSearchFromArguments();
    }
}
