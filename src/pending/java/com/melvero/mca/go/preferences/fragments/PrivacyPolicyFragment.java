package com.melvero.mca.go.preferences.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cl.movistarplay.R;

import com.melvero.mca.go.common.app.AppHelper;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.model.config.KeyValues;

/**
 * Clase que implements un {@link Fragment} para mostrar la politica de privacidad de uso del portal.
 */
public class PrivacyPolicyFragment extends BasePreferenceFragment
{
	/** El tag de los logs */
    private static final String TAG = PrivacyPolicyFragment.class.getSimpleName();
	
    /** La vista de carga */
	View loadingView;

	/**
	 * The URL is looked up only when there is a user. Tablets use the tablet settings when
	 * present, otherwise the phone settings. A missing or empty value falls back to the fixed
	 * default.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		
		// Creamos la vista del elemento
		View rootView = inflater.inflate( R.layout.fragment_webview, container, false );
		
		// Web view
		WebView webview = (WebView)rootView.findViewById(R.id.webview);
		
		// Loading view
		loadingView = rootView.findViewById(R.id.webview_loading);
		
		// Web client
		WebViewClient webClient = new PrivacyPolicyWebViewClient( this );
		// Set before loadUrl so the first load already goes through this client.
		webview.setWebViewClient(webClient);
		
		// Cargamos la url de la politica de privacidad
		AppHelper appHelper = AppHelper.getInstance();
		boolean isTablet = ScreenUtils.isTablet(getActivity());
		String url = null;
		if (appHelper.user != null) {
			
			KeyValues keyValues = AppConfig.getKeyValues();
			if (keyValues != null) {
				// A tablet without tablet settings falls through to the phone entry.
				if (isTablet && keyValues.tabAndroid != null && keyValues.tabAndroid.defaultSettings != null) {
					url = keyValues.tabAndroid.defaultSettings.privacyPolicy;
				} else if (keyValues.sphAndroid != null && keyValues.sphAndroid.defaultSettings != null) {
					url = keyValues.sphAndroid.defaultSettings.privacyPolicy;
				}
			}

		}
		
		// Si no hemos encontrado la url en el KeyValues, utilizamos una url fija por defecto...
		if (url == null || url.equals("")) {
			url =  "http://www.tvprovider.example/help-center/service-terms";
		}
		
		// Comprobaciones finales en la url...!
		if (url == null || url.equals("")) {
			url = null; // Nos aseguramos que si no hay URL, no cargue nada...
		}
		
		webview.loadUrl(url);
		
		return rootView;
	}

}
