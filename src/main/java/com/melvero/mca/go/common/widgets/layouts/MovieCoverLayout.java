/*
 * Shows a cover image with an optional commercialization icon for VoD items, generic content items
 * and BFF images. Each set method subtracts the image's left and right margins from the requested
 * width. It writes that reduced size into the image's layout params and loads the image at the
 * same reduced size. Only setVodCoverWithSubscriptions leaves the commercialization icon to
 * setCommercializationInfo; every other set method hides it.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.VisibleForTesting;

import cl.movistarplay.R;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.bff.BFFImage;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import java.util.List;

public class MovieCoverLayout extends FrameLayout {

	@VisibleForTesting private CommercializationIconView commercializationIcon;
	@VisibleForTesting private CoverImageView coverImage;

	/**
	 * The four-argument FrameLayout constructor needs API level 21, which this annotation
	 * silences.
	 */
	@SuppressLint("NewApi")
	public MovieCoverLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_movie_cover, this);
		coverImage = (CoverImageView) findViewById(R.id.image_cover);
		commercializationIcon = (CommercializationIconView) findViewById(R.id.image_commercialization_icon);

	}

	public MovieCoverLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public MovieCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MovieCoverLayout(Context context) {
		super(context);
		initViews();
	}

	private void setCoverSize(int width, int height) {
		// Mutates the existing params in place and assumes they are non-null.
		ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
	}

	/**
	 * Performs the same steps as reset: hides the icon and clears the image.
	 */
	public final void clearCover() {
		commercializationIcon.setVisibility(View.GONE);
		coverImage.reset();
	}

	public final void setVodCover(VoDItem vodProgram, int width, int height) {
		setVodCoverWithSubscriptions(vodProgram, width, height, null);
		// Hidden after the call because setCommercializationInfo may have shown the icon.
		commercializationIcon.setVisibility(View.GONE);
	}

	public final void setVodCoverWithSubscriptions(VoDItem vodProgram, int width, int height, List<Subscription> subscriptions) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
		// Example: a width of 300 with margins of 8 and 8 gives 284, which is used for both the
		// layout and the image load. The cast assumes the image's params are
		// FrameLayout.LayoutParams.
		width = width - layoutParams.leftMargin - layoutParams.rightMargin;
		setCoverSize(width, height);

		// commercialization icon
		commercializationIcon.setCommercializationInfo(vodProgram, subscriptions);

		//Load image
		coverImage.loadCoverImage(vodProgram, width, height);
	}

	public final void setCoverItem(ContentItem coverItem, int width, int height) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
		width = width - layoutParams.leftMargin - layoutParams.rightMargin;
		setCoverSize(width, height);
		commercializationIcon.setVisibility(View.GONE);
		coverImage.loadCoverImage(coverItem, width, height);
	}

	/** Clears the icon and the image before the cover is bound again. */
	public final void reset() {
		commercializationIcon.setVisibility(View.GONE);
		coverImage.reset();
	}

	public final void setBffCover(BFFImage bffImage, int width, int height) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
		width = width - layoutParams.leftMargin - layoutParams.rightMargin;
		setCoverSize(width, height);
		commercializationIcon.setVisibility(View.GONE);
		// bffImage is dereferenced directly, so it must not be null.
		coverImage.loadImageUrl(bffImage.getUrl(), width, height);
	}

}
