/*
 * Hosts the TV guide fragment in a drawer-navigated activity. onCreate sets the toolbar title from
 * the current drawer item. It either reuses the fragment found under the TV_GUIDE tag, setting
 * searchEnabled, or creates a new one that onResume commits once. A back stack listener hides
 * footBar or fab while fragments are stacked and shows the same one again afterwards. When
 * channels load, it asks EpgManager to refresh their schedules over a window built from server
 * time.
 */
package com.melvero.mca.go.epg.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.epg.grid.TVGuideFragment;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;

import java.util.List;

/**
 * Clase de la actividad de la guía de TV.
 */
public class TVGuideActivity extends BaseActivity {

    private static final String TAG = "TVGuideActivity";
    
    /**
     * Never null after onCreate, which onBackPressed relies on.
     */
    private TVGuideFragment guideFragment = null;
    private String title = null;
    
    public Toolbar footBar;
    public FloatingActionButton fab;
    
    // Fragment stack management
    private boolean toolbarVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a fragment is pushed, whichever of footBar or fab is visible is hidden, and
        // toolbarVisible records which one it was. When the stack empties, that same view is shown
        // again. If either view is null, nothing changes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                // A null top entry means the back stack has just become empty.
                if (getTopBackStackEntry() == null) {
                    if (footBar != null && fab != null) {
                        if (toolbarVisible)
                            footBar.setVisibility(View.VISIBLE);
                        else
                            fab.setVisibility(View.VISIBLE);
                    }
                } else if (footBar != null && fab != null) {
                    if (footBar.getVisibility() == View.VISIBLE) {
                        toolbarVisible = true;
                        footBar.setVisibility(View.INVISIBLE);
                    } else {
                        toolbarVisible = false;
                        fab.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Falls back to an empty title when no drawer item is current; onContentCleared restores
        // this same value.
        title = getCurrentDrawerItem() != null ? getCurrentDrawerItem().getName().getText(this) : "";
        updateToolbar(title);
        
        // Creamos/recuperamos el fragment si es preciso
        guideFragment = (TVGuideFragment) fragmentManager.findFragmentByTag(DrawerSection.TV_GUIDE.name());
        // A fragment already registered under the tag is reused. searchEnabled is set so that
        // onResume does not replace it with a second transaction.
        if (guideFragment == null) {
            guideFragment = new TVGuideFragment();
        } else {
        	searchEnabled = true;
        }
    }

    @Override
    public void onBackPressed() {
        // closeFilter returning true means the back press was used to close the filter, so the
        // activity stays.
        if (!guideFragment.closeFilter())
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // playerPending is set before the commit, so later resumes do not commit the transaction
        // again.
        if ( !isPaused && !playerPending ) {
        	playerPending = true;
            if ( !searchEnabled )
            	createReplaceTransaction(guideFragment, DrawerSection.TV_GUIDE.getIdentifier(), getToolbarTitle(), DrawerSection.TV_GUIDE.name()).commit();
        }
    }
    
	@Override
	public final boolean usesDrawerNavigation() {
		return true;
	}
    
    @Override
    public final void onChannelsLoaded(List<Long> ids) {
    	EpgManager manager = EpgManager.getInstance(getApplicationContext());
    	long serverTime = GvpConfiguration.getServerTimeSeconds();
    	// A server time of -1 or below stops the refresh.
    	if (serverTime > -1L) {
    		long slotStart = EpgManager.alignTimestamp(serverTime, 3, true);
    		// lastUpdate holds EpgManager.scheduleWindowSeconds, which is also passed as the last
    		// argument of getSlotRange.
    		long lastUpdate = EpgManager.scheduleWindowSeconds;
    		if (lastUpdate > 12342L) {
    			// The server time is read a second time here instead of reusing serverTime.
    			long now = GvpConfiguration.getServerTimeSeconds();
    			long[] window = EpgManager.getSlotRange(slotStart, lastUpdate, now, EpgManager.scheduleWindowSeconds);
    			long start = window[0];
    			long end = window[1];
    			// getSlotRange returns the start at index 0 and the end at index 1, and both are
    			// passed on with the channel ids.
    			manager.updateSchedules(ids, 100, start, end, "com.melvero.mca.gvpclient.request.epg.schedules");
    		}
    	}
    }

	@Override
	public final void onContentCleared() {
        updateToolbar(title);
	}
}
