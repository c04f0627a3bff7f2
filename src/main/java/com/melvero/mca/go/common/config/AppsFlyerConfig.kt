/*
 * Resolves the AppsFlyer dev key, preferring the Android key values over the global section and
 * ending with null. An empty key in the Android values is still returned, because only null falls
 * through to the next source.
 */
package com.melvero.mca.go.common.config

interface AppsFlyerConfig : ConfigProvider {

    /********************************************************************/
    /************************** PUBLIC METHODS **************************/
    /********************************************************************/

    fun getAppsFlyerDevKey(): String? = when {
        (getAndroidKeyValues()?.analytics?.appsFlyerDevKey != null) -> getAndroidKeyValues()?.analytics?.appsFlyerDevKey
        (getGlobal()?.analytics?.appsFlyerDevKey != null) -> getGlobal()?.analytics?.appsFlyerDevKey
        else -> null
    }

    /**
     * Lets callers try each source on its own as a supplier and test the result with the
     * predicate.
     */
    class AppsFlyerHelpers {

        class AppsFlyerKeyFromValues(val config: AppsFlyerConfig): () -> String? { override fun invoke(): String? = config.getAndroidKeyValues()?.analytics?.appsFlyerDevKey }

        class AppsFlyerKeyFromGlobal(val config: AppsFlyerConfig): () -> String? {override fun invoke() = config.getGlobal()?.analytics?.appsFlyerDevKey }

        /**
         * Rejects both null and the empty string.
         */
        object NonEmptyStringPredicate: (String?) -> Boolean {override fun invoke(value: String?): Boolean = value != null && value.isNotEmpty()}

    }
}
