package com.melvero.mca.go.utils

import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * The started Koin container, for code outside the Koin components.
 */
fun getKoin(): Koin = GlobalContext.get().koin
