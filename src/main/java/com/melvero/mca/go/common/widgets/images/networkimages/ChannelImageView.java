/*
 * Network image view for channel images that sizes the request from the layout params at a fixed
 * 1.84 ratio, builds a scaled URL from the channel and loads it. Unless told otherwise, it uses a
 * text placeholder made from the first four title characters as the error drawable.
 * setChannelImage resets the view, stores the channel id as tag, and picks the placeholder
 * alignment from the scale type. setHeight and setWidth write layout params that keep the same
 * ratio.
 */
package com.melvero.mca.go.common.widgets.images.networkimages;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvero.mca.go.common.widgets.style.BadgeStyle;
import com.melvero.mca.go.common.widgets.image.PlaceholderFactory;
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView;
import com.melvero.mca.go.common.widgets.text.ShadedTextDrawable;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem;

/**
 *
 * ChannelImageView
 *
 * Channel ImageView specific network loading class
 *
 */

public class ChannelImageView extends NetworkImageView
{

    // CONSTANTS

    private static final String TAG = "ChannelImageView";

    // CONSTRUCTORS

	public ChannelImageView(Context context) {
		super(context);
        // FIT_END is the starting scale until setChannelImage replaces it with the caller's scale.
        setCustomScaleType(ImageView.ScaleType.FIT_END);
	}

    public ChannelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomScaleType(ImageView.ScaleType.FIT_END);
    }

    public ChannelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomScaleType(ImageView.ScaleType.FIT_END);
    }

    // PUBLIC METHODS

    public void setChannelImage(ChannelItem channel, ImageView.ScaleType scale) {
        setChannelImage(channel, false, scale);
    }
    
    public void setChannelImage(ChannelItem channel, boolean dontLoadPlaceholders, ImageView.ScaleType scale) {
    	reset();
        setCustomScaleType(scale);

        // The tag holds the channel id as a string, or "-1" when the channel is null.
        setTag(String.valueOf(channel != null ? channel.getId() : -1));

        String url = null;
        int width = 0;
        int height = 0;
		ViewGroup.LayoutParams params = getLayoutParams();
		// measuredWidth is read from params.height and measuredHeight from params.width, so a
		// positive layout height drives the first branch below.
		int measuredWidth = params != null ? params.height : 0;
		int measuredHeight = params != null ? params.width : 0;

        // Channel images keep a 1.84:1 width to height ratio
        if (measuredWidth > 0) {
        	// Example: a layout height of 40 gives width (int) 73.6 = 73 and height 40; with no
        	// positive height and a width of 100, the result is 100 by (int) 54.35 = 54.
        	width = (int) (measuredWidth * 1.84);
        	height = measuredWidth;
		} else if (measuredHeight > 0) {
			width = measuredHeight;
			height = (int) (measuredHeight / 1.84);
		} else {
			height = 0;
			width = 0;
        }

        if (channel != null) {
            // Only the computed height goes to the URL builder, with 0 for width; the width is
            // used only by loadImage.
            url = ImageUrlBuilder.buildScaledImageUrl (channel.getChannelImageUrl(), 0, height);
        }

        String text;
        ShadedTextDrawable placeholder = null;

        if (!dontLoadPlaceholders) {
            // A title longer than four characters is cut to four, so "Sports" becomes "Spor"; a
            // null channel or title gives an empty label.
            text = (channel != null && channel.getTitle() != null) ?
                    channel.getTitle().length() > 4 ? channel.getTitle().substring(0, 4) : channel.getTitle() :
                    "";
            placeholder = PlaceholderFactory.createPlaceholder(BadgeStyle.NO_CHANNEL_IMAGE, getContext(), text);

            // The label is aligned to the side opposite the fit: FIT_START gives RIGHT, FIT_END
            // gives LEFT, and any other scale gives CENTER.
            if (scale == ImageView.ScaleType.FIT_START) {
                placeholder.setTextAlign(Paint.Align.RIGHT);
            } else if (scale == ImageView.ScaleType.FIT_END) {
                placeholder.setTextAlign(Paint.Align.LEFT);
            } else {
                placeholder.setTextAlign(Paint.Align.CENTER);
            }
        }

        // When dontLoadPlaceholders is set, the error drawable is null and loadImage is told not
        // to use placeholders.
        setErrorDrawable(placeholder);
        loadImage(url, width, height, !dontLoadPlaceholders);
    }

    public void setHeight(int height) {
        // Example: height 40 gives width 73. Existing params are changed in place; otherwise new
        // params are set.
        int width = (int) (height * 1.84);

        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

    public void setWidth(int width) {
        // Example: width 100 gives height (int) 54.35 = 54.
        int height = (int) (width / 1.84);

        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

}
