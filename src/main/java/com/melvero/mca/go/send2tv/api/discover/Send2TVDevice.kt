/*
 * Describes a discovered receiver, with identity decided by id alone.
 */
package com.melvero.mca.go.send2tv.api.discover

data class Send2TVDevice(
    val id: String,
    val name: String,
    val type: RemoteType,
    val ipAddress: String,
    val manufacturer: String,
    val model: String
) {
    /**
     * Only id is compared, so two records with the same id but a different name or address are
     * equal and collapse to one entry in sets.
     */
    override fun equals(other: Any?): Boolean {
        return id == (other as? Send2TVDevice)?.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}

fun RemoteType.isSTB(): Boolean = this == RemoteType.STB

fun RemoteType.isCC(): Boolean = this == RemoteType.CHROMECAST
