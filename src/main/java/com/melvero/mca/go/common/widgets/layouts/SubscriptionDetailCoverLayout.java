/*
 * Shows a subscription's cover image inside a container sized as a 16:9 box, with price,
 * recurrency, taxes and icon views exposed publicly for callers to fill. Every constructor
 * inflates the layout and caches the child views, after which setView sizes the container through
 * setSize and then asks the cover view to load the image at the stored size. setSize must run
 * before the load because the image request reads the width and height fields it writes.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.CommercializationIconView;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

public class SubscriptionDetailCoverLayout extends FrameLayout
{
	@SuppressWarnings("unused")
	private static final String TAG = SubscriptionDetailCoverLayout.class.getSimpleName();
	
	public SubscriptionDetailCoverLayout(Context context)
	{
		super(context);
		initViews();
	}

	public SubscriptionDetailCoverLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public SubscriptionDetailCoverLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SubscriptionDetailCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}
	
	//////////////////////////////////////////////////
	// COMPONENTS
	//////////////////////////////////////////////////
	private CoverImageView coverImage;
	/**
	 * Public so the owning screen can set price, recurrency, taxes and icon content itself; this
	 * class only handles the image.
	 */
	public CommercializationIconView iconView;
	private View containerView;
	public DecoratorTextView priceView;
	public DecoratorTextView recurrencyView;
	public DecoratorTextView taxesView;
	
	/**
	 * Last size passed to setSize, reused for the image request; zero until setSize has run.
	 */
	private int width = 0;
	private int height = 0;
	
	//////////////////////////////////////////////////
	// METHODS
	//////////////////////////////////////////////////
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_subscription_detail, this);
		
		coverImage = (CoverImageView) findViewById(R.id.image_cover_subscription);
		iconView = (CommercializationIconView) findViewById(R.id.icon_cover_subscription);
		containerView = findViewById(R.id.image_cover_container);
		priceView = (DecoratorTextView) findViewById(R.id.price_cover_subscription);
		recurrencyView = (DecoratorTextView) findViewById(R.id.recurrency_cover_subscription);
		taxesView = (DecoratorTextView) findViewById(R.id.taxes_cover_subscription);
	}
	
	/**
	 * Sizes the cover to a 16:9 box of the given width and loads the subscription image.
	 * 
	 * @param width in pixels
	 */
	public void setView(ItaasSubscription subscription, int width, boolean show)
	{
		// With no subscription, nothing is resized or loaded, so the previous size and image stay
		// as they were.
		if(subscription == null)
		{
			return;
		}

		// Height is width divided by 1.78, truncated; for example a width of 1080 gives 1080 /
		// 1.78 = 606.7, stored as 606.
		setSize(width, (int) (width / 1.78));
		coverImage.loadSubscriptionImage(subscription, this.width, this.height);
	}
	
	/**
	 * Records the size for later image loads and writes it into the container's existing layout
	 * params; nothing is written to the view if those params are null, though the fields are still
	 * updated.
	 */
	public void setSize(int width, int height)
	{
		this.width  = width;
		this.height = height;
		
		ViewGroup.LayoutParams imageLayoutParams = containerView.getLayoutParams();
		if(imageLayoutParams != null)
		{
			imageLayoutParams.width = width;
			imageLayoutParams.height = height;
		}
		
	}
}
