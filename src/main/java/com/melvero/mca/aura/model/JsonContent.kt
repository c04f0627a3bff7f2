package com.melvero.mca.aura.model

/**
 * An attachment of JSON data, told apart by the attachment's name.
 */
abstract class JsonContent : AttachmentContent() {

    companion object {
        internal const val CONTENT_TYPE = "application/json"
    }
}
