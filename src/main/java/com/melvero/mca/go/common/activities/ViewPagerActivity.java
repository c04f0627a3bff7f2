/*
 * Base activity that inflates a tabbed, swipeable pager into the content container and, when
 * asked, a filter form that opens and closes with an animation anchored on a floating button or a
 * footer toolbar. Subclasses call setupPager or setupPagerWithFilter once the activity layout
 * exists; the filter path then wires clicks to openFilter and openAgeRatingPreferences, which
 * share filterForm, filterAnchorView and filterPending. A back-stack listener hides the filter
 * opener while a fragment is pushed and restores it when the stack empties, and back presses close
 * an open form before default handling. A separate "my offer" switch appears only for users who
 * may filter subscribed contents and hands its state to the subclass.
 */
package com.melvero.mca.go.common.activities;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cl.movistarplay.R;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvero.mca.go.AppResources;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.animations.reveal.AnimationHelper;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.widgets.fonts.FontStyle;
import com.melvero.mca.go.common.widgets.layouts.FilterCommercialOfferLayout;
import com.melvero.mca.go.common.widgets.pagerslidingtabstrip.DecoratorPagerSlidingTabStrip;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.send2tv.Send2TVExtensionsKt;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Clase base de Activities que implementan un ViewPager.
 * 
 */
public abstract class ViewPagerActivity extends BaseActivity {

	/*	***********************************************************
	 *	CONSTANTS
	 *	***********************************************************	*/

	private static final String TAG = ViewPagerActivity.class.getSimpleName();

	/**
	 * Sentinel passed as the layout argument when no filter form is wanted; setupPagerWithFilter
	 * compares against it before inflating and wiring any filter views.
	 */
	private static int NO_FILTER_LAYOUT = -1;

	/*	***********************************************************
	 *	MEMBERS
	 *	***********************************************************	*/

	private SmoothScrollViewPager viewPager;

	/**
	 * Null until setupPager runs, which notifyPagerAdapter checks before refreshing.
	 */
	protected PagerAdapter pagerAdapter;
	/**
	 * Null until setupPagerWithFilter looks up R.id.tabs; the public tab helpers below check for
	 * null before use.
	 */
	private DecoratorPagerSlidingTabStrip tabStrip;

	/**
	 * The view the form was last opened from, either filterFab or footBar; the close animation
	 * runs back towards it and its type decides which icon gets the close drawable.
	 */
	protected View filterAnchorView;

	/**
	 * These filter views are looked up only in scheduleCalendarReminder, so they stay null when no
	 * filter layout was passed, which is why the form checks test filterForm for null.
	 */
	protected View filterOverlay;
	protected CardView filterForm;
	protected ImageView filterBackIcon;
	private View submitButton;
	private View cancelButton;

	/**
	 * Only one of these is meant to show as the filter opener at a time; setup starts with the
	 * footer visible and the button hidden.
	 */
	protected FloatingActionButton filterFab;
	protected Toolbar footBar;

	/**
	 * Remembers whether the footer or the button was visible when a fragment was pushed, so the
	 * back-stack listener restores that same one when the stack empties.
	 */
	private boolean toolbarVisibleAsFooter = false;

	/**
	 * Resolved from color resources in scheduleCalendarReminder, so both stay zero until a filter
	 * layout has been set up.
	 */
	protected int textColorChecked;
	protected int textColorUnchecked;

	/**
	 * Reset to false each time the form opens; nothing in this class sets it to true, and submit
	 * calls scheduleSplashRedirect only when it is true.
	 */
	protected boolean filterPending;

	// My offer
	protected FilterCommercialOfferLayout filterLayout;
	/**
	 * Null until openLoginPrompt runs, which requestSession checks.
	 */
	protected Switch filterSwitch;

	/*	***********************************************************
	 *	METHODS
	 *	***********************************************************	*/

	/*	***********************************************************
	 *	LIFECYCLE METHODS
	 *	***********************************************************	*/

	@Override
	protected final void reloadVodDetail() {
		// Runs the base reload, then refreshes the pager adapter if one has been set.
		super.reloadVodDetail();
		notifyPagerAdapter();
	}

	@Override
	protected void onContentCleared() {
		// Refreshes the toolbar with the string the subclass hook returns, then rebuilds the pager
		// pages.
		updateToolbar(openAudioSubtitlesPreferences());
		notifyPagerAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null top entry means no fragment is pushed over the pager.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						// Stack empty again: show whichever opener was hidden at push time; for
						// example, footer visible, fragment pushed, flag set true and footer
						// hidden, then on pop the footer is shown again.
						if (ViewPagerActivity.this.getTopBackStackEntry() == null) {
							// Both views are null when no filter layout was set up, so the
							// listener does nothing in that case.
							if(footBar != null && filterFab !=null) {
								if (toolbarVisibleAsFooter){
									footBar.setVisibility(View.VISIBLE);
								} else {
									filterFab.setVisibility(View.VISIBLE);
								}
							}
						} else {
							if(footBar != null && filterFab !=null) {
								// With the else-if, when neither opener is visible the flag keeps
								// its previous value.
								if (footBar.getVisibility() == View.VISIBLE){
									toolbarVisibleAsFooter = true;
									footBar.setVisibility(View.INVISIBLE);
								} else if (filterFab.getVisibility() == View.VISIBLE) {
									toolbarVisibleAsFooter = false;
									filterFab.setVisibility(View.INVISIBLE);
								}
							}

						}
					}
		});
	}



	/*	***********************************************************
	 *	BACK
	 *	***********************************************************	*/

	@Override
	public void onBackPressed() {
		// The helper closes an open filter form and returns true, consuming the press; default
		// back handling runs only when no form was open.
		if (!openAgeRatingPreferences()){
			super.onBackPressed();
		}
	}

	/*	***********************************************************
	 *	ABSTRACT
	 *	***********************************************************	*/

	protected abstract String openAudioSubtitlesPreferences();

	/**
	 * Hook called on every page selection; empty by default.
	 */
	protected void openQualityPreferences() {}

	protected abstract void fetchGvpSession();

	protected abstract void scheduleSplashRedirect();

	protected abstract void dismissPlayerFragment();

	protected abstract void sendHintToUnderlayingFragment(boolean openedLoginPrompt);

	/*	***********************************************************
	 *	GENERICS
	 *	***********************************************************	*/

	public final void openDevicesPreferences() {
		// Same toolbar refresh as onContentCleared, without rebuilding the pager pages.
		updateToolbar(openAudioSubtitlesPreferences());
	}

	private void notifyPagerAdapter() {
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/* Closes the filter form if it is open; returns whether it was open */
	private boolean openAgeRatingPreferences() {
		if (filterForm !=null && filterForm.getVisibility() == View.VISIBLE){
			// Submit and cancel stay unclickable until onEnd, so they cannot start another close
			// while this one animates.
			setFilterButtonsClickable(false);
			AnimationHelper.Builder animatorBuilder = AnimationHelper.of(filterAnchorView);
			animatorBuilder.overlay = filterOverlay;
			animatorBuilder.listener = new AnimationHelper.Listener() {

				final Drawable closeIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_filter_close_animation, getTheme());
				// These initializers run when the listener is built, before close is called: the
				// icon is the button itself when the form was opened from it, otherwise the
				// image_filter view inside the footer.
				ImageView icon = (ImageView) (filterAnchorView instanceof FloatingActionButton ? filterFab : footBar.findViewById(R.id.image_filter));

				@Override
				public void onStart() {
					icon.setImageDrawable(closeIcon);
				}

				@Override
				public void onEnd() {
					// Stopping first matters because start on an AnimationDrawable that is already
					// running has no effect; this restarts it from the first frame.
					AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
					drawable.stop();
					drawable.start();
					setFilterButtonsClickable(true);
				}
			};
			// True is returned once the close animation has been started, not finished, so the
			// caller treats the back press as consumed.
			animatorBuilder.close(filterForm);
			return true;
		}
		return false;
	}

	/**
	 * Same visibility test as the closing helper, without starting any animation.
	 */
	protected final boolean openAboutPreferences() {
		return filterForm !=null && filterForm.getVisibility() == View.VISIBLE;
	}

	protected final void setupPager(String cdInfoSuffix, final PagerAdapter pagerAdapter, boolean shouldStripTabsExpand) {
		// The sentinel makes setupPagerWithFilter skip all filter inflation and wiring.
		setupPagerWithFilter(cdInfoSuffix, pagerAdapter, shouldStripTabsExpand, NO_FILTER_LAYOUT);
	}

	protected final void setupPagerWithFilter(String cdInfoSuffix, final PagerAdapter pagerAdapter, boolean shouldStripTabsExpand, int layout) {

		overridePendingTransition(0, 0);    // disable transition animation

		final ViewGroup parent = (ViewGroup) findViewById(R.id.content_fragment);
		// With attachToRoot true, inflate returns the parent, so v is the content_fragment
		// container; the content description and the viewpager lookup below apply to that
		// container.
		final View v = getLayoutInflater().inflate(R.layout.widget_smooth_viewpager_with_tabs, parent, true);

		// The filter widget goes into the coordinator layout, then the caller's layout is inflated
		// without attaching and added to filter_form; filter_form is later cast to CardView, which
		// is a FrameLayout, so both casts hold.
		if (layout != NO_FILTER_LAYOUT) {
			CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
			getLayoutInflater().inflate(R.layout.widget_filter, coordinatorLayout, true);
			final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.filter_form);
			final View content = getLayoutInflater().inflate(layout, frameLayout, false);
			frameLayout.addView(content);
		}

		// Content description is "ClassName|suffix", for example "ExampleActivity|series" for
		// suffix "series".
		v.setContentDescription(getClass().getSimpleName() + "|" + cdInfoSuffix);
		updateToolbar(cdInfoSuffix);

		this.viewPager = (SmoothScrollViewPager) v.findViewById(R.id.viewpager);
		// Paging starts enabled; updatePagingState can lock it later.
		this.viewPager.setPagingEnabled(true);

		this.pagerAdapter = pagerAdapter;
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				openQualityPreferences();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// The tab strip is looked up in the whole activity, not inside v.
		this.tabStrip	= (DecoratorPagerSlidingTabStrip) findViewById(R.id.tabs);
		if (this.tabStrip != null){
			styleTabStrip(this.tabStrip, shouldStripTabsExpand);
			tabStrip.setViewPager(viewPager);
		}

		// scheduleCalendarReminder needs the views inflated by the earlier filter branch, so it
		// must stay after it and under the same condition.
		if (layout != NO_FILTER_LAYOUT) {
			scheduleCalendarReminder();
		}

		// These two calls use tabStrip without a null check, so the layout must contain R.id.tabs.
		setTabStripColor();

		setIndicatorColor();
		
	}

	/* TAB STRIP LOCKING */
	protected final void updatePagingState(final boolean pagingEnabled, final int protectedPosition) {
		// Precondition: setupPager has run, since viewPager, pagerAdapter and tabStrip are used
		// directly; the strip is disabled and its tab-selection listener deactivated together with
		// paging, and protectedPosition is handed to the strip as is.
		viewPager.setPagingEnabled(pagingEnabled);

		pagerAdapter.notifyDataSetChanged();

		tabStrip.setProtectedPosition(protectedPosition);
		tabStrip.setEnabled(pagingEnabled);
		tabStrip.setOnTabSelectedListenerActive(pagingEnabled);
		tabStrip.refreshTabs();
	}

	private void styleTabStrip(PagerSlidingTabStrip stripTab, boolean shouldStripTabsExpand) {
		Typeface typeface = FontUtils.getTypeface(this, FontStyle.LIGHT);
		if (typeface !=null) {
			stripTab.setTypeface(typeface, Typeface.NORMAL);
		}
		// Text size comes from a dimension resource in pixels.
		stripTab.setTextSize(getResources().getDimensionPixelSize(R.dimen.textsize_decorator_pager_sliding_tab_strip));
		stripTab.setShouldExpand(shouldStripTabsExpand);
		stripTab.setAllCaps(false);
		if (shouldStripTabsExpand){
			// Tab padding of 5 is set only when tabs expand to fill the strip.
			stripTab.setTabPaddingLeftRight(5);
		}
	}

	protected final void openLoginPrompt() {
		filterLayout = (FilterCommercialOfferLayout) findViewById(R.id.widget_filter_layout);
		filterLayout.setVisibility(View.VISIBLE);
		// The listener is attached before setChecked, so if the configured default changes the
		// switch state, onFilterSwitchChanged colors the labels and notifies the subclass; if the
		// state already matches, no callback fires.
		filterSwitch = (Switch) findViewById(R.id.switch_widget_filter_layout);
		filterSwitch.setOnCheckedChangeListener((compoundButton, checked)
				-> onFilterSwitchChanged(compoundButton, checked));
		filterSwitch.setChecked(GvpConfigManager.INSTANCE.isShowOnlySubscribedByDefault());
	}

	private void onFilterSwitchChanged(CompoundButton compoundButton, boolean checked){
		// On, the user-offer label turns white and the all-offer label takes the default color;
		// off swaps the two.
		if(checked){
			DecoratorTextView userOfferText = (DecoratorTextView) filterLayout.findCachedViewById(AppResources.ViewIds.text_user_offer_widget_filter_layout);
			userOfferText.setTextColor(ContextCompat.getColor(filterLayout.getContext(), R.color.white));
			DecoratorTextView allOfferText = (DecoratorTextView) filterLayout.findCachedViewById(AppResources.ViewIds.text_all_offer_widget_filter_layout);
			allOfferText.setTextColor(ContextCompat.getColor(filterLayout.getContext(), R.color.textcolor_switch_my_offer_default));

		} else {
			DecoratorTextView userOfferText = (DecoratorTextView) filterLayout.findCachedViewById(AppResources.ViewIds.text_user_offer_widget_filter_layout);
			userOfferText.setTextColor(ContextCompat.getColor(filterLayout.getContext(), R.color.textcolor_switch_my_offer_default));
			DecoratorTextView allOfferText = (DecoratorTextView) filterLayout.findCachedViewById(AppResources.ViewIds.text_all_offer_widget_filter_layout);
			allOfferText.setTextColor(ContextCompat.getColor(filterLayout.getContext(), R.color.white));
		}
		// The subclass gets the new switch state after the labels are recolored.
		sendHintToUnderlayingFragment(checked);
	}

	protected final void showToolbarText(String title) {
		// Precondition: openLoginPrompt has run, since filterSwitch is used without a null check;
		// the state is tracked as "ON" or "OFF".
		AnalyticsTracker.trackSubscribedToggle(this, title, filterSwitch.isChecked() ? "ON" : "OFF");
	}

	protected final void performLogout(){
		Analytics.getUserService().fetchUser(new UserCallback() {
			@Override
			public void onGetUserSuccess(User logged_user) {
				// The switch is shown only for a fetched user with canFilterSubscribedContents; a
				// null user or a fetch failure leaves filterSwitch null.
				if(logged_user != null && logged_user.canFilterSubscribedContents){
					openLoginPrompt();
				}
			}

			@Override
			public void onGetUserFailure(GvpException error) {
			}
		});

	}

	/* Whether the subscribed-only filter switch is on */
	protected final boolean requestSession() {
		return filterSwitch !=null && filterSwitch.isChecked();
	}


	private void scheduleCalendarReminder() {

		// Reached only from setupPagerWithFilter when a filter layout was passed.
		textColorUnchecked = ContextCompat.getColor(this, R.color.textcolor_item_no_checked);
		textColorChecked = ContextCompat.getColor(this, R.color.textcolor_item_checked);

		filterFab = (FloatingActionButton) findViewById(R.id.button_filter);
		footBar = (Toolbar) findViewById(R.id.footbar);
		filterOverlay = findViewById(R.id.filter_overlay);
		filterForm = (CardView) findViewById(R.id.filter_form);
		filterBackIcon = (ImageView) filterForm.findViewById(R.id.filter_back);
		submitButton = filterForm.findViewById(R.id.filter_button_submit);
		cancelButton = filterForm.findViewById(R.id.filter_button_cancel);

		// Starting state: form and button hidden, footer shown as the opener.
		filterForm.setVisibility(View.INVISIBLE);
		filterFab.setVisibility(View.INVISIBLE);
		footBar.setVisibility(View.VISIBLE);

		int paddingFab;
		if(DeviceUtils.isTablet(this)){
			paddingFab = getResources().getDimensionPixelSize(R.dimen.padding_fab_tablet);
		} else {
			paddingFab = getResources().getDimensionPixelSize(R.dimen.padding_fab_mobile);
			// On phones the form height is 60% of the screen height, for example 1920 px gives
			// 1152 px; tablets keep the layout height.
			filterForm.getLayoutParams().height = (int)(DeviceUtils.getScreenHeight(this)*0.6);
		}
		filterForm.getLayoutParams().width = FontUtils.getFloatingWidth(this);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) footBar.findViewById(R.id.footbar_button).getLayoutParams();
		// The footer button gets half the padding left and right and the full padding top and
		// bottom, for example 16 gives 8, 16, 8, 16.
		params.setMargins(paddingFab / 2, paddingFab, paddingFab / 2, paddingFab);

		// Wires the opener, overlay, submit and cancel clicks, so it must run after the lookups
		// above.
		hideCastButton();

		fetchGvpSession();
		Send2TVExtensionsKt.initMiniplayerWithFilterListener(this, null);
	}

	private void hideCastButton() {
		filterFab.setOnClickListener(v -> onFilterButtonClick(v));
		footBar.setOnClickListener(v -> onFooterClick(v));
		filterOverlay.setOnClickListener(v -> onOverlayClick(v));
		submitButton.setOnClickListener(v -> onSubmitClick(v));
		cancelButton.setOnClickListener(v -> onCancelClick(v));
	}

	private void onFilterButtonClick(View v) {
		openFilter(filterFab);
	}

	private void onFooterClick(View v) {
		openFilter(footBar);
	}

	private void onOverlayClick(View v) {
		openAgeRatingPreferences();
	}

	private void onSubmitClick(View v) {

		// Submit closes the form first and then runs the subclass redirect only when a filter
		// change is pending; overlay and cancel clicks only close.
		openAgeRatingPreferences();

		if (filterPending) {
			scheduleSplashRedirect();
		}
	}

	private void onCancelClick(View v) {
		openAgeRatingPreferences();
	}

	private boolean openFilter(View viewIcon) {

		// The open event is tracked on every call, even when the form is already visible or
		// absent.
		Analytics.getAnalyticsService().track(new AnalyticsGlobalBuilder().setEvent(AnalyticsGlobalEvent.FILTER_OPEN).build());

		if (filterForm !=null && filterForm.getVisibility() != View.VISIBLE){

			// The anchor and both form buttons stay unclickable until onEnd, so a second tap
			// cannot open the form again mid-animation.
			viewIcon.setClickable(false);
			setFilterButtonsClickable(false);
			dismissPlayerFragment();

			AnimationHelper.Builder animatorBuilder = AnimationHelper.of(viewIcon);
			animatorBuilder.overlay = filterOverlay;
			animatorBuilder.listener = new AnimationHelper.Listener() {

				@Override
				public void onStart() {
					final AnimationDrawable filterIcon = (AnimationDrawable) filterBackIcon.getDrawable();
					filterIcon.stop();
					filterIcon.start();
				}

				@Override
				public void onEnd() {
					viewIcon.setClickable(true);
					setFilterButtonsClickable(true);
				}
			};
			animatorBuilder.open(filterForm);

			// Recorded so the closing helper animates back to the same opener.
			filterAnchorView = viewIcon;
			filterPending = false;
			return true;
		}
		return false;
	}

	/**
	 * Precondition: the filter views exist, which holds only after scheduleCalendarReminder.
	 */
	private void setFilterButtonsClickable(boolean clickable) {
		submitButton.setClickable(clickable);
		cancelButton.setClickable(clickable);
	}

	/* WHO IS TAB OPEN? */
	public final int getCurrentPage() {
		// Returns 0 before the pager has been set up.
		if (this.viewPager !=null){
			return this.viewPager.getCurrentItem();
		}
		return 0;
	}

	/* REFRESHES THE TABS */
	protected final void isSearchScreen() {
		if (this.tabStrip !=null){
			this.tabStrip.refreshTabs();
		}
	}

	protected final void setCurrentPage(int page) {
		if (this.viewPager !=null){
			// Does nothing before the pager has been set up.
			this.viewPager.setCurrentItem(page);
		}
	}

	/* PAGER METHODS */
	protected final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (this.tabStrip !=null){
			// The listener goes to the tab strip, not the pager; the pager keeps its own listener
			// from setupPagerWithFilter.
			this.tabStrip.setOnPageChangeListener(listener);
		}
	}

	/* SHOWS OR HIDES TABS */
	protected final void setTabStripVisible(boolean visible) {
		if (this.tabStrip !=null){
			// GONE rather than INVISIBLE, so the hidden tab row takes no space.
			tabStrip.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/* COLOR LOGICK FROM TABS */
	private void setTabStripColor(){
		tabStrip.setBackgroundColor(this.getResources().getColor(R.color.background_tab));
	}

	/* TAB UNDERLINE COLOR */
	private void setIndicatorColor() {
		tabStrip.setIndicatorColorResource(R.color.background_tab_indicator);
	}

	protected final String[] getDefaultOrderings(){
		// Returns the default_orderings_array resource as is.
		return getResources().getStringArray(R.array.default_orderings_array);
	}

}
