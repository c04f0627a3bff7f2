/*
 * Network image view that shows an age rating icon from one of four inputs: a schedule, a rating
 * model, a backend rating or a classification string. Each setter calls reset first, hides the
 * view with GONE when the input is missing, and takes the requested size from the layout params.
 * It then builds a URL with ImageUrlBuilder and hands it to loadImage without placeholders.
 */
package com.melvero.mca.go.common.widgets.images.networkimages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.widgets.images.networkimages.view.NetworkImageView;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;
import com.melvero.mca.gvpclient.model.AgeRating;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.bff.BFFAgeRating;

/**
 * AgeRatingImageView
 *
 */

public class AgeRatingImageView extends NetworkImageView
{

    // CONSTRUCTORS

	public AgeRatingImageView(Context context) {
		super(context);
	}

    public AgeRatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeRatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // PUBLIC METHODS
    
    public void setAgeRatingImage(LiveSchedule liveSchedule) {
    	reset();
    	
    	if (liveSchedule == null) {
    		this.setVisibility(View.GONE);
    		return;
    	}
    	
        // -1 stays as the size when there are no params or neither dimension is positive, as with
        // wrap_content (-2) or match_parent (-1).
        int width = -1;
        int height = -1;

        ViewGroup.LayoutParams params = getLayoutParams();

        // The icon is square: the first positive layout dimension is used for both sides
        if (params != null) {
        	// Height wins over width. Example: height 48 and width 0 give 48 by 48, while height
        	// -2 and width 60 give 60 by 60.
        	if (params.height > 0) {
        		height = params.height;
        		width = height;
        	} else if (params.width > 0 ) {
        		width = params.width;
        		height = width;
        	}
        }

        String url = ImageUrlBuilder.buildImageUrl (GvpConfigManager.INSTANCE.getAgeRatingIconUrl(liveSchedule.ageRating), width, height);
        loadImage(url, width, height, false);
    }
    
    public void setAgeRatingImage(AgeRating ageRating) {
    	reset();
    	
    	if (ageRating == null) {
    		this.setVisibility(View.GONE);
    		return;
    	}
    	
        int width = -1;
        int height = -1;

        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null) {
        	// Unlike the schedule setter, the raw layout values are used, so match_parent or
        	// wrap_content reach the URL builder as -1 or -2.
        	width = params.width;
        	height = params.height;
        }

        String url = null;
        // A rating without an icon still reaches loadImage with a null URL instead of hiding the
        // view.
        if (ageRating.icon != null){
            url = ImageUrlBuilder.buildImageUrl(ageRating.icon.url, width, height);
        }

        loadImage(url, width, height, false);
    }

    public void setAgeRatingImage(BFFAgeRating ageRating) {
        reset();

        if (ageRating == null) {
            this.setVisibility(View.GONE);
            return;
        }

        int width = -1;
        int height = -1;

        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null) {
            width = params.width;
            height = params.height;
        }

        String url = null;
        // As in the AgeRating setter, a missing image leaves the URL null while loadImage is still
        // called.
        if (ageRating.getImage() != null) url = ImageUrlBuilder.buildImageUrl(ageRating.getImage().getUrl(), width, height);

        ChannelIdParser.parseId (ageRating.getPid());

        loadImage(url, width, height, false);
    }

    public void setAgeRatingImage(String classification) {
    	reset();
    	
    	// An empty string is treated like null and hides the view.
    	if (classification == null || classification.isEmpty()) {
    		this.setVisibility(View.GONE);
    		return;
    	}
    	
        int width = -1;
        int height = -1;

        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null) {
        	width = params.width;
        	height = params.height;
        }

        // ChannelIdParser turns the classification string into a numeric code, and that code
        // selects the configured icon URL.
        long code = ChannelIdParser.parseId (classification);
        loadImage(ImageUrlBuilder.buildImageUrl (GvpConfigManager.INSTANCE.getAgeRatingIconUrl(code), width, height), width, height, false);
    }
    
}
