/*
 * Binds each configuration interface to one implementation as a Koin singleton, created on first
 * request and reused afterwards. The last three bindings return the same GvpConfigManager object,
 * so AppConfiguration, MainMenuConfig and ConfigExtension share one instance and its state.
 */
package com.melvero.mca.go.di2

import com.melvero.mca.go.common.config.AppConfiguration
import com.melvero.mca.go.common.config.BaseUrlConfig
import com.melvero.mca.go.common.config.BaseUrlConfigImpl
import com.melvero.mca.go.common.config.ChromeCastConfiguration
import com.melvero.mca.go.common.config.ChromeCastConfigurationImpl
import com.melvero.mca.go.common.config.ConfigDelegate
import com.melvero.mca.go.common.config.ConfigExtension
import com.melvero.mca.go.common.config.ConfigProvider
import com.melvero.mca.go.common.config.ConfigProviderImpl
import com.melvero.mca.go.common.config.ConfigurationFlags
import com.melvero.mca.go.common.config.DefaultSettings2
import com.melvero.mca.go.common.config.DialSettings
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.config.MainMenuConfig
import com.melvero.mca.go.common.config.MediaControl
import com.melvero.mca.go.common.config.SortingConfigurationImpl
import org.koin.dsl.module

object CommonModule : ModuleProvider {
    override fun createModule() = module {
        single<ConfigProvider> { ConfigProviderImpl() }
        single<BaseUrlConfig> { BaseUrlConfigImpl() }
        single<ConfigurationFlags> { ConfigDelegate() }
        // MediaControl lookups get a SortingConfigurationImpl.
        single<MediaControl> { SortingConfigurationImpl() }
        single<ChromeCastConfiguration> { ChromeCastConfigurationImpl() }
        single<DialSettings> { DefaultSettings2() }
        // GvpConfigManager is a Kotlin object, so this returns the existing instance and Koin does
        // not construct it.
        single<AppConfiguration> { GvpConfigManager }
        single<MainMenuConfig> { GvpConfigManager }
        single<ConfigExtension> { GvpConfigManager }
    }
}
