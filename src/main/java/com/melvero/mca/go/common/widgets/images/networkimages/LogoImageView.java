/*
 * Network image view for logos that loads a scaled image URL sized from the layout params at a
 * 1.84 ratio, like the channel view but without placeholders or an error drawable. The LogoItem
 * and BFFImage setters share the same sizing. The BFFProducer setter forwards the producer's image
 * to the BFFImage setter. setHeight writes layout params that keep the ratio.
 */
package com.melvero.mca.go.common.widgets.images.networkimages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.bff.BFFImage;
import com.melvero.mca.gvpclient.model.bff.BFFProducer;
import com.melvero.mca.gvpclient.model.interfaces.LogoItem;

/**
 *
 * LogoImageView
 *
 * Logo ImageView specific network loading class
 *
 */

public class LogoImageView extends NetworkImageView
{

    // CONSTRUCTORS

	public LogoImageView(Context context) {
		super(context);
        setCustomScaleType(ImageView.ScaleType.FIT_END);
	}

    public LogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomScaleType(ImageView.ScaleType.FIT_END);
    }

    public LogoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomScaleType(ImageView.ScaleType.FIT_END);
    }

    // PUBLIC METHODS
    
    public void setLogoImage(LogoItem logo) {
    	reset();

        // The tag is the logo id as a string, or "-1" for a null logo; the BFFImage path always
        // uses "-1".
        setTag(String.valueOf(logo != null ? logo.getId() : -1));
    	
        String url = null;
        int width = 0;
        int height = 0;
		ViewGroup.LayoutParams params = getLayoutParams();
		// As in ChannelImageView, params.height feeds measuredWidth and params.width feeds
		// measuredHeight, so a positive layout height wins; a height of 40 requests 73 by 40.
		int measuredWidth = params != null ? params.height : 0;
		int measuredHeight = params != null ? params.width : 0;

        // Logos keep a 1.84:1 width to height ratio
        if (measuredWidth > 0) {
        	width = (int) (measuredWidth * 1.84);
        	height = measuredWidth;
		} else if (measuredHeight > 0) {
			width = measuredHeight;
			height = (int) (measuredHeight / 1.84);
		} else {
			height = 0;
			width = 0;
        }

        if (logo != null) {
            // Only the height goes into the URL, and it is 0 when no positive layout size is set.
            url = ImageUrlBuilder.buildScaledImageUrl (logo.getLogoImageUrl(), 0, height);
        }
        
        loadImage(url, width, height, false);
    }

    public void setLogoImage(BFFProducer producer) {
        // A null producer returns before reset, so the view keeps what it showed; a producer with
        // a null image still goes on and loads a null URL.
        if (producer == null) return;
        setLogoImage (producer.getImage());
    }

    public void setLogoImage(BFFImage bffImage) {
        reset();

        setTag(String.valueOf(-1));

        String url = null;
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams params = getLayoutParams();
        int measuredWidth = params != null ? params.height : 0;
        int measuredHeight = params != null ? params.width : 0;

        if (measuredWidth > 0) {
            width = (int) (measuredWidth * 1.84);
            height = measuredWidth;
        } else if (measuredHeight > 0) {
            width = measuredHeight;
            height = (int) (measuredHeight / 1.84);
        } else {
            height = 0;
            width = 0;
        }

        // A null image leaves the URL null, but loadImage is still called.
        if (bffImage != null) {
            url = ImageUrlBuilder.buildScaledImageUrl (bffImage.getUrl(), 0, height);
        }

        loadImage(url, width, height, false);
    }

    public void setHeight(int height) {
        // Example: height 40 gives width (int) 73.6 = 73.
        int width = (int) (height * 1.84);

        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
    }

}
