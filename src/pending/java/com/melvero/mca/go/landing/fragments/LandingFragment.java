/*
 * Shows one landing page: a foreground and a background image that Glide fetches from URLs derived
 * from one image URL, with a loading view until both are in. onViewCreated reads the URL and
 * position from the arguments, shows the loading view and registers a BackgroundLayoutListener on
 * the background view's tree observer. loadImages requests both images with listeners bound to
 * this fragment. notifyImageLoaded and notifyImageLoadFailure pass the outcome to the hosting
 * activity through LandingFragmentListener, which onAttach requires the activity to implement.
 */
package com.melvero.mca.go.landing.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cl.movistarplay.R;

import com.bumptech.glide.Glide;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.widgets.images.LoadingView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView;
import com.melvero.mca.go.landing.listeners.LandingFragmentListener;
import com.melvero.mca.gvpclient.images.ImageUrls;

public class LandingFragment extends BaseFragment {

	protected static final String TAG = LandingFragment.class.getSimpleName();

	/*************************************************/
	/*                  Elements                     */
	/*************************************************/
	NetworkImageView foregroundView;
	NetworkImageView backgroundView;
	private LoadingView loadingView;

	/**
	 * Both must be true before notifyImageLoaded reports to the activity; the methods of this
	 * class only read them.
	 */
	boolean foregroundLoaded;
	boolean backgroundLoaded;

	/*************************************************/
	/*                   Data                        */
	/*************************************************/
	String imageUrl;

	/*************************************************/
	/*                Constructors                   */
	/*************************************************/
	public static LandingFragment newInstance(String imageUrl, int position) {
		LandingFragment fragment = new LandingFragment();

		Bundle args = new Bundle();
		// Keys must match those read in onViewCreated; the position ends up as the page's content
		// description.
		args.putString("image.url", imageUrl);
		args.putInt("position", position);
		fragment.setArguments(args);

		return fragment;
	}

	/*************************************************/
	/*                   Lifecycle                   */
	/*************************************************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here, at attach time, lets notifyImageLoaded and notifyImageLoadFailure cast
		// getActivity() without a type check.
		if (!(activity instanceof LandingFragmentListener)) {
			throw new RuntimeException("The activity must implement LandingFragmentListener interface in order to load a LandingFragment");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_landing_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		imageUrl = getArguments().getString("image.url");
		foregroundView = (NetworkImageView) view.findViewById(R.id.landing_image_view);
		backgroundView = (NetworkImageView) view.findViewById(R.id.landing_background);
		loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.landingFragmentLayout);
		// The position is exposed as text on the page's root layout, e.g. position 2 becomes the
		// description 2.
		layout.setContentDescription(String.valueOf(getArguments().getInt("position")));

		// The loading view stays visible until one of the notify methods hides it.
		setLoadingVisible(true);
		ViewTreeObserver viewTreeObserver = backgroundView.getViewTreeObserver();
		// The background view has no size before a layout pass, so the sizing work waits for the
		// global layout callback.
		viewTreeObserver.addOnGlobalLayoutListener(new BackgroundLayoutListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*************************************************/
	/*                     UI                        */
	/*************************************************/
	final void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the foreground and background images once the background size is known
	 */
	void loadImages(int width, int height) {
		// The foreground is requested as a square of the given width, e.g. 720 by 1280 gives a 720
		// by 720 foreground and a 720 by 1280 background.
		String foregroundUrl = ImageUrls.foregroundUrl(imageUrl, width, width);
		// Glide.with(this) ties the request to this fragment's lifecycle, so it is paused or
		// cleared along with the fragment.
		Glide.with(this).load(foregroundUrl).listener(new ForegroundLoadListener(this)).into(foregroundView);
		new StringBuilder("[onStart] background width=").append(backgroundView.getWidth()).append(" heigth=")
				.append(backgroundView.getHeight());
		String backgroundUrl = ImageUrls.backgroundUrl(imageUrl, width, height);
		Glide.with(this).load(backgroundUrl).listener(new BackgroundLoadListener(this)).into(backgroundView);
	}

	void notifyImageLoadFailure(Throwable e) {
		// A detached fragment has no activity, so results that arrive late are dropped instead of
		// being passed on.
		if (getActivity() != null) {
			setLoadingVisible(false);
			((LandingFragmentListener) getActivity()).onImageLoadFailure(e);
		}
	}

	void notifyImageLoaded() {
		// Only a call that finds both flags set hides the loading view and reports to the
		// activity, which counts these reports to decide when to reveal the pager.
		if (getActivity() != null && foregroundLoaded && backgroundLoaded) {
			setLoadingVisible(false);
			((LandingFragmentListener) getActivity()).onAllImagesLoaded();
		}
	}

}
