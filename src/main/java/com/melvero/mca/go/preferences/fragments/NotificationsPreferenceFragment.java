/*
 * Builds a notification preferences screen with three parts: a button that opens the system
 * notification settings for this app, one checkbox for each interest the GVP service offers, and a
 * submit button. Loading runs as a chain of asynchronous callbacks. It signs in a trusted-device
 * session, fetches the instance's interests, fetches the user's interests, then builds the
 * checkboxes, and a failed step shows a retry dialog that reruns only that step. The checkboxes
 * and the submit action share selectedInterests, keyed by interest id. It starts from the user's
 * stored interests and is sent as an id array on submit.
 */
package com.melvero.mca.go.preferences.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.util.SparseArray;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.ButtonPreference;
import com.melvero.mca.go.common.widgets.textsviews.DecoratorCheckBoxPreference;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.Interest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.interests.InstanceInterestsRequest;
import com.melvero.mca.gvpclient.request.interests.ManageUserInterestsRequest;
import com.melvero.mca.gvpclient.request.interests.UserInterestsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

/**
 * Notifications preferences fragment
 */
public class NotificationsPreferenceFragment extends BasePreferenceFragment {

	static final String TAG = "NotificationsPreferenceFragment";
	
	/**
	 * Stays null until showInterests builds it, so enabling goes through setSubmitButtonEnabled,
	 * which checks for null first.
	 */
	ButtonPreference submitButton;
	
	/**
	 * Interests the user has chosen, keyed by id; it holds at most one entry per id, so a
	 * duplicate id replaces the earlier entry.
	 */
	SparseArray<Interest> selectedInterests = new SparseArray<Interest>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_interested_areas);

		Preference button = findPreference("key_notifications");
        button.setTitle(R.string.pref_notification_title);
        button.setSummary(R.string.pref_notification_summary);
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Open the app's notification settings
            	Intent intent = new Intent();
            	// Above API 25 the package goes in the platform extra EXTRA_APP_PACKAGE; on older
            	// versions it is passed as the "app_package" and "app_uid" extras instead.
            	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            		intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            		intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            		
            	} else {
            		intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            		intent.putExtra("app_package", getActivity().getPackageName());
            		intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
            		
            	}
            	startActivity(intent);
            	return false;
            }
        });

		// Starts the asynchronous load; the interest checkboxes and submit button are added only
		// once every request in the chain succeeds.
		loadInterests();
	}

	private void loadInterests(){

		// Getting a Session
		GVPClient.signInTrustedDevice(getActivity(), new GvpSessionListener() {
			
			@Override
			public void onSessionReady(final GvpSession session) {
				loadInstanceInterests(NotificationsPreferenceFragment.this, session);
			}
			
			@Override
			public void onSessionError(GvpException exception) {
				// Retrying starts again from sign-in, since no session exists yet.
				showLoginErrorDialog(NotificationsPreferenceFragment.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadInterests();
					}
				});
			}
		});
	}

	private void setSubmitButtonEnabled(boolean enabled){
		if(null != submitButton) {
			submitButton.setButtonEnabled(enabled);
		}
	}
	
	static void loadInstanceInterests(final NotificationsPreferenceFragment fragment, final GvpSession session){
		// Executing Request
		GvpRequestListener<List<Interest>> gvpRequestListener = new GvpRequestListener<List<Interest>>(){

			@Override
			public void onGvpRequestSuccess(List<Interest> interests) {
				// A null or empty instance list ends the chain here, with no checkboxes, no submit
				// button and no error dialog.
				if (interests != null && !interests.isEmpty()) {
					loadUserInterests(fragment, session, interests);
				}
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
				showLoginErrorDialog(fragment, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The retry reuses the session already obtained instead of signing in
						// again.
						loadInstanceInterests(fragment, session);
					}
				});
				
			}
			
		};
		GVPClient.executeWithListener(new InstanceInterestsRequest(session), gvpRequestListener);
	}

	static void loadUserInterests(final NotificationsPreferenceFragment fragment, final GvpSession session, final List<Interest> instanceInterests){
		GvpRequestListener<List<Interest>> gvpRequestListener = new GvpRequestListener<List<Interest>>(){

			@Override
			public void onGvpRequestSuccess(final List<Interest> userInterests) {
				// userInterests may be null or empty; showInterests then pre-selects nothing.
				showInterests(fragment, instanceInterests, userInterests);
			}

			@Override
			public void onGvpRequestFailure(GvpException exception) {
				showLoginErrorDialog(fragment, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadUserInterests(fragment, session, instanceInterests);
					}
				});
			}
		};
		GVPClient.executeWithListener(new UserInterestsRequest(session), gvpRequestListener);
	}
	

	static void showInterests(final NotificationsPreferenceFragment fragment, final List<Interest> instanceInterests, final List<Interest> userInterests){
		// Responses arrive asynchronously, so the fragment may already be detached; building
		// preferences would then need a null activity.
		if( fragment.getActivity() == null ){
			return;
		}
		
		if (userInterests != null && !userInterests.isEmpty()) {
			for(Interest interest : userInterests){
				// Pre-selection matches by id alone. For example, a user interest with id 4 checks
				// the instance interest whose id is 4, even if the two objects differ.
				fragment.selectedInterests.put(interest.id, interest);
			}
		}

		for(final Interest interest : instanceInterests){
			// Creates a CheckBox Preference for each interest
			DecoratorCheckBoxPreference preference = new DecoratorCheckBoxPreference(fragment.getActivity());
			preference.setTitle(interest.name);
			
			if( fragment.selectedInterests.get(interest.id) != null ){
				// Selects the interest if the user already chose it
				preference.setChecked(true);
			}
			
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference changedPreference, Object newValue) {

					// Any toggle enables the submit button, even one that restores the original
					// selection.
					fragment.setSubmitButtonEnabled(true);
					
					if( newValue instanceof Boolean ){
						if( (Boolean)newValue ){
							fragment.selectedInterests.put(interest.id, interest);
						}
						else{
							fragment.selectedInterests.delete(interest.id);
						}
					}
					
					// Returning true lets the checkbox take the new value.
					return true;
				}
			});
			
			fragment.getPreferenceScreen().addPreference(preference);
		}
		
		// The button is added after all checkboxes, so it appears last on the screen.
		fragment.submitButton = new ButtonPreference(fragment.getActivity());
		fragment.submitButton.labelResId = R.string.pref_interested_areas_submit_button;
		fragment.submitButton.clickListener = new ButtonPreference.ButtonClickListener() {
			
			@Override
			public void onButtonClick() {
				// Disabled while the request is in flight to avoid duplicate submissions; only a
				// failure re-enables it.
				fragment.setSubmitButtonEnabled(false);

				// Getting a Session
				GVPClient.signInTrustedDevice(fragment.getActivity(), new GvpSessionListener() {
					
					@Override
					public void onSessionReady(final GvpSession session) {
						// Submiting the interests the user chose
						final int[] interestsArray = new int[fragment.selectedInterests.size()];
						for(int i = 0; i < fragment.selectedInterests.size(); i++){
							interestsArray[i] = fragment.selectedInterests.valueAt(i).id;
						}

						GvpRequestListener<List<Interest>> gvpRequestListener = new GvpRequestListener<List<Interest>>(){

							// On success the button stays disabled until the user changes a
							// checkbox again.
							@Override
							public void onGvpRequestSuccess(List<Interest> interests) {
							}

							@Override
							public void onGvpRequestFailure(GvpException exception) {
								AlertDialogHelper.showGenericError(fragment.getActivity());
								
								fragment.setSubmitButtonEnabled(true);
							}
							
						};
						GVPClient.executeWithListener(new ManageUserInterestsRequest(session, interestsArray), gvpRequestListener);
						
					}
					
					@Override
					public void onSessionError(GvpException exception) {
						AlertDialogHelper.showGenericError(fragment.getActivity());
						fragment.setSubmitButtonEnabled(true);
					}
				});
			}

		};
		// Starts disabled, since nothing has changed yet.
		fragment.submitButton.setButtonEnabled(false);
		fragment.getPreferenceScreen().addPreference(fragment.submitButton);
	}
	
	static void showLoginErrorDialog(
			final NotificationsPreferenceFragment fragment, 
			final DialogInterface.OnClickListener retryCallback ) {
		
		// Needs an attached activity; nothing is shown once the fragment is detached.
		if( fragment.getActivity() == null ){
			return;
		}
		String title = fragment.getActivity().getString(R.string.login_error_dialog_title);
		String message = fragment.getActivity().getString(R.string.generic_error_message);
		// Shows the title and generic message with a retry button wired to retryCallback, so each
		// caller decides which step reruns.
		AlertDialogHelper.showDialogWithCancel(fragment.getActivity(), title, message, 
				R.string.dialog_button_retry, retryCallback, null, true, null );
	}
}
