/*
 * Singleton ContentRef that carries no id and keeps the null default.
 */
package com.melvero.mca.go.h.catchup

object EmptyContentRef : ContentRef()
