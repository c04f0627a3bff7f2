/*
 * Supplies suppliers that read the Youbora integration level from the Android key values or from
 * the global section, each yielding null when any link is missing.
 */
package com.melvero.mca.go.common.config

interface AnalyticsConfig : ConfigProvider {

    class AnalyticsHelpers {

        class YouboraLevelFromValues(val config: AnalyticsConfig): () -> Int? {
            override fun invoke(): Int? = config.getAndroidKeyValues()?.analytics?.youboraIntegrationLevel
        }

        class YouboraLevelFromGlobal(val config: AnalyticsConfig): () -> Int? {
            override fun invoke(): Int? = config.getGlobal()?.analytics?.youboraIntegrationLevel
        }

        /**
         * Accepts every level except -1, so 0 passes.
         */
        object ValidIntegrationLevelPredicate: (Int) -> Boolean { override fun invoke(level: Int): Boolean {return level != -1} }

    }

}
