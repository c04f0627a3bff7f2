/*
 * Pairs each catalog filter constant with a fixed string value.
 */
package com.melvero.mca.go.tracking.filter

enum class CatalogFilter(val value: String) {
    ALL("todos"),
    VOD("catalogo"),
    LIVE("television"),
    L7D("l7d")
}
