/*
 * Inflates a cover-plus-title widget into this frame from every constructor and exposes the image
 * and title views as public fields, so callers fill them directly without any setter.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;

public class SubscriptionCoverLayout extends FrameLayout
{
	public CoverImageView coverImage;
	public TextView title;
	
	
	@TargetApi(21)
	public SubscriptionCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public SubscriptionCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public SubscriptionCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SubscriptionCoverLayout(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Shared by all constructors so each inflation path yields the same tree; the layout is
	 * inflated with this view as its parent, so the looked-up children must exist in that layout
	 * or the fields stay null and the casts fail on a wrong view type.
	 */
	private void initViews()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_subscription, this);
		
		coverImage = (CoverImageView)findViewById(R.id.image_cover_subscription);
		title = (TextView)findViewById(R.id.title_subscription);
	}

}
