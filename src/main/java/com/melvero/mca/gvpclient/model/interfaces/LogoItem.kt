package com.melvero.mca.gvpclient.model.interfaces

/**
 * An item shown with a logo image, such as a producer on a cover.
 */
interface LogoItem : Item {
    val logoImageUrl: String?
}
