/*
 * Cover card for a list entry, bound from either an L7DItem or a BFFRelated. Each setView first
 * sets the commercialization icon, then chooses a mode. With an editorial image, or a BFF image of
 * type BANNER, the overlay (shadow, title, release date, channel logo) is hidden and the image is
 * shown alone. Otherwise the overlay is shown over the image and filled from the item and the
 * context channel. Both modes size everything through setSize using the list item width and a 1.78
 * ratio. Both also install a click listener that forwards the item, its list position and its
 * content type to the detail listener. reset clears state for reuse.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.ChannelImageView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.detail.BFFRelatedDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.L7DItemDetailListener;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.bff.BFFImage;
import com.melvero.mca.gvpclient.model.bff.BFFRelated;
import com.melvero.mca.gvpclient.model.bff.type.BFFImageType;
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem;

import java.util.ArrayList;

public class L7DCoverLayout extends FrameLayout {

	private CoverImageView imageView;
	private CommercializationIconView commercializationIconView;

	private DecoratorTextView titleView;
	private DecoratorTextView releaseDateView;
	private ChannelImageView channelImageView;
	private View shadowView;

	public L7DCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public L7DCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public L7DCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public L7DCoverLayout(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Inflates into this frame and caches every child used by setView, reset and setSize; all of
	 * them stay null until this runs.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_l7d, this);
		imageView = (CoverImageView) findViewById(R.id.image_cover_l7d);
		commercializationIconView = (CommercializationIconView) findViewById(R.id.image_commercialization_icon_cover_l7d);
		titleView = (DecoratorTextView) findViewById(R.id.text_title_cover_l7d);
		releaseDateView = (DecoratorTextView) findViewById(R.id.text_releasedate_cover_l7d);
		channelImageView = (ChannelImageView) findViewById(R.id.image_channel_cover_l7d);
		shadowView = findViewById(R.id.shadow_cover_l7d);
	}

	/**
	 * Hides the icon, resets the image and clears the title. The release date text and overlay
	 * visibility are left for the next setView to set.
	 */
	public final void reset() {
		commercializationIconView.setVisibility(GONE);
		imageView.reset();
		titleView.setText("");
	}

	/**
	 * Example: listItemWidth 712 gives a target height of 712 / 1.78 = 400. In both branches the
	 * sizing runs before the image load, so the loader receives the final dimensions.
	 */
	public void setView(final L7DItem item, ChannelItem contextChannel, int listItemWidth, boolean showImage, final L7DItemDetailListener listener, ArrayList<Subscription> userSubscriptions, final int posInList, final ContentType type) {

		commercializationIconView.setCommercializationInfo(item,userSubscriptions);

		// A non-null editorial image URL selects the plain-image mode; otherwise the video frame
		// is used with the text and logo overlay.
		if (item.getEditorialImageUrl() != null) {

			hideOverlay();

			int targetHeight = (int)(listItemWidth / 1.78);
			setSize(listItemWidth, targetHeight);

			imageView.loadEditorialImage(item, listItemWidth, targetHeight);

		} else {

			showOverlay();

			int targetHeight = (int)(listItemWidth / 1.78);

			setSize(listItemWidth, targetHeight);

			// The cast requires the L7DItem to also implement VideoFrameItem, or it throws
			// ClassCastException.
			imageView.loadVideoFrameImage((VideoFrameItem) item, listItemWidth, targetHeight);
			titleView.setTitleText(item);
			releaseDateView.setReleaseDate(item);
			channelImageView.setChannelImage(contextChannel, true, ImageView.ScaleType.FIT_END);
		}

		// Replaces any listener from a previous bind. With a null listener, clicks are consumed
		// but do nothing.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.loadDetail(item, posInList, type);
			}
		});
	}

	private void hideOverlay() {
		shadowView.setVisibility(INVISIBLE);
		titleView.setVisibility(INVISIBLE);
		releaseDateView.setVisibility(INVISIBLE);
		channelImageView.setVisibility(INVISIBLE);
	}

	private void showOverlay() {
		shadowView.setVisibility(VISIBLE);
		titleView.setVisibility(VISIBLE);
		releaseDateView.setVisibility(VISIBLE);
		channelImageView.setVisibility(VISIBLE);
	}

	/**
	 * Sizes the frame and the image as in the banner cover, then derives the channel logo height,
	 * its margins and the text sizes from the same cover dimensions, so the whole card scales with
	 * the width.
	 */
	private void setSize(int coverWidth, int coverHeight) {
		ViewGroup.LayoutParams coverImageParams = imageView.getLayoutParams();
		coverImageParams.width = coverWidth;
		coverImageParams.height = coverHeight;

		ViewGroup.LayoutParams mainViewParams = getLayoutParams();
		if (mainViewParams == null) {
			setLayoutParams(new ViewGroup.LayoutParams(coverWidth, coverHeight));
		} else {
			mainViewParams.width = coverWidth;
			mainViewParams.height = coverHeight;
		}

		// Assumes the logo's params are ConstraintLayout params; it uses their percent height to
		// turn the cover height into a pixel height. Example: coverHeight 400 with a percent of
		// 0.25 gives 100 px, and a top and right margin of 20 px.
		final ConstraintLayout.LayoutParams logoChannelParams = (ConstraintLayout.LayoutParams) channelImageView.getLayoutParams();
		if (logoChannelParams != null) {
			final int channelImageLayoutHeight = (int)(coverHeight * logoChannelParams.matchConstraintPercentHeight);
			channelImageView.setHeight(channelImageLayoutHeight);
			final int margin = (int) (channelImageLayoutHeight * 0.2);
			logoChannelParams.setMargins(0, margin, margin, 0);
		}

		// Text sizes scale with the cover width
		int titleWidth = (int)(0.06 * coverWidth);
		int releaseDateWidth = (int)(0.045 * coverWidth);

		// Sizes are applied in raw pixels (COMPLEX_UNIT_PX). Example: coverWidth 712 gives a title
		// size of 42 px (42.72 truncated) and a release date size of 32 px (32.04 truncated).
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleWidth);
		releaseDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, releaseDateWidth);
	}

	/**
	 * Same sizing and truncation as the L7DItem path, but it loads the BFF image object rather
	 * than a URL-bearing item.
	 */
	private void bindImage(BFFImage image, int coverWidth) {
		int coverHeight = (int)(coverWidth / 1.78);
		setSize(coverWidth, coverHeight);
		imageView.loadBffImage(image, coverWidth, coverHeight);
	}

	public void setView(final BFFRelated related, ChannelItem contextChannel, int listItemWidth, boolean showImage, final BFFRelatedDetailListener listener, final int posInList, final ContentType type) {
		commercializationIconView.setCommercializationInfo(related);

		BFFImage image = related.getImage();

		// The image type string is mapped through BFFImageType; only BANNER selects the plain
		// mode. A null image falls to the overlay branch and is still passed to bindImage.
		if (image != null && BFFImageType.Companion.fromString(image.getType()) == BFFImageType.BANNER){
			hideOverlay();
			bindImage(image, listItemWidth);

		} else {
			showOverlay();
			bindImage(image, listItemWidth);

			titleView.setTitleText(related);
			releaseDateView.setReleaseDate(related);
			channelImageView.setChannelImage(contextChannel, true, ImageView.ScaleType.FIT_END);
		}

		// As in the L7DItem variant, this replaces the previous click listener and ignores clicks
		// when the listener is null.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.loadDetail(related, posInList, type);
			}
		});
	}
}
