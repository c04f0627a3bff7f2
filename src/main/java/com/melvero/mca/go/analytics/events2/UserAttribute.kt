/*
 * Names the attribute keys that SwrveChannel.updateUserAttributes uses for a user's profile
 * values.
 */
package com.melvero.mca.go.analytics.events2

enum class UserAttribute(val attributeKey: String) {
    USER_ID("user_id"),
    EMAIL_ADDRESS("email_address"),
    FIRST_NAME("first_name"),
    LAST_NAME("last_name"),
    SUBSCRIPTION_PACKAGE("subscription_package")
}
