/*
 * Declares two BFF source modes, REAL and MOCK, with no behavior.
 */
package com.melvero.mca.gvpclient.request.bff

internal enum class BFFSourceMode {
    REAL, MOCK
}
