/*
 * Shows a frameless dialog that asks the user to accept a services agreement for one id, and sends
 * that acceptance when its button is tapped. The dialog's pixel sizes come from the screen size.
 * newInstance stores the id in the arguments, and onCreateView lays out the views and reads the id
 * back. The click handler then chains a trusted-device sign-in with an
 * AcceptServicesAgreementRequest. Each outcome is reported through BaseActions.postEnabled, and
 * only a successful request marks the session and closes the dialog, while any cancel posts a
 * SettingsEvent on the default EventBus.
 */
package com.melvero.mca.go.acceptance;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.go.actions.BaseActions;
import com.melvero.mca.go.events.SettingsEvent;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.AcceptServicesAgreementRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import org.greenrobot.eventbus.EventBus;

public class AcceptanceDialog extends DialogFragment {
	@SuppressWarnings("unused")
	static final String TAG = "a";

	private ScrollView scrollView;
	private LinearLayout container;
	private ImageView imageView;
	private DecoratorTextView titleView;
	private DecoratorTextView descriptionView;
    ButtonLayout acceptButton;
    private DecoratorTextView routeView;

    /**
     * Pixel sizes worked out in onCreateView from the screen size; textSize also sets the
     * description and route text sizes.
     */
    private int padding;
    private int dialogHeight;
    private int dialogWidth;
    private int imageWidth;
    private int textSize;

    /**
     * Id sent in the acceptance request; -1 means no id, in which case a tap posts disabled and
     * sends no request.
     */
    long advancedTvId;

	/**
	 * The key written here must match the one onCreateView reads back; a caller with no id can
	 * pass -1.
	 */
	public static AcceptanceDialog newInstance(long advancedTvId) {
		AcceptanceDialog dialog = new AcceptanceDialog();

		Bundle arguments = new Bundle();
		arguments.putLong("advancedTVId", advancedTvId);
		dialog.setArguments(arguments);

		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame and the platform base theme, so the layout and the sizes set in onCreateView
		// decide how the dialog looks.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_l7d_acceptance_dialog, container, false);
		// Find components
		this.scrollView = (ScrollView) v.findViewById(R.id.scrollview_l7d_acceptance_dialog);
		this.container = (LinearLayout) v.findViewById(R.id.linearLayout_l7d_acceptance_dialog);
		this.imageView = (ImageView) v.findViewById(R.id.image_l7d_acceptance_dialog);
		this.titleView = (DecoratorTextView) v.findViewById(R.id.text_title_l7d_acceptance_dialog);
		// The title text from the layout is shown in upper case.
		String upper = (String) titleView.getText();
		this.titleView.setText(upper.toUpperCase());
		this.descriptionView = (DecoratorTextView) v.findViewById(R.id.text_description_l7d_acceptance_dialog);
		this.acceptButton = (ButtonLayout) v.findViewById(R.id.button_l7d_acceptance_dialog);
		this.acceptButton.setText(R.string.l7d_acceptance_button);
		this.routeView = (DecoratorTextView) v.findViewById(R.id.text_route_l7d_acceptance_dialog);

		// Only tablets in landscape take the first sizing branch; phones in either orientation and
		// tablets in portrait take the second.
		boolean isTabletLandscape = DeviceUtils.isTablet(getActivity()) && DeviceUtils.isLandscape(getActivity());

	    int width = DeviceUtils.getScreenWidth(getActivity());
	    int height = DeviceUtils.getScreenHeight(getActivity());

	    if (isTabletLandscape) {

	    	// DIMENSIONS
	    	this.dialogWidth = (int) (width*0.78);
	    	this.dialogHeight = (int) (height*0.64);

	    	// PADDING
	    	this.padding = (int) (width*0.06);

	    	// SIZES
	    	this.imageWidth = (int) (width*0.36);
	    	// With a 1280 px wide screen: dialogWidth 998, padding 76, imageWidth 460 and textSize
	    	// 998*0.06 = 59.88, which the int cast truncates to 59.
	    	this.textSize = (int) (dialogWidth*0.06);
	    }
	    else {
	    	// DIMENSIONS
	    	this.dialogWidth = (int) (width*0.89);
	    	this.dialogHeight = (int) (height*0.87);

	    	// PADDING
	    	this.padding = (width - this.dialogWidth) / 2;

	    	// SIZES
	    	this.imageWidth = (int) (width*0.5);

	    	// With a 1080 px wide screen: dialogWidth 961, padding (1080-961)/2 = 59, which equals
	    	// the space left on each side, imageWidth 540 and textSize 961*0.07 = 67.
	    	this.textSize = (int) (this.dialogWidth*0.07);
		}

		this.scrollView.getLayoutParams().width = this.dialogWidth;

		// Phones in landscape get a fixed height so the dialog fits on screen
		if (!isTabletLandscape && DeviceUtils.isLandscape(getActivity())) {
			this.scrollView.getLayoutParams().height = dialogHeight;
		}
		else {
			this.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		this.imageView.getLayoutParams().width = this.imageWidth;

		// Change sizes
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		// Description and route sizes follow the title: with textSize 67 they get 42.21 px and
		// 36.18 px.
		this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.textSize*0.63));
		this.routeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (this.textSize*0.54));

	    if (isTabletLandscape) {
	    	this.container.setPadding(this.padding, this.padding, this.padding, this.padding);
	    	this.titleView.setPadding(0, this.padding / 2, 0, this.padding / 2);
	    	this.descriptionView.setPadding(0, 0, 0, this.padding / 2);
	    	this.routeView.setPadding(0, this.padding / 2, 0, 0);
	    }
	    else {
	    	this.container.setPadding(this.padding, this.padding, this.padding, this.padding);
	    	this.titleView.setPadding(0, this.padding, 0, this.padding);
	    	this.descriptionView.setPadding(0, 0, 0, this.padding);
	    	// padding * 3/2 is evaluated left to right, so a padding of 59 gives 177/2 = 88 px.
	    	this.routeView.setPadding(0, this.padding * 3/2, 0, this.padding);
		}

	    this.acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View v) {
				// Analytics
				AnalyticsTracker.trackSimpleEvent(getActivity(), PlayerEventType.BROWSE_SETTINGS_ACTIVATE_L7D);

				// The button stays disabled until a reply arrives, so repeated taps do not start
				// parallel sign-ins; the failure and session-error paths enable it again.
				acceptButton.setEnabled(false);
				GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
					@Override
					public void onSessionReady(final GvpSession session) {
						// -1 is the default used when the arguments hold no id, so disabled is
						// posted and no request is sent.
						if (advancedTvId == -1) {
							BaseActions.postEnabled(false);
						}
						else {
							long[] advancedTVIdsList = new long[1];
							advancedTVIdsList[0] = advancedTvId;
							AcceptServicesAgreementRequest request = new AcceptServicesAgreementRequest(session, advancedTVIdsList);
							GVPClient.executeWithListener(request, new GvpRequestListener() {
								@Override
								public void onGvpRequestSuccess(Object response) {
									BaseActions.postEnabled(true);
									// The acceptance is marked on the session object before the
									// dialog closes.
									session.advancedTVAgreementAccepted = true;

									acceptButton.setEnabled(true);

									// dismiss() does not go through onCancel, so no SettingsEvent
									// is posted on success.
									dismiss();
								}

								@Override
								public void onGvpRequestFailure(GvpException error) {
									BaseActions.postEnabled(false);

									acceptButton.setEnabled(true);
								}
							});
						}
					}

					@Override
					public void onSessionError(GvpException error) {
						BaseActions.postEnabled(false);

						acceptButton.setEnabled(true);
					}
				});
	    	}
	    });

		// getDialog() is null when the fragment is not shown as a dialog, hence the checks; a tap
		// outside cancels the dialog and so reaches onCancel.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(true);
			if (getDialog().getWindow() != null)
				getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    }

	    if (getArguments() != null) {
	    	// The id is read here, before any tap can reach the click handler, which reads the
	    	// field only when clicked.
	    	this.advancedTvId = getArguments().getLong("advancedTVId", -1);
	    }

		return v;

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Posted before the superclass handling on every cancel, whether from the back key or a
		// tap outside.
		EventBus.getDefault().post(new SettingsEvent());
		super.onCancel(dialog);
	}

}
