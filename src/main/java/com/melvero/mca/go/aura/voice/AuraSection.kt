package com.melvero.mca.go.aura.voice

/**
 * What the voice assistant showed, as its results analytics report it in value.
 */
enum class AuraSection(@JvmField val value: String) {
    CONTENTS("contents"),
    EMPTY("empty"),
    LANGUAGE("language"),
    ERROR("error"),
    ALFRED("alfred")
}
