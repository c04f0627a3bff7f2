/*
 * Hosts a WebView that loads the helper-supplied page URL and relays JSON events between that page
 * and the native side. onCreateView builds the view and creates the broadcaster, handler and
 * timeout runnable that loadUrl and showError use, so loading only works after the view exists.
 * onResume registers the fragment as the broadcaster's observer and starts a load that was
 * deferred or never finished, and onPause unregisters it. Each load installs a fresh web client
 * carrying an init payload built from the session, app config, key values, cast status and
 * localisation. Updates from the broadcaster either run a navigation, handle READY and MESSAGE
 * events, or are forwarded to the page.
 */
package com.melvero.mca.go.webview.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cl.movistarplay.R;

import com.melvero.hybridge.HybridgeBroadcaster;
import com.melvero.hybridge.HybridgeConst;
import com.melvero.mca.go.analytics.events.AnalyticsEventType;
import com.melvero.mca.go.analytics.tracker.AnalyticsTracker;
import com.melvero.mca.go.cast.CastManager;
import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.activities.listeners.ReloadListener;
import com.melvero.mca.go.common.app.AppHelper;
import com.melvero.mca.go.common.drawer.NavigationExtras;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.device.network.prefs.DeviceFlags;
import com.melvero.mca.go.i18n.I18nProvider;
import com.melvero.mca.go.webview.hybrid.actions.WebviewAction;
import com.melvero.mca.go.webview.hybrid.navigation.MenuSection;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.UserSession;
import com.melvero.mca.gvpclient.json.KeyValuesSerializer;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.type.AdultFilterType;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the Hybridge WebView.
 * 
 * Reads its section from a {@link com.melvero.mca.go.common.drawer.NavigationExtras} object  
 * passed as argument.
 *
 */
public class WebviewFragment extends BaseFragment implements ReloadListener, Observer {
	
	static final String TAG = WebviewFragment.class.getSimpleName();

	private WebView webView;
	private View loadingView;
	private View errorView;
	/**
	 * Stays HOME when the fragment has no arguments; buildCustomData switches on it.
	 */
	private MenuSection section = MenuSection.HOME;
	
	/**
	 * Tied to the current WebView in onCreateView; this fragment observes it only between onResume
	 * and onPause, so update is not called while paused.
	 */
	private HybridgeBroadcaster broadcaster;
	
	/**
	 * Created in onCreateView; loadUrl posts timeoutRunnable on it when a load starts, and
	 * showError cancels it.
	 */
	Handler handler;
	
	Runnable timeoutRunnable;
	
    // Load flags
    boolean urlLoaded = false;
    /**
     * True from the start of a load until showError clears it; while true, loadUrl will not start
     * another load.
     */
    boolean urlLoading = false;
    /**
     * Set when loadUrl is called while the fragment is not resumed; onResume clears it and loads
     * again.
     */
    private boolean pendingLoad = false;
    
    /**
	 * Whether the WebView has sent the READY event.
	 */
	private boolean ready = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	
    	// Read the section from the navigation extras
    	Bundle arguments = getArguments();
    	if (arguments != null) {
	    	// Assumes an "extraNav" parcelable exists whenever there are arguments; a missing one,
	    	// or a section name that is not a MenuSection constant, throws here.
	    	this.section = MenuSection.valueOf(
	    			((NavigationExtras)arguments.getParcelable("extraNav")
	    			).section
	    		);
    	}
        super.onCreate(savedInstanceState);
    	
    }
    
    
    @Override
    public void onResume(){
    	
    	new StringBuilder("[onResume] mNav[")
    	.append(this.section).append("] isPendingLoad[").append(this.pendingLoad).append("] isUrlLoaded[")
    	.append(this.urlLoaded)
    	.append("] ");
    	
    	// onCreateView runs before onResume in the fragment lifecycle, so broadcaster is set by
    	// now.
    	broadcaster.addObserver(this);
    	
    	super.onResume();
    	// A freshly inflated view resets urlLoaded to false, so the first resume after
    	// onCreateView always tries to load.
    	if (pendingLoad || !this.urlLoaded){
	    	pendingLoad = false;
	    	loadUrl();
    	}
    }
    
	public final void loadUrl(){

    	new StringBuilder("[loadUrl] mNav[")
    	.append(this.section)
    	.append("] isVisible[").append(this.isVisible()).append("]\u00a0isUrlLoaded[")
    		.append(this.urlLoaded).append("]\u00a0isUrlLoading[")
    		.append(this.urlLoading).append("]\u00a0isResumed[")
    		.append(this.isResumed()).append("] isPendingLoad[")
    		.append(this.pendingLoad).append("]");

    	// Loading is deferred instead of dropped; onResume picks it up through pendingLoad.
    	if (!this.isResumed()){
    		pendingLoad = true;
    		return;
    	}

    	if (!this.urlLoading && this.getActivity() != null){
    		String url = getUrl();
    		// With no URL, which happens when detached from an activity, or with no network, the
    		// error page is shown instead of loading.
    		if (url == null || !BaseActivity.isConnected()){  
    			showError();
    		} else if (!this.urlLoaded){
    			setLoadingVisible(true);
    			this.urlLoading = true;
    			try {
    				// The client is rebuilt on each load so it carries a payload built from the
    				// current session and config.
    				this.webView.setWebViewClient(createWebViewClient());
    				this.webView.setWebChromeClient(createChromeClient());
    				this.webView.loadUrl(url);
    				// Removing first keeps only one pending timeout; with no configured value it
    				// fires 15000 ms after the load starts.
    				this.handler.removeCallbacks(this.timeoutRunnable);
    				this.handler.postDelayed(this.timeoutRunnable, getLoadTimeout());
    			} catch (NullPointerException e) {
    				// A null member during setup ends in the error page rather than a crash.
    				showError();
    			}
    		} else {
    	    	// Already loaded, so only the spinner needs hiding.
    	    	setLoadingVisible(false);
    		}
    	}
    }

    private String getUrl() {
    	Activity activity = getActivity();
    	// Returns null only when detached; otherwise the helper's URL is returned unchanged.
    	if (activity == null) return null;
    	AppHelper helper = AppHelper.getInstance();
    	StringBuilder sb = new StringBuilder(helper.getWebviewUrl(activity));
    	new StringBuilder("HTML5 URL=").append(sb.toString());
    	return sb.toString();
    }
    
	/** Shows the error page and stops loading flags */
	final void showError() {
		// Clearing both flags lets the next loadUrl, or the next onResume, start a new load.
		this.urlLoading = false;
		this.urlLoaded = false;
		this.errorView.setVisibility(View.VISIBLE);
		setLoadingVisible(false);
		// The handler is null until onCreateView has run.
		if (this.handler != null) {
			this.handler.removeCallbacks(this.timeoutRunnable);
		}
	}
	
	/**
	 * Sets the visibility of loading spinner
	 * @param visbility New visibility
	 */
	final void setLoadingVisible(final boolean visbility) {
		this.loadingView.setVisibility(visbility ? View.VISIBLE : View.GONE);
	}

	/**
	 * @brief Creates a new {@link ConfiguredWebViewClient} with the needed parameters
	 * @return the client.
	 */
	private AppWebViewClient createWebViewClient() {
		// The client receives every WebviewAction, plus the init payload, which may be null.
		return new ConfiguredWebViewClient(this, WebviewAction.values(), buildCustomData());
	}

	/**
	 * @brief Creates a new {@link ChromeClient} with the needed parameters
	 * @return the client.
	 */
	private ChromeClient createChromeClient() {
		return new ChromeClient(this, WebviewAction.values());
	}

	/** Gets the page load timeout in milliseconds */
	private long getLoadTimeout() {
		Context context = getActivity().getApplicationContext();
		if (context == null) {
			// Falls back to 15000 ms when there is no context or the screen-type timeout is not
			// positive; for example, a configured 0 gives 15000 and 20000 gives 20000.
			return 15000L;
		}
		AppHelper.getInstance();
		long screenTimeout = AppHelper.getWebviewTimeout(ScreenUtils.getScreenType(context));
		long result = screenTimeout > 0
				? screenTimeout
				: 15000L;
		return result;
	}
	
	/**
	 * @brief This method builds a JSON to be used in the Hybridge init
	 */
	private JSONObject buildCustomData() {
		// Stays null, and null is returned, when there is no user session, no activity or any JSON
		// error.
		JSONObject result = null;
		JSONObject screenJson = new JSONObject();
		JSONObject uniapiJson = new JSONObject();
		JSONObject itaasJson = new JSONObject();
		JSONObject contextJson = new JSONObject();
		JSONObject mainJson = new JSONObject();
		
		try {
			// Every section takes the same branch, so the screen object is identical for all of
			// them.
			switch (this.section) {
				case HOME:
				default:
					screenJson.put("id", "");
					break;
			}

			new StringBuilder("[Hybridge] WebView URL: ").append(screenJson);

			UserSession us = GvpApi.getUserSession();
			if (us == null) {
				return null;
			}

			if (null == this.getActivity()) {
				return null;
			}

			AppConfig appConfig = AppHelper.getInstance().appConfig;
			uniapiJson.put("token", us.userToken.token);
			uniapiJson.put("expiration", us.userToken.expiration);			
			uniapiJson.put("deviceType", appConfig.deviceType);
			uniapiJson.put("consumerKey", appConfig.consumerKey);
			uniapiJson.put("consumerSecret", appConfig.consumerSecret);
			uniapiJson.put("instanceId", appConfig.instanceId);
			uniapiJson.put("baseURL", appConfig.getBaseUrl());
			// The adult filter is fixed to non-adult-only here, whatever the user's settings.
			uniapiJson.put("adultFilter", AdultFilterType.NONADULTONLY.value());
			uniapiJson.put("playType", 1);

			// Thumbbox
			String thumbboxUrl = AppConfig.getSettings().thumbBoxUrl;

			if (null != thumbboxUrl) {
				thumbboxUrl = thumbboxUrl.replace("http://", "https://");
				
				final Context context = this.getActivity().getApplicationContext();
				if (DeviceFlags.isLowEnd(context)) {
					thumbboxUrl = thumbboxUrl.replace("https://", "http://");
				}
			}

			// With a null URL, org.json's put removes the key, so "thumboxURL" is simply absent.
			uniapiJson.put("thumboxURL", thumbboxUrl);

			itaasJson.put("baseURL", appConfig.getItaasBaseUrl());
			itaasJson.put("useItaas", true);

			
			KeyValues keyValues = AppConfig.getKeyValues();
			String rawValues = KeyValuesSerializer.toJson(keyValues);
			JSONObject valuesJson;

			new StringBuilder("[Hybridge] values: ").append(keyValues);

			// If the serialized values are not a JSON object, this throws JSONException and the
			// whole payload becomes null.
			valuesJson = new JSONObject(rawValues);

			// CHROMECAST
			if (null != this.getActivity()) {
				CastManager castManager = CastManager.getInstance();
	
				// The "chromecast" key is added only when a cast manager instance exists.
				if (null != castManager) {
					contextJson.put("chromecast", castManager.getStatus());
				}
			}
			
			// I18N and L10N settings
			JSONObject i18nJson = I18nProvider.load(this.getActivity());
	 		
			// The payload's top-level keys are screen, uniapi, itaas, keyValues, context and i18n.
			mainJson.put("screen", screenJson);
	 		mainJson.put("uniapi", uniapiJson);
	 		mainJson.put("itaas", itaasJson);
	 		mainJson.put("keyValues", valuesJson);
	 		mainJson.put("context", contextJson);
	 		mainJson.put("i18n", i18nJson);

			result = mainJson;

		} catch (JSONException e) {
			return null;
		}
		new StringBuilder("[Hybridge] WebView URL: customData: ").append(result);

		return result;
	}

    @Override
    public void onPause() {
        new StringBuilder("PAUSE mNav[").append(this.section).append("] ");
    	// Stops broadcaster updates while paused; onResume registers again.
    	broadcaster.deleteObserver(this);
        super.onPause();
    }
    
	@SuppressLint( { "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
   		View v = null;

   		// viewTag comes from onSaveInstanceState; if the container still holds a view with that
   		// tag, it is reused instead of inflated.
   		if (savedInstanceState != null && savedInstanceState.getInt("viewTag", -1) != -1){
   			int code = savedInstanceState.getInt("viewTag");
   			if (container != null) v = container.findViewWithTag(code);
   			if (v != null) {
   				new StringBuilder("[onCreateView]\u00a0using existing view!! ")
   				.append(code).append("]");
   			}
   		}

   		// A new view has nothing loaded, so urlLoaded is reset to make onResume load it.
   		if (v == null){
   			v = inflater.inflate(R.layout.fragment_webview, container, false);
   			this.urlLoaded = false;
   		}

   		// Hidden while the view is being configured, then shown again just before returning.
   		v.setVisibility(View.INVISIBLE);

   		this.webView = (WebView)v.findViewById(R.id.webview);
   		// The tag is the WebView's hash, the same value saved as viewTag, so a later onCreateView
   		// can find this view.
   		v.setTag(Integer.valueOf(this.webView.hashCode()));
   		this.loadingView = v.findViewById(R.id.webview_loading);

   		// Initializing error layout
   		this.errorView = v.findViewById(R.id.linearlayout_error_page);
   		this.errorView.setOnClickListener(new RetryClickListener(this));
   		hideErrorPage();
   		setLoadingVisible(false);

   		this.webView.setHorizontalScrollBarEnabled(false);
   		WebSettings settings = this.webView.getSettings();
   		settings.setJavaScriptEnabled(true);
   		settings.setDomStorageEnabled(true);
   		settings.setAppCacheEnabled(true);
   		try {
   			// Any failure here, such as a host activity that is not a BaseActivity, leaves the
   			// default cache path.
   			settings.setAppCachePath(((BaseActivity)this.getActivity()).getWebCacheDir().getAbsolutePath());
   		} catch (Exception e) {
   		}
   		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
   		settings.setSupportZoom(false);
   		settings.setUseWideViewPort(true);
   		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
   		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

   		try {
   			// Failures are ignored, so the page still loads without third-party cookie support.
   			CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
   		} catch (Exception e) {
   			// do nothing
   		}

   		// Appends a fixed app identifier to the default user agent.
   		settings.setUserAgentString(settings.getUserAgentString() + " (Example Video CL 6.1.1.1619.0 4601010)");
   		// Transparent fragment
   		this.webView.setBackgroundColor(getResources().getColor(R.color.background_fragment));

   		// The broadcaster is per WebView and is destroyed together with it in onDestroyView.
   		this.broadcaster = HybridgeBroadcaster.getInstance(this.webView);

   		this.handler = new Handler();
   		this.timeoutRunnable = new TimeoutRunnable(this);

   		v.findViewById(R.id.link_error_page).setOnClickListener(new ErrorClickListener(this));

   		v.setVisibility(View.VISIBLE);
   		return v;
   	}
   
   @Override
   public void onSaveInstanceState(Bundle bundle){
	   if (this.webView != null){
		   // Saves the hash that onCreateView looks up as a view tag.
		   bundle.putInt("viewTag", this.webView.hashCode());
	   }
	   super.onSaveInstanceState(bundle);
   }
   
   @Override
   public void onDestroyView(){
	   
	   if (this.webView != null){

		   // Records the WebView's hashCode in the arguments as well, when there are arguments.
		   if (this.getArguments() != null) this.getArguments().putInt("viewTag", this.webView.hashCode());
		   // The broadcaster is torn down first so no events reach a WebView that is being
		   // destroyed; the view is removed from its parent before destroy. Any exception stops
		   // teardown silently.
		   try {
			   new StringBuilder("destroy webview code ")
			   .append(Integer.toString(this.webView.hashCode(), 16));

			   setLoadingVisible(false);

			   // NO RECIBIMOS MÁS EVENTOS
			   HybridgeBroadcaster.destroy(this.webView);

			   // Clearing the clients drops their references to this fragment.
			   this.webView.setWebViewClient(null);
			   this.webView.setWebChromeClient(null);
			   this.webView.clearFormData();
			   this.webView.stopLoading();
			   this.webView.freeMemory();

			   ViewGroup parent = (ViewGroup) this.webView.getParent();
			   parent.removeView(this.webView);

		   	   this.webView.destroy();
		   	   this.webView = null;
		   } catch (Exception e) {
		   }
	   }
	   super.onDestroyView();
   }
   
   @Override
   public void onDestroy(){
    	new StringBuilder("[onDestroy] mNav[")
    	.append(this.section).append("]");
	   
       super.onDestroy();    	
   }
   
   /** Hides the error page */
	final void hideErrorPage() {
		this.errorView.setVisibility(View.GONE);
	}

	@Override
	public final void onNavigationDone() {
		// Nothing requested
	}


	@Override
	public void update(Observable observable, Object data) {
		
		Activity activity = this.getActivity();
		
		// Updates can arrive after detach or during finish; these are ignored.
		if (null == activity || activity.isFinishing()) {
			return;			
		}
		
		if (null != data) {
			
			JSONObject json = (JSONObject)data;
			// Navegamos de verdad
			if (json.has("navigation")) {
				// Navigation runs on the UI thread, and no further handling happens for this
				// message.
				activity.runOnUiThread(new NavigationRunnable(this, json));
				return;
			}			
			
			// Send actions to the WebView
			if (json.has("event")) {
				try {
					// An unknown event name throws IllegalArgumentException, which the general
					// catch below swallows, so the event is dropped.
					HybridgeConst.Event event = HybridgeConst.Event.valueOf(
							json.getString("event"));
				 
					
					switch (event) {
						case READY:
							// From now on, events are forwarded to the page; READY itself is
							// forwarded too, because the flag is set before the check below.
							this.ready = true;
							break;
							
				 
						case MESSAGE:
							String action = json.getString("action");
							// Uncloaking touches views, so it is posted to the UI thread.
							if (action.equals("uncloak")) {
								activity.runOnUiThread(new UncloakRunnable(this));
				 
							} else if (action.equals("analytics")) {
				
								// data.params is flattened into string values; for example, params
								// {"n":3} gives n → "3" for the tracker.
								Context context = this.getActivity().getApplicationContext();
								JSONObject the_data = json.getJSONObject("data");
								JSONObject the_params = the_data.getJSONObject("params");
								Iterator<String> keys= the_params.keys();
								WeakHashMap<String, String> params = new WeakHashMap<String, String>(the_params.length());
				
								while (keys.hasNext()) {
									String k = keys.next();
									params.put(k, String.valueOf(the_params.get(k)));
								}
				
								AnalyticsEventType type = AnalyticsEventType.fromName(the_data.getString("eventType"));
								AnalyticsTracker.track(context, type, params);
				
							}
							break;
				
						default:
							break;
					}
			 
					// Send the message to the WebView
					if (this.ready && null != webView) {
						 broadcaster.fireJavascriptEvent(webView, event,
								 json);
					} 
				} catch (JSONException e) {
					new StringBuilder("Problem with JSON object ").append(e.getMessage());
				} catch (Exception e) {
					new StringBuilder("Problem ").append(e.getMessage());
				}
			}
			// Forward a message to the WebView
			else if (null != webView) {
				// Messages with neither a "navigation" nor an "event" key are forwarded unchanged.
				broadcaster.fireMessage(webView, json);
			}

		}

	}


	@Override
	public final void reloadPage() {
		// Does nothing before the view exists or after onDestroyView; otherwise it reloads with a
		// freshly built client and payload, or shows the error page when offline.
		if (webView != null){
			if (BaseActivity.isConnected()){
			    this.webView.setWebViewClient(createWebViewClient());
			    this.webView.reload();
			} else { 
				showError();
			}
		}		
	}

}
