package com.melvero.mca.aura.model

// This model represents the content type used in an attachment.
data class AdaptiveCard (
    val type: String?,
    val version: String?,
    val headerImage: String?
): AttachmentContent() {

    companion object {
        /**
         * MIME type that identifies adaptive card attachments.
         */
        internal const val CONTENT_TYPE = "application/vnd.microsoft.card.adaptive"
    }
}
