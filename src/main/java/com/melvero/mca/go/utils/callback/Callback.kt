/*
 * Declares a listener receiving content type, code, optional value and message.
 */
package com.melvero.mca.go.utils.callback

import com.melvero.mca.go.settings.ContentType

interface Callback {
	fun onResult(contentType: ContentType, code: Int, value: Int?, message: String)
}
