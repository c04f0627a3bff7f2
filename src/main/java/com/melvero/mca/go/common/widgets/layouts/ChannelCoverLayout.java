/*
 * Channel cover built from an inflated image view and title text view. Both are exposed as public
 * fields so ChannelImageLoadListener can switch their visibility after an image load.
 * getChannelImageUrl picks which image URL to use, preferring the icon over the banner.
 * setImageViewWidth only records a width and a height derived from a 1.78 ratio for callers to
 * read. getPercentWidth reports the width share set by a ConstraintLayout parent.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasImage;
import com.melvero.mca.gvpclient.model.type.ImageType;

public class ChannelCoverLayout extends FrameLayout {

	static final String TAG = "ChannelCoverLayout";

	public Context context;
	public CoverImageView imageView;
	public TextView titleView;
	/**
	 * Both sizes stay at -1 until setImageViewWidth is called, so -1 means not yet set.
	 */
	public int imageWidth = -1;
	public int imageHeight = -1;

	public ChannelCoverLayout(Context context) {
		super(context);
		initView(context);
	}

	public ChannelCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ChannelCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ChannelCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Keeps the constructor's context in a public field, then inflates into this frame and caches
	 * the two children.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_channel, this);
		imageView = findViewById(R.id.image_cover_channel);
		titleView = findViewById(R.id.title_cover_channel);
	}

	/**
	 * Retrieves the first image available by importance (icon or banner)
	 * @param channel the channel from where we take the data
	 * @return The URL of the image, or null if there is none.
	 */
	public static String getChannelImageUrl(ItaasChannel channel) {

		// The icon is checked first, so a channel that has both an icon and a banner yields the
		// icon URL. If an image is found but its url is null, that null is returned without
		// falling back to the banner.
		ItaasImage image = channel.getImage(ImageType.ICON);

		if (image != null) {
			return image.url;
		}

		image = channel.getImage(ImageType.BANNER);

		if (image != null) {
			return image.url;
		}

		return null;
	}

	/**
	 * Clears only the content (image and text). Visibility flags set elsewhere, such as by the
	 * load listener, stay as they were.
	 */
	public final void clear() {

		imageView.reset();
		titleView.setText("");
	}

	/**
	 * Stores values only and does not resize any view. Example: a width of 640 gives 640 / 1.78 =
	 * 359.55, truncated to 359.
	 */
	public void setImageViewWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		this.imageHeight= (int)(this.imageWidth / 1.78);
	}

	public final double getPercentWidth() {
		// The cast requires the parent to be a ConstraintLayout; other LayoutParams types throw
		// ClassCastException. With no params yet, it returns 1, meaning full width.
		final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
		if (params != null) {
			return params.matchConstraintPercentWidth;
		} else {
			return 1D;
		}
	}
}
