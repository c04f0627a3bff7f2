/*
 * Age rating with a code, a numeric age, an image and a hidden flag that defaults to false.
 */
package com.melvero.mca.gvpclient.model.bff

data class BFFAgeRating(
        val pid: String?,
        val code: String?,
        val age: Int,
        val image: BFFImage?,
        val isHidden: Boolean = false
)
