/*
 * Lays out a landscape card: a cover image at a fixed 1.78 width-to-height ratio, with logo,
 * title, duration and a commercialization icon, and a click that passes the item to a detail
 * listener. The VoDItem and BFFRelated overloads of setView take the same path. Each sets the
 * icon, then chooses full artwork with the text overlay hidden or a cover with the overlay shown.
 * It then sizes everything from the given width through applySize and replaces the click listener.
 * reset clears the per-item content.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.LogoImageView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.detail.BFFRelatedDetailListener;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.bff.BFFImage;
import com.melvero.mca.gvpclient.model.bff.BFFRelated;
import com.melvero.mca.gvpclient.model.bff.type.BFFImageType;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem;
import com.melvero.mca.gvpclient.model.interfaces.LogoItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public class LandscapeCoverLayout extends FrameLayout {
	
    private CoverImageView coverImage;
    private CommercializationIconView commercializationIcon;
    private DecoratorTextView titleText;
    private DecoratorTextView durationText;
    private LogoImageView logoImage;
    private View shadowView;

    public LandscapeCoverLayout(Context context) {
        super(context);
        init();
    }

    public LandscapeCoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public LandscapeCoverLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LandscapeCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating into this FrameLayout attaches the widget layout's views, so the findViewById
     * calls after it can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_landscape, this);

        coverImage = (CoverImageView) findViewById(R.id.image_cover_landscape);
        commercializationIcon = (CommercializationIconView) findViewById(R.id.image_commercialization_icon_landscape);
        titleText = (DecoratorTextView) findViewById(R.id.text_title_cover_landscape);
        durationText = (DecoratorTextView) findViewById(R.id.text_duration_cover_landscape);
        logoImage = (LogoImageView) findViewById(R.id.image_logo_landscape);
        shadowView = findViewById(R.id.shadow_cover_landscape);
    }

    /**
     * Clears the icon, cover and both texts. The logo, the shadow and the overlay visibility stay
     * as the last setView left them.
     */
    public final void reset() {
    	commercializationIcon.setVisibility(View.GONE);
    	coverImage.reset();
    	titleText.setText("");
    	durationText.setText("");
		
	}

    /**
     * An editorial image URL switches to editorial artwork with the overlay hidden; otherwise the
     * landscape cover is shown with logo, title and duration. Each call replaces the click
     * listener, which captures this item, position and content type; a null listener makes clicks
     * do nothing.
     */
    public void setView(final VoDItem voDItem,
                        @Nullable LogoItem logoItem,
                        int width,
                        boolean isHeroListItem,
                        final VoDItemDetailListener detailListener,
                        ArrayList<Subscription> subscriptions,
                        final int position,
                        final ContentType contentType) {

        commercializationIcon.setCommercializationInfo(voDItem, subscriptions);
        
        if (voDItem.getEditorialImageUrl() != null) {
        	
        	hideDetails();
        	// Example: width 356 gives (int)(356 / 1.78) = 200. The size is applied before
        	// loading, so the loader receives the same width and height as the view.
        	int height = (int) ((double)width / 1.78);
            applySize(width, height);
        	coverImage.loadEditorialImage(voDItem, width, height);
        	
        } else {
        	showDetails();
        	int height = (int) ((double)width / 1.78);
            applySize(width, height);
        	coverImage.loadLandscapeCoverImage(voDItem, width, height);
            logoImage.setLogoImage(logoItem);
            titleText.setTitleText(voDItem);
            durationText.setVoDDurationText(voDItem);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailListener != null) {
                	detailListener.loadDetail(voDItem, position, contentType);
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay views' space in the layout.
     */
    private void hideDetails() {
    	shadowView.setVisibility(INVISIBLE);
    	titleText.setVisibility(INVISIBLE);
    	durationText.setVisibility(INVISIBLE);		
	}

	private void showDetails() {
		shadowView.setVisibility(VISIBLE);
    	titleText.setVisibility(VISIBLE);
    	durationText.setVisibility(VISIBLE);
		
	}

	/**
	 * Uses the same 1.78 ratio as the VoDItem path.
	 */
	private void setImage(@Nullable BFFImage image, int width) {
		int height = (int) ((double)width / 1.78);
        applySize(width, height);
		coverImage.loadBffImage(image, width, height);
	}

	/**
	 * Derives every size from width. The cover and this card get width and height; the card's
	 * params are created if missing and edited in place otherwise. Example: width 356 gives height
	 * 200. With matchConstraintPercentHeight 0.25 the logo is 50 px high with 10 px margins. Title
	 * text is (int)21.36 = 21 px and duration text is (int)16.02 = 16 px.
	 */
	private void applySize(int width, int height) {
		
		
		ViewGroup.LayoutParams params = coverImage.getLayoutParams();
		params.width = width;
		params.height = height;

        params = getLayoutParams();
		
		if (params == null) {
			setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
	        // Size update
	        params.width = width;
	        params.height = height;
		}

        // Logo image
		ConstraintLayout.LayoutParams cParams = (ConstraintLayout.LayoutParams) logoImage.getLayoutParams();
        
		int logoHeight = 0;
		
		// The cast above requires the logo's parent to be a ConstraintLayout; otherwise it throws
		// ClassCastException.
		if (cParams != null) {
		
		    logoHeight = (int) ((float)height * cParams.matchConstraintPercentHeight);
		    logoImage.setHeight(logoHeight);
		
	        int margin = (int) ((double)logoHeight * 0.2);
	
	        // The 20% margin goes on the top and right sides, since setMargins takes left, top,
	        // right, bottom.
	        cParams.setMargins(0, margin, margin, 0);
		}
		
        // Text
        int titleTextSize = (int) ((double)width * 0.06);
        // Text sizes are set in pixels, so they scale with the card width rather than with the
        // font scale setting.
        int durationTextSize = (int) ((double)width * 0.045);
        
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize);
		
	}
    
    public void setView(final BFFRelated relatedItem,
    		int width, boolean isHeroListItem,
    		final BFFRelatedDetailListener detailListener,
    		final int position,
            final ContentType contentType) {

    	commercializationIcon.setCommercializationInfo(relatedItem);
    	
    	// An image of type BANNER hides the overlay; a null image or any other type shows it.
    	BFFImage image = relatedItem.getImage();

    	// If we have a banner, we don't show the details ;)
    	if (image != null && BFFImageType.Companion.fromString(image.getType()) == BFFImageType.BANNER) {
    		
    		hideDetails();
    		setImage(image, width);
    		
    	} else {
    		
    		showDetails();
    		setImage(image, width);
            logoImage.setLogoImage(relatedItem.getProducer());
            titleText.setTitleText(relatedItem);

            // Duration comes in seconds, shown in minutes
            if (relatedItem != null && relatedItem.getDuration() > 0) {
                // Duration in seconds becomes whole minutes by integer division: 5400 gives "90"
                // plus the mins string, and 59 gives "0". A non-positive duration hides only the
                // duration text.
                durationText.setText(relatedItem.getDuration() / 60 + " "
                        + durationText.getContext().getResources().getString(R.string.mins));
                durationText.setVisibility(VISIBLE);
            } else {
                durationText.setVisibility(INVISIBLE);
            }
    	}

        // Same listener contract as the VoDItem overload, passing the related item instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailListener != null) {
                    detailListener.loadDetail(relatedItem, position, contentType);
                }
            }
        });
    }
}
