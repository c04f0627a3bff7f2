/*
 * Hosts a WebView for registration, password recovery or registration autologin, chosen by the
 * "operation" intent extra, and reacts to JSON messages the page sends through a
 * HybridgeBroadcaster. The activity observes the broadcaster only while resumed; update hops to
 * the UI thread and dispatches on the message's "action" field to close, show a welcome panel with
 * PINs, or sign in with a token. A token sign-in passes this activity to GVPClient as its
 * GvpSessionListener, so the result arrives in onSessionReady, which sends analytics and replaces
 * the task with Home or panic mode, or in onSessionError, which shows an error dialog. Error
 * statuses map to dialogs whose OK button finishes the activity.
 */
package com.melvero.mca.go.login.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cl.movistarplay.R;

import com.melvero.hybridge.HybridgeBroadcaster;
import com.melvero.hybridge.HybridgeWebChromeClient;
import com.melvero.hybridge.HybridgeWebViewClient;
import com.melvero.hybridge.JsAction;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.AppsFlyerTracker;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.pin.DefaultOBPinsUseCase;
import com.melvero.mca.go.common.pin.PinCallback;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.toolbar.ToolbarBuilder;
import com.melvero.mca.go.analytics5.SwrveChannel;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.login.activities.hybridge.AutologinStatus;
import com.melvero.mca.go.login.activities.hybridge.actions.JsActionImplLogin;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.notifications.firebase.FirebaseTokenRegistrar;
import com.melvero.mca.go.panicmode.activities.PanicModeActivity;
import com.melvero.mca.go.preferences.AppPreferences;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.go.utils.StringUtils2;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.AccessToken;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GvpSessionListener to receive the outcome of signInWithToken and Observer to receive
 * broadcaster messages from the page.
 */
public class LoginInAppWebActivity extends AppCompatActivity implements GvpSessionListener, Observer {

/*
	    * CONSTANTS
	    --------------------------- */

    private static final String TAG = LoginInAppWebActivity.class.getSimpleName();


	/*
	    * VARIABLES
	    --------------------------- */

    private boolean finishRequested;
    /**
     * Shared by onCreate and update: a REGISTRATION autologin status reloads the stored url into
     * this same view.
     */
    private WebView webView;
    /**
     * Bound to this activity's webView; observer registration follows onResume/onPause, so
     * messages are handled only while the activity is in the foreground.
     */
    private HybridgeBroadcaster broadcaster;

    /**
     * Kept after loading so it can be reloaded later; for REGISTER_AUTOLOGIN it comes from an
     * intent extra and stays null if that extra is absent, in which case nothing is loaded.
     */
    private String url;

	/*
	    * LIFECYCLE
	    --------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_in_app_web);

        // valueOf needs the exact enum name: a missing extra throws NullPointerException and an
        // unknown name throws IllegalArgumentException, both before any view setup.
        Operation operation = Operation.valueOf(getIntent().getStringExtra("operation"));

        //Inicializar WebView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 the whole window, descendants included, is excluded from autofill.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder();
        toolbarBuilder.withActivity(this);

        // Si es recuperar contraseña, informar el título
        if (operation == Operation.REMEMBER_PASSWORD) {
            // Only password recovery gets an explicit title; the other operations keep the
            // builder's default.
            toolbarBuilder.withTitle(R.string.login_recover_pass_inapp_navigation_bar_title);
        }
        toolbarBuilder.withDefaultColor().build()
                .apply();
        webView = findViewById(R.id.webview);

        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // An HTTPS page here can never load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        try {
            // Third-party cookies are accepted for this WebView; any exception while enabling them
            // is ignored and loading continues.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } catch (Exception ex) {
        }

        // Appends a fixed suffix to the device's default user agent rather than replacing it, so
        // the server sees both.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " (Sample Video CL 8.1.4.7025.0 4801040)");

        //Configurar broadcaster para intercambio de acciones
        broadcaster = HybridgeBroadcaster.getInstance(webView);
        // Both clients are built with every JsActionImplLogin value, so the navigation client and
        // the chrome client share one action set.
        webView.setWebViewClient(new WebViewClientImpl(JsActionImplLogin.values()));
        webView.setWebChromeClient(new ConsoleChromeClient(JsActionImplLogin.values()));

        //Preparar la uri a mostrar
        switch (operation) {
            case REGISTER:
                url = GvpConfigManager.INSTANCE.getUrlRegistration();
                break;
            case REMEMBER_PASSWORD:
                url = GvpConfigManager.INSTANCE.getUrlRememberPassword();
                break;
            case REGISTER_AUTOLOGIN:
                // Unlike the other two operations, the autologin URL is supplied by the caller
                // instead of GvpConfigManager.
                url = getIntent().getStringExtra("registration_autologin_url");
                break;
            default:
                url = null;
        }

        if (null != url) {
            // A null url leaves the WebView blank; no error is shown.
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by the external-auth dialog before it opens a browser; when the user returns, the
        // activity closes instead of showing the page again.
        if (finishRequested) {
            finish();
        }

        if (broadcaster != null) {
            // Paired with deleteObserver in onPause; broadcaster messages sent while paused do not
            // reach this activity.
            broadcaster.addObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (broadcaster != null) {
            broadcaster.deleteObserver(this);
        }
    }

    /**
     * Wired to the welcome panel's button, which therefore behaves like the system back action.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

	/*
	    * GVP EVENTS
	    --------------------------- */

    @Override
    public final void onSessionError(final GvpException exception) {
        // Every session error is shown with the generic message, whatever the exception, and then
        // reported as a LOGIN_KO event carrying that exception.
        handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN);

        Analytics.getEventManager().dispatch(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.LOGIN_KO)
                .setLoginError(exception)
                .build());
    }

    /**
     * Order matters: pending analytics are cleared and flushed, trackers and the push token are
     * set up, the user is requested asynchronously, and navigation starts right away without
     * waiting for that request; a user-request failure is silently ignored.
     */
    @Override
    public final void onSessionReady(final GvpSession session) {
        //Cola de analytics, siempre se limpia el valor.
        AnalyticsTracker.clearPendingRequest();

        //Envio de cola de analytics
        AnalyticsTracker.flushEvents(getApplicationContext());

        getApplication();
        AppsFlyerTracker.initUser();

        FirebaseTokenRegistrar.registerFirebaseToken();

        //Eventos de analytics
        Analytics.getUserManager().requestUser(new UserCallback() {
            @Override
            public void onGetUserSuccess(User user) {
                // The Swrve login, LOGIN_OK event and external-user flag reset run only once the
                // user has been fetched, possibly after this activity has finished.
                SwrveChannel.INSTANCE.loginUser(user);
                Analytics.getEventManager().dispatch(new AnalyticsGlobalBuilder()
                        .setEvent(AnalyticsGlobalEvent.LOGIN_OK)
                        .setLoginUser(user)
                        .setUser(user)
                        .build());
                AppPreferences.resetExternalUserFlag();
            }

            @Override
            public void onGetUserFailure(GvpException error) {
            }
        });

        // Ir a pantalla Home o panic mode
        if (GvpConfigManager.INSTANCE.isPanicButtonActivated()) {
            // The panic-mode flag takes priority; Home opens only when it is off.
            startActivityClearTask(PanicModeActivity.class);
        } else {
            startActivityClearTask(HomeActivity.class);
        }
    }

    /**
     * Only ERROR_SERVICE_TV_NOT_AVAILABLE leads to the external-auth dialog; ERROR_UNKNOWN and
     * every status without its own case get the generic message, and each error dialog finishes
     * the activity on OK.
     */
    private void handleAutologinStatus(AutologinStatus status) {
        switch (status) {
            case ERROR_USER_SUSPENDED:
                // Informar usuario suspendido
                showErrorDialog(R.string.login_register_inapp_autologin_error_dialog_user_suspended);
                break;
            case ERROR_SERVICE_TV_NOT_AVAILABLE:
                // Dialogo de autenticación externa
                showExternalAuthDialog();
                break;
            case ERROR_USER_TRYING_ROAMING:
                // Informar roaming no soportado
                showErrorDialog(R.string.login_register_inapp_autologin_error_dialog_user_trying_to_roaming);
                break;
            default:
                // Informar error
                showErrorDialog(R.string.login_register_inapp_autologin_error_dialog_generic);
                break;
        }
    }

	/*
	    * NAVIGATION
	    --------------------------- */

    private void startActivityClearTask(Class<? extends Activity> startTargetActivity) {
        String action = "[startActivity] " + startTargetActivity;

        // NEW_TASK with CLEAR_TASK replaces the whole task, so back from the target never returns
        // to login.
        Intent intent = new Intent(getApplicationContext(), startTargetActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            // finish and overridePendingTransition(0, 0) run only if startActivity succeeds; if it
            // throws, this activity stays open.
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } catch (Exception exs) {
            action = "[startActivity] startActivity(intent) catch -> exception:" + exs.getMessage();
            // El intent se crea sin acción, por lo que getAction() puede ser null
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                intent.getDataString();
            }
        }
    }

	/*
	    * AUXILIARY
	    --------------------------- */

    final class WebViewClientImpl extends HybridgeWebViewClient {

        private final String className = getClass().getSimpleName();

        /**
         * Constructor.
         *
         * @param actions Acciones disponibles.
         */
        public WebViewClientImpl(JsAction[] actions) {
            super(actions, new JSONObject());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String action = "error code:" + errorCode;
        }
    }

    final class ConsoleChromeClient extends HybridgeWebChromeClient {

        /**
         * Constructor.
         *
         * @param actions Acciones disponibles.
         */
        public ConsoleChromeClient(JsAction[] actions) {
            super(actions);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                String action = "[onConsoleMessage] " + consoleMessage.message() + " [" + consoleMessage.sourceId() + "]";
            }
            // Returning true tells the WebView the console message was handled, so it does not log
            // the message itself.
            return true;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Assumes the broadcaster always passes a JSONObject; any other payload throws
        // ClassCastException on the notifying thread.
        final JSONObject json = (JSONObject) data;

        String action = "[update] data:" + json.toString();

        // Observer notifications may arrive off the main thread, and every branch below touches
        // views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A message without "action" throws JSONException, caught below; unrecognised
                    // actions fall through and are ignored.
                    String action = json.getString("action");

                    if (action.equals("register_close")) {
                        finish();

                    } else if (action.equals("register_welcome")) {

                        // The welcome branch requires "register_user_name"; if it is missing, the
                        // JSONException skips the whole panel setup.
                        final String userName = json.getString("register_user_name");
                        PinCallback pinCallback = new PinCallback() {
                            @Override
                            public void onPinsReceived(String controlPin, String purchasePin) {
                                // Each PIN line appears only when its PIN is non-empty, and the
                                // shared container is shown by either one; with both empty the
                                // container stays hidden.
                                if (!TextUtils.isEmpty(controlPin)) {
                                    TextView textParentalControlPinRegisterWelcome = findViewById(R.id.text_parental_control_pin_register_welcome);
                                    textParentalControlPinRegisterWelcome.setVisibility(View.VISIBLE);
                                    textParentalControlPinRegisterWelcome.setText(StringUtils2.formatPlaceholder(
                                            getResources().getString(R.string.login_register_inapp_parental_control_pin_message),
                                            controlPin)
                                    );
                                    findViewById(R.id.linearlayout_pin_container).setVisibility(View.VISIBLE);
                                }

                                if (!TextUtils.isEmpty(purchasePin)) {
                                    TextView textPurchasePinRegisterWelcome = findViewById(R.id.text_purchase_pin_register_welcome);
                                    textPurchasePinRegisterWelcome.setVisibility(View.VISIBLE);
                                    textPurchasePinRegisterWelcome.setText(StringUtils2.formatPlaceholder(
                                            getResources().getString(R.string.login_register_inapp_purchase_pin_message),
                                            purchasePin)
                                    );
                                    findViewById(R.id.linearlayout_pin_container).setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError() {
                                // A PIN failure reuses the generic error dialog, which closes the
                                // activity on OK.
                                handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN);
                            }

                            @Override
                            public void onNoNetwork() {
                                AlertDialogHelper.showNoConnectionError(LoginInAppWebActivity.this);
                            }
                        };

                        new DefaultOBPinsUseCase()
                                .setPinListener(pinCallback);

                        TextView textTitleRegisterWelcome = findViewById(R.id.text_title_register_welcome);

                        // The user name fills the title's placeholder, e.g. a name "Ana" replaces
                        // the placeholder in the welcome title string.
                        textTitleRegisterWelcome.setText(
                                StringUtils2.formatPlaceholder(
                                        getResources().getString(R.string.login_register_inapp_welcome_title),
                                        userName)
                        );
                        findViewById(R.id.button_begin_register_welcome).setOnClickListener(v -> onBackClicked(v));
                        // The welcome panel replaces the page: it becomes visible and the WebView
                        // is removed from layout with GONE.
                        findViewById(R.id.welcome).setVisibility(View.VISIBLE);
                        findViewById(R.id.webview).setVisibility(View.GONE);

                    } else if (action.equals("register_autologin")) {

                        //Obtener estado de autologin
                        AutologinStatus autoLoginStatus = AutologinStatus.fromInt(json.getInt("status"));

                        // Example:
                        // {"action":"register_autologin","status":<OK>,"token":"t","expiration":3600}
                        // shows the loading view and signs in; the result then comes back through
                        // onSessionReady or onSessionError.
                        if (autoLoginStatus == AutologinStatus.OK) {

                            final String token = json.getString("token");
                            // getString and getLong throw JSONException on a missing key, so an
                            // absent token or expiration ends in the catch below, not in the error
                            // dialog.
                            final long expiration = json.getLong("expiration");

                            // An expiration of 0 or below, e.g. -1, is treated as an unknown error
                            // and shows the generic dialog.
                            if (token != null && expiration > 0) {
                                //Iniciar sesión con el token recibido
                                findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                                GVPClient.signInWithToken(getApplicationContext(), LoginInAppWebActivity.this,
                                        new AccessToken(token, expiration));
                            } else {
                                handleAutologinStatus(AutologinStatus.ERROR_UNKNOWN);
                            }

                        } else {
                            // REGISTRATION status sends the user back to the page stored in url
                            // instead of showing an error.
                            if (autoLoginStatus == AutologinStatus.REGISTRATION) {
                                // Recargar la url de registro
                                webView.loadUrl(url);
                            } else {
                                // Ocurrio un error
                                handleAutologinStatus(autoLoginStatus);
                            }
                        }
                    }

                } catch (JSONException e) {
                    String action = "[update] Problem with JSON object " + e.getMessage();
                }
            }
        });
    }

    private void showExternalAuthDialog() {
        // Skipped while the activity is finishing, so no dialog is attached to a window being torn
        // down.
        if (!isFinishing()) {
            // The external-auth target is the same registration URL used by the REGISTER
            // operation.
            final String externalAuthUrl = GvpConfigManager.INSTANCE.getUrlRegistration();
            AlertDialogHelper.showDialogWithButton(this,
                    R.string.login_external_auth_dialog_title,
                    StringUtils2.formatPlaceholder(
                            getResources().getString(R.string.login_external_auth_dialog_message), ""),
                    R.string.login_external_auth_dialog_button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Validar patron url
                            if (DeviceUtils.URL_PATTERN.matcher(externalAuthUrl).matches()) {
                                finishRequested = true;
                                DeviceUtils.openUrl(externalAuthUrl, LoginInAppWebActivity.this);
                            } else {
                                finish();
                            }
                        }
                    }, false);
        }
    }

    private void showErrorDialog(int textId) {
        // The message is resolved through getResources() at show time; pressing OK always finishes
        // the activity.
        AlertDialogHelper.showDialogWithButton(this, R.string.login_error_dialog_title,
                getResources().getString(textId),
                R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Salir del webview
                        finish();
                    }
                }, false);
    }

    /**
     * Constant names must match the "operation" intent extra exactly, since onCreate resolves it
     * with valueOf.
     */
    public enum Operation {
        REGISTER, REMEMBER_PASSWORD, REGISTER_AUTOLOGIN
    }
}
