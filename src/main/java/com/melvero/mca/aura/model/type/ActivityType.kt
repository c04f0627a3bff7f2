package com.melvero.mca.aura.model.type

/**
 * The Direct Line activity types the app sends and reads.
 */
enum class ActivityType(val value: String) {
    MESSAGE("message"),
    TYPING("typing"),
    END_CONVERSATION("endOfConversation")
}
