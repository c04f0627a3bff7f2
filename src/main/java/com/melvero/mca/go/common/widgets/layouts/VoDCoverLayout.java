/*
 * Lays out a video-on-demand card as a poster on the left and a text column on the right, sized
 * proportionally from one width. The constructors inflate the layout and cache the child views;
 * setSize then derives the card height and stores it, and setView reads that stored height to size
 * the poster it loads, so setSize has to come first. setView clears earlier content through
 * clearViews before filling title, duration, genre, logo and commercialization icon and wiring the
 * click that opens the detail view.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.content.Context;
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
import com.melvero.mca.go.common.widgets.layouts.detail.VoDItemDetailListener;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.LogoItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import java.util.List;

public class VoDCoverLayout extends FrameLayout
{
	protected static final String TAG = VoDCoverLayout.class.getSimpleName();
	
	public VoDCoverLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public VoDCoverLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
	
	public VoDCoverLayout(Context context)
	{
		super(context);
		initViews(context);
	}
	
	//////////////////////////////////////////////////
	// COMPONENTS
	//////////////////////////////////////////////////
	private View containerView;
	private MovieCoverLayout movieCover;
	private View infoView;
	private DecoratorTextView titleView;
	private DecoratorTextView durationView;
	private DecoratorTextView genreView;
	private CommercializationIconView commercializationIcon;
	private LogoImageView logoImage;
	private View shadowView;
	
	/**
	 * Card height from the last setSize call; zero until then, which would make setView request a
	 * zero-sized poster.
	 */
	private int height = 0;
	
	//////////////////////////////////////////////////
	// METHODS
	//////////////////////////////////////////////////
	private void initViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_cover_vod, this, true);
		
		containerView = findViewById(R.id.linearlayout_widget_cover_vod);
		movieCover = (MovieCoverLayout) findViewById(R.id.movie_cover_layout);
		infoView = findViewById(R.id.linearlayout_info_cover_vod);
		titleView = (DecoratorTextView) findViewById(R.id.text_title_cover_vod);
		durationView = (DecoratorTextView) findViewById(R.id.text_duration_cover_vod);
		genreView = (DecoratorTextView) findViewById(R.id.text_genre_cover_vod);
		commercializationIcon = (CommercializationIconView) findViewById(R.id.commercialization_icon_cover_vod);
		logoImage = (LogoImageView) findViewById(R.id.image_logo_cover_vod);
		shadowView = findViewById(R.id.shadow_logo_cover_vod);
	}
	
	/**
	 * Derives every dimension from the width. For a width of 1080: height 1080 / 1.78 = 606,
	 * poster width 606 * 0.68 = 412, info column 1080 - 412 = 668, side padding 54 left and 27
	 * right, title text 64 px, duration and genre text 48 px.
	 */
	public void setSize(int width)
	{
		this.height = (int) (width / 1.78);
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A view not yet attached has no layout params, so new ones are created here; otherwise
		// the existing ones are changed in place.
		if(lp == null)
		{
			setLayoutParams(new ViewGroup.LayoutParams(width, height));
		}
		else
		{
			lp.width = width;
			lp.height = height;
		}

		// The cast requires the logo to sit inside a ConstraintLayout. Its height scales with the
		// card height by the constraint's height percent, and the top and right margins are a
		// fifth of that; a percent of 0.2 on a height of 606 gives a logo 121 high with margins of
		// 24.
		ConstraintLayout.LayoutParams logoLp = (ConstraintLayout.LayoutParams) logoImage.getLayoutParams();
		if(logoLp != null)
		{
			int logoHeight = (int) (logoLp.matchConstraintPercentHeight * height);
			logoImage.setHeight(logoHeight);
			int margin = (int) (logoHeight * 0.2);
			logoLp.setMargins(0, margin, margin, 0);
		}
		
		// Poster keeps a 0.68 width-to-height ratio, and the info column takes whatever width
		// remains, so the two together fill the card.
		int movieWidth = (int) (height * 0.68);
		lp = movieCover.getLayoutParams();
		if(lp != null)
		{
			lp.width = movieWidth;
			lp.height = height;
		}
		
		lp = infoView.getLayoutParams();
		if(lp != null)
		{
			lp.width = width - movieWidth;
			lp.height = height;
		}

		lp = containerView.getLayoutParams();
		if(lp != null)
		{
			lp.width = width;
			lp.height = height;
		}

		// The same variable is reused for padding and then text sizes, each a fixed fraction of
		// the width so the text scales with the card.
		int padding = (int) (width * 0.05);
		infoView.setPadding(padding, 0, padding / 2, 0);
		padding = (int) (width * 0.06);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		padding = (int) (width * 0.045);
		durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
		genreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);
	}
	
	public void setView(final VoDItem vodItem, LogoItem logoItem, boolean showRating, VoDItemDetailListener listener, List<Subscription> subscriptions, int position, ContentType contentType)
	{
		// Clearing first stops a recycled card from showing the logo, texts or icon of the item it
		// showed before.
		clearViews();
		// Uses the same 0.68 ratio as setSize so the poster image matches the poster box.
		movieCover.setVodCover(vodItem, (int) (height * 0.68), height);
		// The logo and its shadow appear only when the logo item has a non-empty URL; otherwise
		// they stay in the reset state from clearViews.
		if(logoItem != null && logoItem.getLogoImageUrl() != null && !logoItem.getLogoImageUrl().isEmpty())
		{
			logoImage.setLogoImage(logoItem);
			shadowView.setVisibility(View.VISIBLE);
		}
		
		titleView.setTitleText(vodItem);
		// Duration is shown only for a positive value; zero, a negative value or a null item hides
		// the duration view.
		if (vodItem != null && vodItem.getDuration() > 0)
			durationView.setVoDDurationText(vodItem);
		else
			durationView.setVisibility(View.GONE);

		genreView.setGenreText(vodItem, 2);
		
		// The click listener captures the item, position and content type given to this call, and
		// does nothing when no listener was passed.
		containerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
					listener.loadDetail(vodItem, position, contentType);
			}
		});
		
        commercializationIcon.setCommercializationInfo(vodItem,subscriptions);
      
	}
	
	/**
	 * Final, so subclasses cannot change what counts as an empty card; the commercialization icon
	 * is hidden here and the shadow made invisible until setView shows them again.
	 */
	public final void clearViews()
	{
		movieCover.clearCover();
		
		titleView.setText("");
		durationView.setText("");
		genreView.setText("");
		commercializationIcon.setVisibility(View.GONE);
		logoImage.reset();
		shadowView.setVisibility(View.INVISIBLE);
	}
	
	
}
