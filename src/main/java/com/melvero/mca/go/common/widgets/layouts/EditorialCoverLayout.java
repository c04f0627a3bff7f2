/*
 * Editorial cover that inflates its layout and exposes the CoverImageView as a public field for
 * callers to load images into. It has no binding or sizing logic of its own.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;

public class EditorialCoverLayout extends FrameLayout {

	public CoverImageView imageView;

	public EditorialCoverLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EditorialCoverLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public EditorialCoverLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditorialCoverLayout(Context context) {
		super(context);
		initView();
	}

	/**
	 * Called from every constructor, so imageView is set once construction completes.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_cover_editorial, this);
		imageView = (CoverImageView)findViewById(R.id.image_cover_editorial);
	}
}
