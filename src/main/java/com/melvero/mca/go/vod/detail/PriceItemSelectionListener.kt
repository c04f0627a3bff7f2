package com.melvero.mca.go.vod.detail

import android.content.DialogInterface
import com.melvero.mca.gvpclient.model.interfaces.PriceItem
import kotlin.jvm.internal.Ref

/**
 * Stores the price item picked in the dialog into [ref].
 */
internal class PriceItemSelectionListener(private val ref: Ref.ObjectRef<PriceItem?>,
                                 private val list: List<PriceItem>?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is used as an index into list and must be in range. A null list stores null.
        ref.element = list?.get(which)
    }
}
