/*
 * Declares a configuration access type that adds nothing to ConfigProvider.
 */
package com.melvero.mca.go.common.config

interface ConfigAccess : ConfigProvider
