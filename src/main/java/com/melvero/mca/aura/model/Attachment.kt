package com.melvero.mca.aura.model

/**
 * A card or data block of an activity. ClientFactory's Gson reads the content as an AdaptiveCard,
 * Alfred or AuraCustomData from the content type and name.
 */
data class Attachment(
    val contentType: String?,
    val name: String?,
    val content: AttachmentContent?
)
