/*
 * Shows a cover image, a 'now casting' frame that starts hidden, and a text built from
 * R.string.ccl_casting_to_device and a device name. The name comes from a Send2TVPlay instance
 * injected through Koin. adjustLayoutWidth stretches the casting text row to the screen width,
 * then refreshes that text.
 */
package com.melvero.mca.go.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.images.networkimages.view.CoverImageView;
import com.melvero.mca.go.send2tv.listeners.play.Send2TVPlay;

import kotlin.Lazy;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;
import org.koin.java.KoinJavaComponent;

public class ChromeCastView extends LinearLayout implements KoinComponent
{
	CoverImageView coverImage;
	
	FrameLayout nowCastingFrame;
	private View castingLayout;
	private TextView nowCastingText;
	
	/**
	 * Resolved from Koin on the first getValue, so Koin must be started before initViews looks up
	 * the device name.
	 */
	private Lazy<Send2TVPlay> send2TvPlay = KoinJavaComponent.inject(Send2TVPlay.class);
	
	static double aspectRatio     = 0.8;
		
	public ChromeCastView(Context context)
	{
		super(context);
		initViews();
	}

	@SuppressLint("NewApi")
	public ChromeCastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	public ChromeCastView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ChromeCastView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

    private void initViews() 
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_chromecast, this);
        
        // Cast 'currently playing' icon
        nowCastingFrame = (FrameLayout) findViewById(R.id.framelayout_now_cast);
        // The frame starts INVISIBLE; hideCastingFrame later makes it GONE.
        nowCastingFrame.setVisibility(View.INVISIBLE);

        // Cast 'thumb'
        coverImage = (CoverImageView) findViewById(R.id.cast_cover);
        
        // Cast 'currently playing' bottom text
        castingLayout       = findViewById(R.id.linearlayout_now_casting);
        nowCastingText      = (TextView) findViewById(R.id.text_now_casting);
        nowCastingText.setText(getResources().getString(R.string.ccl_casting_to_device, getCastDeviceName()));
        
        adjustLayoutWidth();
    }
    
    private String getCastDeviceName()
    {
		return send2TvPlay.getValue().getDeviceName();
    }
    
    private void adjustLayoutWidth()
    {
		int width = DeviceUtils.getScreenWidth(getContext());

		// Without layout params the width is left unchanged; the text is refreshed either way.
		if (castingLayout.getLayoutParams() != null)
		{
			castingLayout.getLayoutParams().width = width;
		}

		updateCastingText();
    }
    
	final void updateCastingText()
	{
		// The name is read again on each call, so calling this picks up a change of device.
		String deviceName = getCastDeviceName();
		String message = getResources().getString(R.string.ccl_casting_to_device, deviceName);
		nowCastingText.setText(message);
	}
	
    public final void hideCastingFrame() 
    {
        nowCastingFrame.setVisibility(View.GONE);
    }
    
    public void setViewEmpty() 
    {
        coverImage.reset();
    }

	@Override
	public Koin getKoin()
	{
		// Returns the global Koin instance to satisfy KoinComponent.
		return KoinJavaComponent.getKoin();
	}
}
