/*
 * Holds the register_user_name value from a register_welcome page message.
 */
package com.melvero.mca.go.login.oidc.state

class RegisterWelcomeState(val userName: String): OidcState2()
