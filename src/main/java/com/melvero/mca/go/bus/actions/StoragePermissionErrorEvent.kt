package com.melvero.mca.go.bus.actions

/**
 * A download needs the storage permission; BaseActivity asks for it and hands the answer to the
 * download manager.
 */
class StoragePermissionErrorEvent
