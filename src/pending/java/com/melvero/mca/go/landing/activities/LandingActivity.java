/*
 * Runs the landing screen: a pager of image pages built from a URL list, hidden behind a splash
 * and a loading view until as many image-loaded reports as URLs have arrived. Then it reveals the
 * pager and a close button. onCreate takes the URL list from the saved state, or else from the
 * session configuration. It keeps all pages alive and attaches a page indicator and a
 * LandingPageChangeListener. Pages report through LandingFragmentListener: onAllImagesLoaded
 * counts towards the reveal, onImageLoadFailure closes the activity without animation. The close
 * button finishes the activity with the default transition.
 */
package com.melvero.mca.go.landing.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.common.session.SessionData;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.context.wrapper.AppContextWrapper;
import com.melvero.mca.go.landing.adapters.LandingPagerAdapter;
import com.melvero.mca.go.landing.listeners.LandingFragmentListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

public class LandingActivity extends AppCompatActivity implements LandingFragmentListener {

    /**
     * Image URLs, one page each; saved in onSaveInstanceState so a re-created activity shows the
     * same list.
     */
    private ArrayList<String> urls;
    /**
     * Counts onAllImagesLoaded calls; it is not saved, so it restarts at 0 when the activity is
     * re-created.
     */
    private int loadedCount = 0;

    private View pagerContainer;
    private View loadingView;
    private View splashView;

    private CirclePageIndicator pageIndicator;
    private ButtonLayout closeButton;
    
    private ViewPager.OnPageChangeListener pageChangeListener;
    
    private static final String TAG = LandingActivity.class.getSimpleName();

	/*************************************************/
    /*                 Lifecycle                     */
    /*************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        if (savedInstanceState != null) {
            // Null when the bundle has no list under this key, so the check below falls back to
            // the configuration.
            urls = savedInstanceState.getStringArrayList("arraylist.urls");
        }

		if (urls == null) {
            urls = new ArrayList<String>(Arrays.asList(SessionData.getInstance().configuration.getLandingImageUrls()));
        }

        pagerContainer = findViewById(R.id.landing_pager_container);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.view_pager_indicator);
        loadingView = findViewById(R.id.loading_landing);
        splashView = findViewById(R.id.splash_view);
        closeButton = (ButtonLayout) findViewById(R.id.button_close);
        closeButton.setText(R.string.landing_button_close);

        // Pass close button width
        int contentWidth = ScreenUtils.getContentWidth(this);
        // Example: a 1080 px content width gives a 540 px button on phones and a 360 px button on
        // tablets.
        if(ScreenUtils.isTablet(this)) {
        	// Tablet
        	closeButton.getLayoutParams().width =  contentWidth / 3;
        } else {
        	closeButton.getLayoutParams().width =  contentWidth / 2;
        }

        // Set button listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAnimation(true);
            }
        });

        SmoothScrollViewPager viewPager = (SmoothScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setPagingEnabled(true);
        viewPager.setAdapter(new LandingPagerAdapter(getFragmentManager(), urls));
        // A limit equal to the page count keeps every page's fragment created while the pager is
        // hidden, so each page can load its images and report; pages far from the first would
        // otherwise not be created and loadedCount could stall below urls.size().
        viewPager.setOffscreenPageLimit(urls.size());

        pageIndicator.setViewPager(viewPager);

        pageChangeListener = new LandingPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
    
    @Override
    public void onPause() {
    	//Analytics
    	AnalyticsTracker.onActivityPaused(this.getApplicationContext());
    	super.onPause();
    	
    }
    
    @Override
    protected void attachBaseContext(Context c) {
        // The wrapper is built on the context passed in.
        Context newBaseContext = new AppContextWrapper(c);
        // Later getBaseContext() calls return the wrapper, so lookups the activity delegates to
        // its base context go through AppContextWrapper.
        super.attachBaseContext(newBaseContext);
    }
    

	/*************************************************/
    /*             LandingFragmentListener           */
    /*************************************************/
    
    public final void finishWithAnimation(boolean animated) {
           // Calling overridePendingTransition(0, 0) right after finish() replaces the exit
           // animation with none; with animated true the default transition plays.
           finish();
           if(!animated) {
               overridePendingTransition(0, 0);
           }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putStringArrayList("arraylist.urls", urls);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onAllImagesLoaded() {
        loadedCount++;
        // The reveal happens only on the call that makes the count equal the URL count, e.g. the
        // third call for three URLs; later calls never match again.
        if (loadedCount == urls.size()) {
            pagerContainer.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            splashView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            findViewById(R.id.landing_layout).setBackground(null);
            // ViewPager does not report the initial page through onPageSelected, so the listener
            // is told of page 0 by hand once the pages are visible.
            pageChangeListener.onPageSelected(0);
        }
    }

	@Override
	public final void onImageLoadFailure(Throwable e) {
		new StringBuilder("[onImageLoadFailure] failed to load image: ").append(e);
	    // A failure on any single page closes the whole landing, with no exit animation.
	    this.finishWithAnimation(false);
	}
}
