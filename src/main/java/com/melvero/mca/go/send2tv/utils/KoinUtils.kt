package com.melvero.mca.go.send2tv.utils

import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * The Koin the send-to-TV library loads its modules into: the app's global one.
 */
fun getKoin(): Koin = GlobalContext.get().koin
