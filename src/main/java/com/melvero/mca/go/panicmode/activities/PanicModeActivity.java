/*
 * Drawer-navigated screen that shows a PanicModeFragment. onCreate records a PANIC analytics
 * event, turns off the send-to-TV mini player, and either finds the fragment already attached
 * under the PANIC_MODE tag or builds a new one. onResume then commits the fragment once.
 */
package com.melvero.mca.go.panicmode.activities;

import android.os.Bundle;

import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.panicmode.fragment.PanicModeFragment;
import com.melvero.mca.go.send2tv.view.miniplayer.Send2TVMiniPlayerViewModel;
import com.melvero.mca.go.analytics.Analytics;

public class PanicModeActivity extends BaseActivity {

    private static final String TAG = PanicModeActivity.class.getSimpleName();

    private PanicModeFragment panicFragment = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Analytics.getInstance().track(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.PANIC).setActivity(this).build());
		
		Send2TVMiniPlayerViewModel viewModel = getSend2TVMiniPlayerViewModel();
		viewModel.setCanShowMiniplayer(false);
		
        // A fragment found by this tag is still attached, for example after recreation, so
        // searchEnabled is set and onResume skips the replace transaction.
        panicFragment = (PanicModeFragment) fragmentManager.findFragmentByTag(DrawerSection.PANIC_MODE.name());

        // False when the intent has no extras or the extra is absent.
        boolean newUpdate = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("key_new_update_available");
        if (panicFragment == null) {
            panicFragment = PanicModeFragment.newInstance(newUpdate);
        } else {
        	this.searchEnabled = true;
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// playerPending stays true after the first pass, so later resumes never commit a second
		// transaction.
		if (!isPaused && !playerPending) {
			playerPending = true;
			
			if (!this.searchEnabled) {
				this.createReplaceTransaction(panicFragment, DrawerSection.PANIC_MODE.getIdentifier(), getToolbarTitle(), DrawerSection.HOME.name()).commit();
			}
		}
	}
	
	@Override
	public final boolean usesDrawerNavigation() {
		return true;
	}
	
	@Override
	public final void reloadVodDetail() {
		super.reloadVodDetail();
		
		// Tracker
		if (this.panicFragment != null) {
			// Static call; the null check only ties it to a fragment having been obtained in
			// onCreate.
			PanicModeFragment.trackPanicScreen();
		}
	}
}
