/*
 * Loading indicator for the player that inflates its layout into itself and removes the background
 * and padding of that layout's container. Every constructor runs the same setup, and hide makes it
 * invisible.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cl.movistarplay.R;

/**
 * Loading view for the player
 */
public class LoadingView extends LinearLayout {

	private static final String TAG = "LoadingView";

	@SuppressLint("NewApi")
	public LoadingView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	/**
	 * Initializes the view
	 */
	private void initView() {

		LayoutInflater.from(getContext()).inflate(R.layout.widget_player_loading, this);
		
		// The inflated container gets a transparent background and zero padding, whatever the
		// layout file declares.
		View v = this.findViewById(R.id.loading_linearlayout);
		v.setBackgroundResource(R.color.transparent);
		v.setPadding(0, 0, 0, 0);

		requestDisallowInterceptTouchEvent(true);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadingView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Sets the invisibility of the view
	 */
	public final void hide() {
		// INVISIBLE keeps the space the view takes up, so the surrounding layout does not shift;
		// postInvalidate can be called from any thread.
		this.setVisibility(View.INVISIBLE);
		postInvalidate();
		requestLayout();
	}

}
