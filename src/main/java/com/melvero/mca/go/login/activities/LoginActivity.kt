/*
 * Shows the login form and turns each state the view model emits into a screen change: error text,
 * a dialog, a web screen, or a new task for home or panic mode. A login goes from the button
 * through login(), which checks the fields, shows loading and calls the use case; each state that
 * comes back hides the loading again. Register and password recovery open LoginInAppWebActivity
 * with the name of the operation.
 */
package com.melvero.mca.go.login.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import cl.movistarplay.R
import com.melvero.mca.go.common.dialog2.AlertDialogHelper
import com.melvero.mca.go.home.activities.HomeActivity
import com.melvero.mca.go.login.adapters.LoginPagerAdapter
import com.melvero.mca.go.login.startup.LoginDialogState
import com.melvero.mca.go.login.startup.LoginViewModel
import com.melvero.mca.go.panicmode.activities.PanicModeActivity
import com.melvero.mca.go.utils.ViewUtils
import org.koin.androidx.scope.currentScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Login with user and password. SplashActivity opens it when no session can be restored; the
 * "landing" extra says whether the landing pictures were loaded. The view model of its Koin scope
 * maps the login, password recovery and in-app registration use cases to [LoginDialogState]s.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Created lazily within the activity's Koin scope, with the landing flag as its only
     * parameter; a missing extra or intent gives false.
     */
    private val viewModel: LoginViewModel by currentScope.viewModel(this) {
        parametersOf(intent?.getBooleanExtra("landing", false) ?: false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<View>(R.id.button_login).setOnClickListener { login() }
        findViewById<View>(R.id.text_login_register).setOnClickListener {
            openWebOperation(LoginInAppWebActivity.Operation.REGISTER, null)
        }
        findViewById<View>(R.id.text_login_recover_password).setOnClickListener {
            openWebOperation(LoginInAppWebActivity.Operation.REMEMBER_PASSWORD, null)
        }

        // Null states are skipped, so only real states reach handleState.
        viewModel.liveState.observe(this, Observer { it?.let(::handleState) })
        // Optional observers: when the view model gives null, that use case's state is not watched
        // here.
        viewModel.recoverPasswordObserver?.let { viewModel.recoverPassword.state.observe(this, it) }
        viewModel.inAppRegisterObserver?.let { viewModel.inAppRegister.getState().observe(this, it) }
    }

    /** Empty fields are refused here; the use case sends the rest to the backend. */
    private fun login() {
        // The username is trimmed, so blank input counts as empty; the password is taken as typed,
        // spaces included.
        val user = findViewById<EditText>(R.id.edit_login_username).text.toString().trim()
        val password = findViewById<EditText>(R.id.edit_login_password).text.toString()
        when {
            user.isEmpty() -> handleState(LoginDialogState.EmptyUsernameError())
            password.isEmpty() -> handleState(LoginDialogState.EmptyPasswordError())
            else -> {
                // The username is kept in the view model before the request goes out; the button
                // stays disabled until a state comes back.
                viewModel.pendingMessage = user
                showLoading(true)
                viewModel.login.login(user, password)
            }
        }
    }

    private fun handleState(state: LoginDialogState) {
        // Every state ends the loading, whatever it is, so the button is usable again after any
        // answer.
        showLoading(false)
        when (state) {
            LoginDialogState.Idle -> setErrorText(null)
            is LoginDialogState.OpenUrls -> findViewById<ViewPager>(R.id.pager_login_landing).apply {
                visibility = View.VISIBLE
                adapter = LoginPagerAdapter(supportFragmentManager, state.urls)
            }
            // The session is ready: home, or panic mode when the backend says so.
            LoginDialogState.Finish, LoginDialogState.Navigate, LoginDialogState.Dismiss -> goTo(HomeActivity::class.java, HomeActivity.getBundle())
            LoginDialogState.Reset, LoginDialogState.Back -> goTo(PanicModeActivity::class.java, Bundle())
            LoginDialogState.Close -> finish()
            LoginDialogState.Retry -> AlertDialogHelper.showGenericError(this)
            is LoginDialogState.EmptyUsernameError -> setErrorText(getString(state.messageRes))
            is LoginDialogState.EmptyPasswordError -> setErrorText(getString(state.messageRes))
            is LoginDialogState.PlainError -> setErrorText(state.message)
            is LoginDialogState.ErrorMessage -> AlertDialogHelper.showLoginError(this, state.message)
            is LoginDialogState.ConfirmDialog -> AlertDialogHelper.showDialogWithButton(
                this, state.title, state.message, R.string.dialog_button_ok, DialogInterface.OnClickListener { _, _ -> }, false)
            is LoginDialogState.ErrorWithUsername -> AlertDialogHelper.showResourceMessage(this, state.titleRes, state.errorRes)
            is LoginDialogState.WarningDialog -> AlertDialogHelper.showResourceMessage(this, state.titleRes, state.messageRes)
            is LoginDialogState.OpenUrl -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(state.url)))
            is LoginDialogState.WebActionWithUrl -> openWebOperation(state.webClient, state.url)
            is LoginDialogState.WebAction -> openWebOperation(state.webClient, null)
            else -> Unit
        }
    }

    private fun openWebOperation(operation: LoginInAppWebActivity.Operation, url: String?) {
        startActivity(Intent(this, LoginInAppWebActivity::class.java).apply {
            // The operation travels as its enum name; the url extra is added only when one is
            // given.
            putExtra("operation", operation.name)
            url?.let { putExtra("registration_autologin_url", it) }
        })
    }

    private fun goTo(activity: Class<*>, args: Bundle) {
        // Both extras are set for home and panic mode alike; the update flag is passed on from the
        // intent that opened this screen, or false if it is absent.
        args.putBoolean("extra_login", true)
        args.putBoolean("key_new_update_available", intent?.getBooleanExtra("key_new_update_available", false) ?: false)
        // NEW_TASK with CLEAR_TASK drops this screen from the back stack, so Back from the next
        // screen does not return here.
        val next = Intent(applicationContext, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        ViewUtils.startActivityWithTransition(this, next, 0, 0, args)
        finish()
    }

    private fun setErrorText(message: String?) {
        findViewById<TextView>(R.id.text_login_error).apply {
            text = message
            // A null or empty message hides the error line, so Idle clears it.
            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun showLoading(loading: Boolean) {
        ViewUtils.setVisibleFlag(findViewById(R.id.loading), loading)
        // Disabling the button while loading keeps a second login from starting before the first
        // one answers.
        findViewById<View>(R.id.button_login).isEnabled = !loading
    }
}
