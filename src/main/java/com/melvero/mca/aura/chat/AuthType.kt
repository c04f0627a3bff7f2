/*
 * Chooses which credentials AuraManager.init passes to its conversation manager.
 */
package com.melvero.mca.aura.chat

enum class AuthType {
    APIKEY, SECRET
}
