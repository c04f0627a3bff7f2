/*
 * Marker interface that adds nothing beyond the simple command builder contract.
 */
package com.melvero.mca.go.send2tv.api.builder.graphene.launcher

import com.melvero.mca.go.send2tv.api.builder.SimpleCommandBuilder

interface NeedsDeviceName : SimpleCommandBuilder
