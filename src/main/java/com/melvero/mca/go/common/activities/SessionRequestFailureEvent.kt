package com.melvero.mca.go.common.activities

import com.melvero.mca.gvpclient.throwables.gvp.GvpException

/**
 * A session request failed outside an activity; BaseActivity handles it as its own session error.
 */
class SessionRequestFailureEvent(@JvmField val exception: GvpException?)
