/*
 * Mixes an optional account field into a command builder.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import arrow.core.Option
import arrow.core.toOption
import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder

interface NeedsAccount: SimpleCommandBuilder {
    /**
     * Gives None when no account key is present, unlike channelId in ContentLauncher, which
     * throws.
     */
    val account: Option<String> get() = commandMap[CommandKey.ACCOUNT.value].toOption()
    /**
     * Returns the NeedsAccount type, so calls chained after it lose the concrete builder type.
     */
    fun setAccount(account: String): NeedsAccount {
        commandMap[CommandKey.ACCOUNT.value] = account
        return this
    }
}
