/*
 * Shows a single banner cover (a cover image plus a commercialization icon) sized to a
 * caller-given width. Every constructor runs initViews, which inflates the layout and caches both
 * children, so bindLink and reset depend on it having run. bindLink first sizes the frame and
 * image to the width and a height derived from a 1.78 ratio, then loads the banner image, then
 * sets the icon from the link and the user's subscriptions. reset hides the icon and clears the
 * image so a recycled instance can be rebound.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.List;

public class BannerCoverLayout extends FrameLayout {

	private CoverImageView coverImageView;
	public CommercializationIconView commercializationIconView;

	public BannerCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BannerCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public BannerCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BannerCoverLayout(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Inflates with this as the root, so the inflated children become direct children of the
	 * frame; the two cached fields stay null until this runs.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_banner, this);
		coverImageView = (CoverImageView)findViewById(R.id.image_cover_editorial);
		commercializationIconView = (CommercializationIconView)findViewById(R.id.image_commercialization_icon);
	}

	/**
	 * The link is handed to bindItem as a BannerItem, so sizing and image loading happen before
	 * the icon is updated.
	 */
	public final void bindLink(ItaasLink link, int coverWidth, List<Subscription> userSubscriptions) {
		bindItem(link, coverWidth);
		commercializationIconView.setCommercializationInfo(link, userSubscriptions);
	}

	/**
	 * Computes the target height, applies it to both the frame and the image, then passes the same
	 * dimensions to the image loader. For example, coverWidth 1000 gives 1000 / 1.78 = 561.79,
	 * truncated to 561.
	 */
	private void bindItem(BannerItem item, int coverWidth) {
		// Height follows a 1.78 (about 16:9) aspect ratio
		int coverHeight = (int)(coverWidth / 1.78);
		setSize(coverWidth, coverHeight);
		coverImageView.loadBannerImage(item, coverWidth, coverHeight);
	}

	/**
	 * Writes the size into the existing LayoutParams objects in place. Only when the frame has no
	 * params yet (not yet attached to a parent) does it create and set new ones. The image's
	 * params come from the inflated layout and are assumed non-null.
	 */
	private void setSize(int coverWidth, int coverHeight) {
		ViewGroup.LayoutParams coverImageParams = coverImageView.getLayoutParams();
		coverImageParams.width = coverWidth;
		coverImageParams.height = coverHeight;
		ViewGroup.LayoutParams mainViewParams = getLayoutParams();
		if (mainViewParams == null) {
			setLayoutParams(new ViewGroup.LayoutParams(coverWidth, coverHeight));
		} else {
			mainViewParams.width = coverWidth;
			mainViewParams.height = coverHeight;
		}
	}

	/**
	 * Hides the icon and resets the image, so a recycled view shows nothing stale until bindLink
	 * runs again.
	 */
	public final void reset() {
		commercializationIconView.setVisibility(GONE);
		coverImageView.reset();
	}
}
