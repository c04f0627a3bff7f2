/*
 * Shows EPG schedules for one genre in a pager of day pages, next to a form that lists the genres.
 * The genre and an optional start timestamp come from the launching intent. Picking a genre in the
 * list only stores it as pending. scheduleSplashRedirect then applies it to the pager adapter,
 * sends the analytics event and restores the day page. Back opens the TV guide drawer section.
 */
package com.melvero.mca.go.epg.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.common.activities.ViewPagerActivity;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.ThematicListHelper;
import com.melvero.mca.go.epg.adapter.EpgPagerAdapter;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.actions.DrawerActions;
import com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.GvpConfiguration;

import java.util.ArrayList;

/**
 * Clase de la actividad EPG Filtro.
 */
public class EPGFilterActivity extends ViewPagerActivity implements Callback {

    private static final String TAG = "EPGFilterActivity";
    
    private EpgPagerAdapter adapter;
    private ThematicFilterAdapter genresAdapter;

    /**
     * genre is the filter now applied. pendingGenre holds a choice from the list until
     * scheduleSplashRedirect applies it, and is null when no choice is waiting.
     */
    protected EpgCategory genre;
    /**
     * Seconds of server time; 0 means no day was asked for, and openAgeRatingPreferences then
     * shows page 0.
     */
    protected long selectedTimestamp;
    protected EpgCategory pendingGenre;
    protected String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Recogemos el género
        Intent intent = getIntent();
        // Without the extra, the FILMS index is used.
        int idx = intent.getIntExtra("genreValue", EpgCategory.FILMS.index);
        // The index is used as an ordinal into values(), so a value outside the enum throws
        // ArrayIndexOutOfBoundsException. The adapter below is given EpgCategory.fromIndex(idx)
        // instead.
        genre = EpgCategory.values()[idx];
        selectedTimestamp = intent.getLongExtra("selected_timestamp", 0);

        adapter = new EpgPagerAdapter(fragmentManager, this.getApplicationContext(), EpgCategory.fromIndex(idx));
        
        // The second entry of the menu array is the title, which openAudioSubtitlesPreferences
        // also returns.
        title = getResources().getStringArray(R.array.menu_array_with_live_ott)[1];
        setupPagerWithFilter(title, adapter, DeviceUtils.isTablet(this), R.layout.widget_epg_filter_form);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page is set again on every resume, so the pager comes back on the day of
        // selectedTimestamp.
        openAgeRatingPreferences();
    }
    
    private void openAgeRatingPreferences() {
        // The page is the number of calendar days from today (by server time) to the timestamp's
        // day. For example, tomorrow at 23:00 gives page 1 whatever the hour now.
        if ( selectedTimestamp == 0 )
            setCurrentPage(0);
        else
            setCurrentPage( (int) ((selectedTimestamp - GvpConfiguration.getEpgStartTime()) / 86400L));
    }

	@Override
	public final String openAudioSubtitlesPreferences() {
		return title;
	}

	@Override
	public final void fetchGvpSession() {
		RecyclerView filterGenres = (RecyclerView)filterForm.findViewById(R.id.filter_genres_epg);
        filterGenres.setNestedScrollingEnabled(false);

		ArrayList genreItems = ThematicListHelper.buildEpgItems(ThematicListHelper.CATEGORIES, this);
		// genre.index is marked as selected at the start, and each toggle in the list passes the
		// item id on to onGenreSelected.
		genresAdapter = new ThematicFilterAdapter(genreItems, genre.index, (long id, boolean enabled) -> {
			onGenreSelected(id, enabled);
		});

		ThematicListHelper.setupFilterList(filterGenres, genresAdapter, this);
		// Marks the current genre again now that genresAdapter exists.
		dismissPlayerFragment();
	}

	private void onGenreSelected(long id, boolean enabled) {
		// The pager is not changed here; filterPending only records that a choice is waiting to be
		// applied.
		pendingGenre = EpgCategory.fromIndex(id);
		filterPending = true;
	}

    @Override
    public final void sendHintToUnderlayingFragment(boolean cancelled) {
		showToolbarText("");
    }

	@Override
	public final void scheduleSplashRedirect() {
    	// With nothing pending, the call does nothing, so repeated calls are harmless.
    	if (pendingGenre == null)
    		return;
    	
    	genre = pendingGenre;
    	pendingGenre = null;
    	long now = GvpConfiguration.getServerTimeSeconds();
    	// The new timestamp keeps the page the user is on. For example, page 2 gives now + 172800,
    	// and the day offset tracked below is (172800 / 86400) = 2.
    	selectedTimestamp = now + (getCurrentPage() * 86400L);

    	AnalyticsTracker.trackEpgGenreFilter(this, 
    			(int)((selectedTimestamp - now) / 86400L),
    			genre+"");
    	// The filter is set before the page is restored, so the restored page shows the new genre.
    	adapter.setFilter(genre);
    	openAgeRatingPreferences();
	}

	@Override
	public final boolean usesDrawerNavigation() {
		return false;
	}

	@Override
	public final void dismissPlayerFragment() {
		// genresAdapter is still null until fetchGvpSession has built the list.
		if (genresAdapter != null)
			genresAdapter.selectItem(genre.index, true);
	}

	@Override
	public final void onResult(ContentType type, int total, Integer dayOffset, String key) {

		// The null check must come first, because comparing with an int unboxes dayOffset. The
		// event is tracked only when it matches the current page.
		if (dayOffset != null && getCurrentPage() == dayOffset) {
			Analytics.getInstance().track(new AnalyticsGlobalBuilder()
					.setEvent(AnalyticsGlobalEvent.FILTER)
					.setFilter(type, total, null, key)
					.build());
		}

	}

	@Override
	public void onBackPressed() {
		// super is not called, so back opens the TV guide section instead of the default back
		// handling.
		DrawerActions.openSection(DrawerSection.TV_GUIDE);
	}
}
