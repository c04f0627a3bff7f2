package com.melvero.mca.aura.utils.exceptions

/**
 * A conversation manager was created without the credentials it needs.
 */
class AuraInvalidInitException : Exception("Aura needs its credentials")
