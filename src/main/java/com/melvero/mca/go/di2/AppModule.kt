/*
 * Builds the Koin dependency graph for login, startup and initialization.
 * Interface-to-implementation bindings are registered as factories, so each lookup builds a fresh
 * object and no state is shared between consumers. View models are registered inside scopes keyed
 * by an activity or fragment class, so they resolve only from a scope created for that type. Two
 * of them read a Boolean from the parameters the caller passes when requesting them.
 */
package com.melvero.mca.go.di2

import com.melvero.mca.go.common.pin.DefaultOBPinsUseCase
import com.melvero.mca.go.common.pin.PinStatusSource
import com.melvero.mca.go.common.user.GetUserUseCase
import com.melvero.mca.go.common.user.UserProvider
import com.melvero.mca.go.initialization.ManageInitialization
import com.melvero.mca.go.initialization.ManageInitializationImpl
import com.melvero.mca.go.login.activities.LoginActivity
import com.melvero.mca.go.login.activities.SplashActivity
import com.melvero.mca.go.login.auth.AutoLoginSource
import com.melvero.mca.go.login.auth.AutoLoginViewModel
import com.melvero.mca.go.login.auth.ChangePinFirstUse
import com.melvero.mca.go.login.auth.ChangePinRequest
import com.melvero.mca.go.login.auth.DialogStateSource
import com.melvero.mca.go.login.auth.InitializationUsecaseImpl
import com.melvero.mca.go.login.auth.LandingUsecase
import com.melvero.mca.go.login.auth.LandingUsecaseImpl
import com.melvero.mca.go.login.auth.LoginCallback
import com.melvero.mca.go.login.auth.LoginContract
import com.melvero.mca.go.login.auth.LoginStateSource
import com.melvero.mca.go.login.auth.LoginViewModel
import com.melvero.mca.go.login.auth.OidcLoginUseCase
import com.melvero.mca.go.login.auth.RecoverPasswordViewModel
import com.melvero.mca.go.login.auth.SessionValidator
import com.melvero.mca.go.login.auth.SessionValidatorImpl
import com.melvero.mca.go.login.oidc.activities.LoginOidcActivity
import com.melvero.mca.go.login.oidc.state.LoginOidcViewModel
import com.melvero.mca.go.login.oidc.state.LoginOidcViewModel2
import com.melvero.mca.go.login.oidc.view.LoginOidcFragment
import com.melvero.mca.go.login.startup.StartupViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * A singleton object, so every call to createModule builds a new Module value from the same
 * definitions.
 */
object AppModule: ModuleProvider {
    override fun createModule(): Module = module {
        factory<ManageInitialization> { ManageInitializationImpl() }
        factory<DialogStateSource> { RecoverPasswordViewModel() }
        // get() resolves the constructor argument from the graph by its inferred type, and
        // resolution fails at runtime if no definition for that type is loaded.
        factory<LoginContract> { LoginViewModel(get()) }
        factory<LoginStateSource> { InitializationUsecaseImpl(get()) }
        factory<AutoLoginSource> { AutoLoginViewModel() }
        factory<LandingUsecase> { LandingUsecaseImpl() }
        factory<LoginCallback> { OidcLoginUseCase() }
        factory<PinStatusSource> { DefaultOBPinsUseCase() }
        factory<SessionValidator> { SessionValidatorImpl() }
        factory<ChangePinRequest> { ChangePinFirstUse() }
        factory<UserProvider> { GetUserUseCase() }

        // The view models of the activity scopes take a Boolean as first definition parameter
        scope(TypeQualifier(LoginActivity::class)) {
            // Fully qualified because this LoginViewModel is a different class from the imported
            // auth LoginViewModel bound above. params.get<Boolean>(0) requires the requester to
            // pass a Boolean as its first parameter, otherwise Koin throws when building it.
            viewModel { params -> com.melvero.mca.go.login.startup.LoginViewModel(params.get<Boolean>(0)) }
        }

        // The qualifier is the class type, so this definition resolves only from a SplashActivity
        // scope.
        scope(TypeQualifier(SplashActivity::class)) {
            viewModel { params -> StartupViewModel(params.get<Boolean>(0)) }
        }

        // Takes no parameters, so it can be requested without passing any.
        scope(TypeQualifier(LoginOidcActivity::class)) {
            viewModel { LoginOidcViewModel() }
        }

        scope(TypeQualifier(LoginOidcFragment::class)) {
            viewModel { LoginOidcViewModel2() }
        }
    }
}
