package com.melvero.mca.go.bus.events

/**
 * The downloads catalogue is reloaded; BaseActivity leaves any player for the list.
 */
class D2pReloadCatalogEvent
