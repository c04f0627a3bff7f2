package com.melvero.mca.go.login.activities

import com.melvero.mca.go.utils.livedata.LiveDataUtils
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import cl.movistarplay.R
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.common.drawer.generator.DrawerSection
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.oidc.activities.LoginOidcActivity
import com.melvero.mca.go.login.startup.PermissionEvent
import com.melvero.mca.go.login.startup.StartupViewModel
import com.melvero.mca.go.mycontents.activities.MyTVActivity
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.utils.ViewUtils
import com.melvero.mca.go.utils.permissions.PermissionRequester
import com.melvero.mca.go.utils.platform.VersionUpgrade
import com.melvero.mca.gvpclient.GVPClient
import com.melvero.mca.gvpclient.GvpConfiguration
import com.melvero.mca.gvpclient.GvpSession
import com.melvero.mca.gvpclient.GvpSessionListener
import com.melvero.mca.gvpclient.throwables.gvp.GvpException
import com.melvero.mca.gvpclient.model.config.SdkAndVersion
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Activity cuya misión es la de comprobar los dispositivos que no tengan instalada la versión más
 * actual de la APK.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * These flags live in the companion, so they outlast this activity instance; goToActivity
     * resets the update flags before each check.
     */
    companion object Args {

        /**
         * Flag por si hay nueva actualización en el login
         */
        private var updateAvailable = false

        /**
         * Flag para indicar si ya se tiene que continuar con el flujo normal despues de comprobar la existencia
         * de la actualizacion.
         */
        private var navigationReady = false

        /**
         * Indica si hay que mostrar o no imagenes de Landing
         */
        private var landingFlag = false

        private val TAG = SplashActivity::class.java.simpleName

        fun createArguments(logout: Boolean): Bundle {
            return Bundle().apply {
                putBoolean("EXTRA_LOGOUT", logout)
            }
        }
    }

    private var logoutRequested = false
    private val viewModel: StartupViewModel by currentScope.viewModel(this) { parametersOf(intent?.getBooleanExtra("EXTRA_LOGOUT", false)) }
    private val permissionManager: PermissionRequester by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A relaunch from the launcher while the task already exists closes this extra instance.
        if (!isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
            finish()
        }
        setContentView(R.layout.activity_splash_screen)
        logoutRequested = intent?.getBooleanExtra("EXTRA_LOGOUT", false) == true

        LiveDataUtils.observeFresh(viewModel.state, this, Observer {
            if (it != null) {
                // After a logout, a Dismissed or Retry event means the device signed in again:
                // its removal failed (e.g. sent with an expired token). It is removed with the
                // session just opened and the start goes on to the login, as after a logout that
                // removed it, so the user isn't sent back into the app. The sign-out clears the
                // remote config this start fetched: it is kept for the landing and the login.
                if (logoutRequested && (it is PermissionEvent.Dismissed || it is PermissionEvent.Retry)) {
                    logoutRequested = false
                    val config = GvpConfiguration.getKeyValues()
                    GVPClient.signOut(object : GvpSessionListener {
                        override fun onSessionReady(session: GvpSession?) { GvpConfiguration.setKeyValues(config); viewModel.checkLanding() }
                        override fun onSessionError(exception: GvpException?) { GvpConfiguration.setKeyValues(config); viewModel.checkLanding() }
                    })
                } else {
                    handleState(it)
                }
            }
        }
        )
    }

    override fun onResume() {
        super.onResume()
        if (intent.getBooleanExtra("notification_clicked", false))
        {
            AppPreferences.markNotificationClicked(applicationContext)
        }
    }

    override fun onDestroy() {
        viewModel.state.removeObservers(this)
        viewModel.onCleared()
        super.onDestroy()
    }

    override fun finish() {
        viewModel.state.removeObservers(this)
        viewModel.onCleared()
        super.finish()
    }

    /**
     * Metodo para transladarse a otro panel
     */
    private fun goToActivity(activity: Class<*>, args: Bundle) {
        Log.d(TAG, "goToActivity: ${activity.simpleName}")
        updateAvailable = false
        navigationReady = false

        // Only onCheckStarted and onComplete set navigationReady. The dialog paths leave it false,
        // so this screen stays until back is pressed.
        val listener = object : VersionUpgrade.UpgradeListener {
            override fun onCheckStarted() {
                updateAvailable = true
                navigationReady = true
            }

            override fun onSkipped() {
                AlertDialogHelper.showIncompatibleDeviceDialog(this@SplashActivity, object : AlertDialogHelper.VersionIncompatibleListener {
                    override fun onAcknowledged() = onBackPressed()
                })
            }

            override fun onUpgradeRequired() {
                AlertDialogHelper.showMandatoryUpdateDialog(this@SplashActivity, object : AlertDialogHelper.VersionIncompatibleListener {
                    override fun onAcknowledged() = onBackPressed()
                })
            }

            override fun onComplete() {
                navigationReady = true
            }
        }
        // Obtenemos los valores de android del control de versiones en GVP.
        val versionUpgrade = VersionUpgrade(listener).apply {

            minSdk = GvpConfigManager.getAndroidKeyValues()?.version?.mktAndroidVersion ?: SdkAndVersion.UNDEFINED
            requiredVersion = GvpConfigManager.getAndroidKeyValues()?.version?.mktAppVersion
            installedCode = GvpConfigManager.getAndroidKeyValues()?.version?.minAndroidVersion ?: SdkAndVersion.UNDEFINED
            installedVersion = GvpConfigManager.getAndroidKeyValues()?.version?.minAppVersion
        }

        // Solo se comprueba la actualización si hay valores válidos y la versión actual es anterior a la de mercado.
        with(versionUpgrade) {
            // Nothing is checked if a value is missing or disabled, or if currentVersion already
            // reaches requiredVersion.
            val checkRequired = installedCode != SdkAndVersion.UNDEFINED && installedCode != maxCode &&
                    minSdk != SdkAndVersion.UNDEFINED && requiredVersion != null && installedVersion != null &&
                    !appVersion.greaterThanOrEquals(requiredVersion)
            if (checkRequired) {
                // The update is mandatory when the app is below installedVersion or the device SDK
                // is below installedCode.
                val upgradeRequired = !appVersion.greaterThanOrEquals(installedVersion) || sdkVersion < installedCode!!
                if (upgradeRequired) {
                    // If the update can't run, the incompatible-device dialog is shown instead.
                    if (canUpdate()) startUpdate() else listener.onSkipped()
                } else if (forceUpdateCode != installedCode) {
                    // An optional update marks updateAvailable so the next screen can offer it;
                    // otherwise navigation continues without the notice.
                    if (canUpdate()) listener.onCheckStarted() else listener.onComplete()
                } else {
                    // When forceUpdateCode matches installedCode, the update starts even though
                    // the version check passed.
                    startUpdate()
                }
            } else {
                listener.onComplete()
            }
        }

        // Se añade el deep link si se ha producido deep linking.
        if (Intent.ACTION_VIEW == intent?.action) {
            // The deep link URI is forwarded as a string so the next screen can resolve it.
            intent?.data?.let {
                args.putString("deep_linking_uri", it.toString())
            }
        }

        // Indicamos que se ha pasado por LogIn
        args.putBoolean("extra_login", true)
        // Seteamos la flag para la siguiente activity a la que vamos.
        val intent = Intent(applicationContext, activity).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        // The check above completes before this line. Navigation happens only if a callback has
        // already set navigationReady; otherwise observers are dropped and the screen stays.
        if (navigationReady) {
            // Seteamos el flag de que se puede mostrar el aviso de update o no.
            args.putBoolean("key_new_update_available", updateAvailable)
            // Vamos al panel de Login
            if (activity == LoginActivity::class.java) {
                // Indicamos si se muestra el Landing por imagenes.
                ViewUtils.startActivityWithFade(
                    this,
                    LoginActivity::class.java,
                    Bundle().apply {
                        // The Login branch builds its own bundle, so args and the intent flags are
                        // not used here.
                        putBoolean("landing", landingFlag)
                        putBoolean("key_new_update_available", updateAvailable)
                    }
                )
            } else if (activity == LoginOidcActivity::class.java) {
                // Abrir landing oidc
                ViewUtils.startActivityWithFade(this, LoginOidcActivity::class.java, LoginOidcActivity.createLandingArgs(landingFlag))
            } else {
                // Only this branch applies the task-clearing intent flags and the collected args.
                ViewUtils.startActivityWithTransition(this, intent, 0, 0, args)
            }
            finish()
        } else {
            viewModel.removeObservers()
        }
    }

    /**
     * General Activity Flow Control
     */
    private fun handleState(state: PermissionEvent) {
        Log.d(TAG, " [handleState] State: $state")

        val viewLoading = findViewById<View>(R.id.loading)
        // The loading view is visible only while the state is Idle.
        ViewUtils.setVisibleFlag(viewLoading, state == PermissionEvent.Idle)
        when (state) {
            is PermissionEvent.ErrorDialog -> {
                // Accepting the error rechecks the landing instead of closing.
                AlertDialogHelper.showDialogWithButton(this, state.title, state.message, R.string.dialog_button_ok, DialogInterface.OnClickListener { _, _ ->
                    viewModel.checkLanding()
                }, false)
            }
            is PermissionEvent.PermissionsRequired -> {
                // Initialization continues whatever the permission result is.
                permissionManager.requestPermissions(this, state.permissions) {
                    Log.d(TAG, "[checkPhonePermission] result: $it")
                    viewModel.startInitialization()
                }
            }
            is PermissionEvent.ShowPictures -> {
                // landingFlag must be set before goToActivity, which reads it when starting the
                // Login screens.
                landingFlag = state.picturesLoaded
                goToActivity(LoginActivity::class.java, Bundle())
            }
            is PermissionEvent.HidePictures -> {
                landingFlag = state.picturesLoaded
                // These args are ignored; goToActivity rebuilds the OIDC args from landingFlag.
                goToActivity(LoginOidcActivity::class.java, LoginOidcActivity.createLandingArgs(landingFlag))
            }
            PermissionEvent.Dismissed -> {
                val extras = HomeActivity.getBundle()
                goToActivity(HomeActivity::class.java, extras)
            }
            PermissionEvent.Retry -> {
                goToActivity(PanicModeActivity::class.java, Bundle())
            }
            PermissionEvent.Cancelled -> {
                val extras = MyTVActivity.createArguments(DrawerSection.D2P)
                goToActivity(MyTVActivity::class.java, extras)
            }
            is PermissionEvent.Completed -> {
                // Pressing OK returns to Idle, which shows the loading view again.
                AlertDialogHelper.showDialogWithTitleAndButton(
                        this,
                        R.string.downloads_no_network_alert_title,
                        R.string.downloads_no_network_alert_message,
                        R.string.dialog_button_ok,
                        DialogInterface.OnClickListener { _, _ ->
                            viewModel.showIdle()
                        }, false)
            }
            is PermissionEvent.Finished -> {
                AlertDialogHelper.showDialogWithTitleAndButton(
                        this,
                        R.string.downloads_geoblocked_alert_title,
                        R.string.downloads_geoblocked_alert_message,
                        R.string.dialog_button_ok,
                        DialogInterface.OnClickListener { _, _ ->
                            viewModel.showIdle()
                        }, false)
            }
            PermissionEvent.Idle -> Unit
        }
    }
}
