/*
 * Shows a frameless dialog, sized from the screen, that asks the user to accept a services
 * agreement for one advanced TV id. newInstance stores the id in the arguments. onCreateView lays
 * out the views, copies the id into advancedTvId and gives the accept button an
 * AcceptClickListener bound to this fragment. requestUserSession fetches a session through a
 * callback bound to this fragment. sendAcceptServicesAgreement then sends the acceptance request
 * with that session, or reports failure at once when no id is available. Cancelling the dialog
 * posts a cancellation event on the default EventBus.
 */
package com.melvero.mca.go.l7d;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cl.movistarplay.R;

import org.greenrobot.eventbus.EventBus;

import com.melvero.mca.go.core.events.L7DAcceptanceCancelledEvent;
import com.melvero.mca.go.core.notifiers.L7DAcceptanceNotifier;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.layouts.ButtonLayout;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorTextView;
import com.melvero.mca.gvpclient.GvpClient;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.requests.user.agreements.AcceptServicesAgreementRequest;

public class L7DAcceptanceDialogFragment extends DialogFragment {
	
	/**
     * LOG TAG
     */
    static final String TAG = L7DAcceptanceDialogFragment.class.getSimpleName();
	
	/**
	 * Views
	 */
	private ScrollView scrollView;
	/**
	 * Package-private, unlike the other views; onCreateView finds it, sets its label and attaches
	 * its click listener.
	 */
	ButtonLayout acceptButton;
	private LinearLayout contentLayout;
	private ImageView imageView;
	private DecoratorTextView titleView;
	private DecoratorTextView descriptionView;
	private DecoratorTextView routeView;
	
	/**
	 * Pixel sizes computed once in onCreateView from the screen width and height; the tablet and
	 * phone branches use different ratios.
	 */
	private int dialogWidth;
	private int dialogHeight;
	private int padding;
	private int imageWidth;
	private int textSize;
	
	/**
	 * Id sent in the acceptance request; it holds 0 until onCreateView copies it from the
	 * arguments, where a missing entry yields -1, the value sendAcceptServicesAgreement treats as
	 * no id.
	 */
	long advancedTvId;
	
	/**
	 * Method that returns an instance of L7DAcceptanceDialogFragment
	 */
	public static L7DAcceptanceDialogFragment newInstance(long advancedTvId) {
		L7DAcceptanceDialogFragment fragment = new L7DAcceptanceDialogFragment();

		Bundle args = new Bundle();
		// The key must match the one read back in onCreateView; the arguments bundle keeps the id
		// when the fragment is re-created.
		args.putLong("advancedTVId",advancedTvId);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout and the transparent
		// window set in onCreateView decide the look.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_l7d_acceptance_dialog, container, false);
	
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollview_l7d_acceptance_dialog);
		contentLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_l7d_acceptance_dialog);
		imageView = (ImageView)contentView.findViewById(R.id.image_l7d_acceptance_dialog);
		titleView = (DecoratorTextView)contentView.findViewById(R.id.text_title_l7d_acceptance_dialog);
		// Takes the title text from the layout and shows it upper-cased with the default locale's
		// rules.
		String title = (String)titleView.getText();
		titleView.setText(title.toUpperCase());
		descriptionView = (DecoratorTextView)contentView.findViewById(R.id.text_description_l7d_acceptance_dialog);
		acceptButton = (ButtonLayout)contentView.findViewById(R.id.button_l7d_acceptance_dialog);
		acceptButton.setText(R.string.l7d_acceptance_button);
		routeView = (DecoratorTextView)contentView.findViewById(R.id.text_route_l7d_acceptance_dialog);
		
		boolean isTablet = ScreenUtils.isTablet(getActivity());
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());
		int screenHeight = ScreenUtils.getScreenHeight((Context) getActivity());
		
		// Tablet example with a 1280 px wide screen: the int casts truncate 998.4, 76.8, 460.8 and
		// 59.88 to dialogWidth 998, padding 76, imageWidth 460 and textSize 59.
		if(isTablet) {
			dialogWidth = (int)(screenWidth * 0.78);
			dialogHeight = (int)(screenHeight * 0.64);
			padding = (int)(screenWidth * 0.06);
			imageWidth = (int)(screenWidth * 0.36);
			textSize = (int)(dialogWidth * 0.06);
		} else {
			// Phone example with a 1080 px wide screen: dialogWidth 961, padding (1080 - 961) / 2
			// = 59, which is half the width the dialog leaves unused, imageWidth 540 and textSize
			// 67.
			dialogWidth = (int)(screenWidth * 0.89);
			dialogHeight = (int)(screenHeight * 0.87);
			padding = (screenWidth - dialogWidth) / 2;
			imageWidth = (int)(screenWidth * 0.5);
			textSize = (int)(dialogWidth * 0.07);
		}
		
		scrollView.getLayoutParams().width = dialogWidth;
		
		// Specific definitions for tablets and  landscape mode for smartphones
		if(isTablet || !ScreenUtils.isLandscape(getActivity())) {
			scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		} else {
			scrollView.getLayoutParams().height = dialogHeight;
		}
		
		// Assign dimensions and text sizes
		imageView.getLayoutParams().width = imageWidth;
		// All sizes are raw pixels; description and route scale from the title size, so textSize
		// 67 gives 42.21 and 36.18 px.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.63));
		routeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize *0.54));
		
		// Adjust paddings
		if(isTablet) {
			contentLayout.setPadding(padding, padding, padding, padding);
			titleView.setPadding(0, padding / 2, 0, padding / 2);
			descriptionView.setPadding(0, 0, 0, padding / 2);
			routeView.setPadding(0, padding / 2, 0, 0);
		} else {
			contentLayout.setPadding(padding, padding, padding, padding);
			titleView.setPadding(0, padding, 0, padding);
			descriptionView.setPadding(0, 0, 0, padding);
			routeView.setPadding(0, padding  + ( padding / 2), 0, padding);
		}
		
		// Listeners
		acceptButton.setOnClickListener(new AcceptClickListener(this));
		
		// getDialog() is null when the fragment is not shown as a dialog, and then the window
		// setup is skipped.
		if (getDialog() != null) {
			// Close if user touches outside the window
			getDialog().setCanceledOnTouchOutside(true);
			// The window itself is transparent
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		
		Bundle args = getArguments();
		advancedTvId = args.getLong("advancedTVId",-1);

		return contentView;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Fires for the back key and, because of setCanceledOnTouchOutside, for touches outside
		// the window; a new L7DAcceptanceCancelledEvent is handed to d on the default EventBus
		// before super.onCancel runs.
		EventBus.getDefault().d(new L7DAcceptanceCancelledEvent());
		super.onCancel(dialog);
	}

	/**
	 * Requests the user session; the callback continues with the agreement acceptance
	 */
	void requestUserSession() {
		// The result arrives in UserSessionCallback, which is built with this fragment.
		GvpClient.getUserSession(getActivity(), new UserSessionCallback(this));
	}

	void sendAcceptServicesAgreement(UserSession session) {
		new StringBuilder("[sendAcceptServicesAgreement] advancedTVId[").append(advancedTvId).append("]");
		// -1 means no id reached the arguments: the failure is reported through
		// L7DAcceptanceNotifier and no request is sent.
		if (advancedTvId == -1L) {
			L7DAcceptanceNotifier.notifyAcceptanceResult(false);
			return;
		}
		// The request takes an array, here holding the single id; AcceptAgreementCallback gets
		// both this fragment and the session to handle the reply.
		long[] ids = {advancedTvId};
		GvpClient.execute(new AcceptServicesAgreementRequest(session, ids), new AcceptAgreementCallback(this, session));
	}

}
