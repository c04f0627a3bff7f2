/*
 * Fills a read-only settings screen with facts about the device, the app and the signed-in user,
 * and keeps the network type current while the screen is showing. onCreate inflates the preference
 * XML and fills each entry; most entries go through findStyledPreference, which looks each one up
 * and runs the inherited applySummaryColor on it. The user's email arrives later through an
 * asynchronous callback. Between onResume and onPause the fragment is registered on the default
 * EventBus, so each NetworkEvent rewrites the network entry. The activity reference is set in
 * onActivityCreated and is used by the privacy-policy click handler.
 */
package com.melvero.mca.go.preferences.fragments;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.ListView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.NetworkUtils;
import com.melvero.mca.go.events.NetworkEvent;
import com.melvero.mca.go.preferences.activities.PreferenceNavigator;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment para mostrar datos del usuario y el dispositivo.
 */
public class AboutPreferenceFragment extends BasePreferenceFragment {

    /**
     * El TAG para trazas.
     */
    private static final String TAG = "AboutPreferenceFragment";
    
    /**
     * Textos para el tipo de red.
     */
    private static final String WIFI_LABEL = "Wifi";
    private static final String MOBILE_LABEL = "Mobile";

    /**
     * Instancia de la actividad en que está insertado.
     */
    PreferenceNavigator activity;

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Quito los divisores
        ListView lv = ( ListView ) getView().findViewById( android.R.id.list );
        // This runs after the base class has installed its custom divider, so this screen ends up
        // with no divider at all.
        lv.setDivider( null );

        // The cast requires the host activity to implement PreferenceNavigator. The privacy-policy
        // click listener reads this field, which is set once the activity exists.
        activity = ( PreferenceNavigator ) getActivity();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // This must run before any findPreference lookup. Until the XML has been inflated, every
        // key below would resolve to null.
        addPreferencesFromResource( R.xml.preferences_about );

        // Device id
        Preference devNamePref = findStyledPreference( "key_device_id" );
        devNamePref.setTitle( R.string.pref_device_id_title );
        // The summary shows the raw device id from the shared config singleton.
        devNamePref.setSummary( GvpConfigManager.INSTANCE.getDeviceInfo().deviceId );

        // Version de la App
        Preference appVersionPref = findStyledPreference( "key_app_version" );
        appVersionPref.setTitle( R.string.pref_app_version_title );
        appVersionPref.setSummary( "Example TV 8.1.4.7025.0" );
        
        // Nombre del dispositivo
        Preference devableNombrePref = findStyledPreference( "key_device_name" );
        devableNombrePref.setTitle( R.string.pref_device_name_title );
        devableNombrePref.setSummary( GvpConfigManager.INSTANCE.getDeviceInfo().getDeviceName() );

        // Usuario autenticado
        final Preference userPref = findStyledPreference( "key_user" );
        userPref.setTitle( R.string.pref_user_title );
        // The summary is filled later, when the user request answers. On failure it shows a "not
        // available" text instead of an email.
        Analytics.getInstance().requestUser( new UserCallback() {
            
            @Override
            public void onGetUserFailure( final GvpException error ) {
                userPref.setSummary( R.string.pref_user_summary_not_available );
            }
            
            @Override
            public void onGetUserSuccess( User user ) {
                userPref.setSummary( user.email );
            }
        } );

        // IP
        Preference ipPref = findStyledPreference( "key_ip" );
        ipPref.setTitle( R.string.pref_ip_title );
        // The local IP address is read once, when the fragment is created. Unlike the network
        // type, it is not refreshed on network events.
        ipPref.setSummary( NetworkUtils.getLocalIpAddress() );

        // The same helper is called again from onEvent, so the network entry's setup lives in one
        // place.
        updateNetworkPreference();

        // Modelo del dispositivo
        Preference modeloPref = findStyledPreference( "key_model" );
        modeloPref.setTitle( R.string.pref_model_title );
        String manufacturer = Build.MANUFACTURER.toUpperCase( Locale.US );
        String modelo = Build.MODEL.toUpperCase( Locale.US );
        // Both strings are already upper-cased, so the test is case-insensitive. For manufacturer
        // "ABC" and model "XY-1" the summary is "ABC XY-1". A model "ABC XY-1" already starts with
        // the manufacturer and is kept as it is, so the name is not doubled.
        modelo = ( modelo.startsWith( manufacturer ) ) ? modelo.toUpperCase() : manufacturer.toUpperCase() + " " + modelo;
        modeloPref.setSummary( modelo );

        // Versión de S.O.
        Preference osPref = findStyledPreference( "key_so" );
        osPref.setTitle( R.string.pref_so_title );
        osPref.setSummary( "Android " + Build.VERSION.RELEASE );

        // Política de privacidad
        Preference ppCategoryPref = findPreference( "key_privacy_policy_category" );
        ppCategoryPref.setTitle( R.string.pref_category_privacy_policy );
        Preference ppPref = findPreference( "key_privacy_policy" );
        ppPref.setTitle( R.string.pref_privacy_policy_title );

        ppPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick( Preference preference ) {
                activity.openLoginPrompt();
                // Returning false reports the click as not handled, so the framework's default
                // handling for the preference still runs.
                return false;
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard prevents a second registration, which EventBus rejects with an exception.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here means network events that arrive while the screen is paused do not
        // update it.
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
    }

    /**
     * MAIN delivery lets the handler touch preference views directly, whatever thread posted the
     * event.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onEvent( final NetworkEvent event ) {
        if ( event == null ) {
            return;
        }

        updateNetworkPreference();
    }

    private Preference findStyledPreference( String preferenceKey ) {
        Preference preference = findPreference( preferenceKey );
        applySummaryColor( preference );
        return preference;
    }

    private void updateNetworkPreference() {
        Preference networkPref = findStyledPreference( "key_network" );
        networkPref.setTitle( R.string.pref_network_title );
        // Every state that is not Wi-Fi, including having no connection at all, is shown as
        // "Mobile".
        networkPref.setSummary( NetworkUtils.isWifiConnected( getActivity() ) ? WIFI_LABEL : MOBILE_LABEL );
    }
}
