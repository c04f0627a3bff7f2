/*
 * Player error overlay with a description text, a retry question and an image. It starts
 * INVISIBLE. showError makes it visible with a message, hideError makes it GONE, and the shown
 * flag records which of the two was called last.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cl.movistarplay.R;

public class ErrorView extends LinearLayout
{
	@SuppressWarnings("unused")
	private static final String TAG = ErrorView.class.getSimpleName();
	private TextView descriptionText;
	TextView retryQuestionText;
	private ImageView errorImage;
	
	boolean shown = false;
	
	public ErrorView(Context context)
	{
		super(context);
		initViews();
	}
	
	public ErrorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}
	
	public ErrorView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}
	
	@SuppressLint("NewApi")
	public ErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}
	
	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.widget_player_error, this);
		
		// Initialization
		
		setVisibility(View.INVISIBLE);

		descriptionText      = (TextView) findViewById(R.id.text_description_player_error);
		retryQuestionText    = (TextView) findViewById(R.id.text_retry_question_player_error);
		errorImage 			 = findViewById(R.id.iv_error);
		setDefaultRetryMessage();
	}
	
	// ########################################
	// ###### PUBLIC INTERFACE
	// ########################################
	
	public final void showError(String msg)
	{
		// A repeated call just replaces the message text.
		shown = true;
		setVisibility(View.VISIBLE);
		descriptionText.setText(msg);
	}
	
	public final void setRetryEnabled(boolean enabled)
	{
		// Only the enabled state of the text changes; its wording stays the same.
		retryQuestionText.setEnabled(enabled);
	}


	public void setDefaultRetryMessage()
	{
		retryQuestionText.setText(getResources().getString(R.string.player_error_retry_question));
	}

	public void setErrorImage(int drawable)
	{
		// -1 selects the default ic_video_error image; any other value is used as a drawable
		// resource id.
		if (drawable != -1) {
			errorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
		} else {
			errorImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_video_error));
		}
	}
	
	public final void hideError()
	{
		shown = false;
		// GONE rather than the INVISIBLE used at construction, so the view stops taking layout
		// space.
		setVisibility(View.GONE);
		
		// Schedules a redraw and a new layout pass after the visibility change.
		postInvalidate();
		requestLayout();
	}
}
