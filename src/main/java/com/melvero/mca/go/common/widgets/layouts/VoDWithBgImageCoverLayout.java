/*
 * Builds a video-on-demand card where a poster and a text column sit over a full-size background
 * image drawn from the same cover URL. The constructors inflate the layout and cache the children;
 * setSize computes the card, poster and margin sizes into fields, and setView reads those fields
 * to request both images, so setSize must come first. setView resets images, texts and the icon
 * before loading new content, which lets one card be reused for different items.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.util.ImageUrlBuilder;

import java.util.List;

public class VoDWithBgImageCoverLayout extends FrameLayout
{
	protected static final String TAG = VoDWithBgImageCoverLayout.class.getSimpleName();
	
	public VoDWithBgImageCoverLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public VoDWithBgImageCoverLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
	
	public VoDWithBgImageCoverLayout(Context context)
	{
		super(context);
		initViews(context);
	}
	
	//////////////////////////////////////////////////
	// COMPONENTS
	//////////////////////////////////////////////////
	protected View containerView;
	protected CoverImageView movieCover;
	protected View infoView;
	protected DecoratorTextView titleView;
	protected DecoratorTextView durationView;
	protected DecoratorTextView genreView;
	protected CoverImageView backgroundImage;
	private CommercializationIconView commercializationIconView;
	
	/**
	 * Card size and poster size from the last setSize call; all stay zero until it runs, so a
	 * setView before then requests zero-sized images.
	 */
	protected int width = 0;
	protected int height = 0;
	private int coverHeight = 0;
	private int coverWidth = 0;
	
	//////////////////////////////////////////////////
	// METHODS
	//////////////////////////////////////////////////
	private void initViews(Context context) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_cover_vod_with_bg_image, this, true);
		
		containerView = findViewById(R.id.linearlayout_widget_cover_vod);
		movieCover = (CoverImageView) findViewById(R.id.movie_cover_vod);
		infoView = findViewById(R.id.linearlayout_info_cover_vod);
		titleView = (DecoratorTextView) findViewById(R.id.text_title_cover_vod);
		durationView = (DecoratorTextView) findViewById(R.id.text_duration_cover_vod);
		genreView = (DecoratorTextView) findViewById(R.id.text_genre_cover_vod);
		backgroundImage = (CoverImageView) findViewById(R.id.background_cover_vod);
		commercializationIconView = (CommercializationIconView) findViewById(R.id.image_commercialization_icon);
	}
	
	/**
	 * For a width of 1080: height 1080 / 1.78 = 606, poster height 606 * 0.9 = 545, poster width
	 * 545 * 0.68 = 370, margin (606 - 545) / 2 = 30, leaving an info column 1080 - 370 - 30 = 680
	 * wide. The margin is half the height left over by the poster.
	 */
	public void setSize(int width)
	{
		this.width = width;
		this.height = (int) (width / 1.78);
		this.coverHeight = (int) (height * 0.9);
		this.coverWidth = (int) (coverHeight * 0.68);
		int coverMargin = (height - coverHeight) / 2;
		
		// The cast requires the poster's parent to be a LinearLayout; only the left margin is set,
		// shifting the poster in by the same gap as its vertical inset.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) movieCover.getLayoutParams();
		if(lp != null)
		{
			lp.width = coverWidth;
			lp.height = coverHeight;
			lp.setMargins(coverMargin, 0, 0, 0);
		}
		
		ViewGroup.LayoutParams viewLp = infoView.getLayoutParams();
		if(viewLp != null)
		{
			// The info column's width leaves room for both the poster and its left margin, so the
			// row adds up to the full card width.
			viewLp.width = this.width - coverWidth - coverMargin;
			viewLp.height = this.height;
		}

		viewLp = containerView.getLayoutParams();
		if(viewLp != null)
		{
			viewLp.width = this.width;
			viewLp.height = this.height;
		}

		// Padding and text sizes are fixed fractions of the width, matching VoDCoverLayout so both
		// card kinds scale their text the same way.
		int padding = (int) (width * 0.05);
		infoView.setPadding(padding, 0, padding / 2, 0);
		padding = (int) (width * 0.06);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		padding = (int) (width * 0.045);
		durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		genreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		
		// The background image and its shadow each cover the whole card so the poster and text
		// column sit over them.
		viewLp = backgroundImage.getLayoutParams();
		if(viewLp != null)
		{
			viewLp.width = this.width;
			viewLp.height = this.height;
		}
		// The shadow view is looked up on each call rather than cached in initViews.
		View backgroundShadow = findViewById(R.id.shadow_background_cover_vod);
		viewLp = backgroundShadow.getLayoutParams();
		if(viewLp != null)
		{
			viewLp.width = this.width;
			viewLp.height = this.height;
		}
	}
	
	public void setView(final VoDItem vodItem, boolean showRating, VoDItemDetailListener listener,  List<Subscription> subscriptions)
	{
		// The unavailable-image color stays behind the poster until its image loads, so an empty
		// or failed poster still shows a plain block.
		movieCover.reset();
		movieCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_plain_unavailable_image));
		backgroundImage.reset();
		
		titleView.setText("");
		durationView.setText("");
		genreView.setText("");
		commercializationIconView.setVisibility(View.GONE);
		
		// Requests the poster at the size from setSize.
		movieCover.loadCoverImage(vodItem, coverWidth, coverHeight);
		titleView.setTitleText(vodItem);
		// Duration is shown only for a positive value; zero, a negative value or a null item hides
		// the view.
		if (vodItem != null && vodItem.getDuration() > 0)
			durationView.setVoDDurationText(vodItem);
		else
			durationView.setVisibility(View.GONE);
		
		genreView.setGenreText(vodItem, 2);

		// The listener receives a position of -1 and ContentType.UNKNOWN, since this card is given
		// neither; it does nothing when no listener was passed.
		containerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.loadDetail(vodItem, -1, ContentType.UNKNOWN);
			}
		});
		
		commercializationIconView.setCommercializationInfo(vodItem,subscriptions);
		
		// The background reuses the item's cover image URL, built for the full card size, so a
		// null item leaves the background in its reset state.
		if (vodItem != null)
		{
			String backgroundImageUrl = ImageUrlBuilder.buildUrl(vodItem.getCoverImageUrl(), width, height);
			backgroundImage.loadImageUrlWithFallback(backgroundImageUrl, width, height, false);
		}
	}
}
