/*
 * Declares no members of its own and only extends ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface ConfigurationHolder : ConfigProvider
