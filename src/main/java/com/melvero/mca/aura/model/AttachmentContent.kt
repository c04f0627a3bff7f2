package com.melvero.mca.aura.model

/**
 * What an attachment carries: an adaptive card or one of the JSON data blocks.
 */
abstract class AttachmentContent
