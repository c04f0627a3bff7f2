/*
 * Saves the fetched user's type and refreshes the drawer's preferences item. Failures are ignored.
 */
package com.melvero.mca.go.common.activities

import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.user.callback.UserCallback
import com.melvero.mca.gvpclient.model.User
import com.melvero.mca.gvpclient.model.type.UserType
import com.melvero.mca.gvpclient.throwables.gvp.GvpException

internal class UserTypeCallback(
        private val activity: BaseActivity
) : UserCallback {

    override fun onGetUserSuccess(user: User?) {
        // A null user is saved as the anonymous type's integer value. The drawer refresh is
        // skipped when no drawer fragment exists.
        AppPreferences.saveUserType(if (user != null) user.userType.intValue else UserType.ANONYMOUS.intValue)
        activity.navigationDrawerFragment?.updatePreferencesItem()
    }

    override fun onGetUserFailure(error: GvpException) {
    }
}
