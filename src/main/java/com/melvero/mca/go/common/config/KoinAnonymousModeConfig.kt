/*
 * Combines AnonymousModeConfig with KoinComponent so that implementations can resolve dependencies
 * from Koin.
 */
package com.melvero.mca.go.common.config

import org.koin.core.KoinComponent

interface KoinAnonymousModeConfig: AnonymousModeConfig, KoinComponent
