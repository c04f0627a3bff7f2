package com.melvero.mca.go.vod.detail

import android.app.AlertDialog
import android.view.View
import android.widget.RadioGroup
import com.melvero.mca.go.R.id as ViewIds

/**
 * Opens the detail of the subscription checked in the dialog and dismisses it.
 */
internal class SubscriptionDialogConfirmListener(
        private val dialog: AlertDialog,
        private val fragment: VoDDetailFragment
) : View.OnClickListener
{
    override fun onClick(v: View) {
        val radioGroup = dialog.findViewById<RadioGroup>(ViewIds.radiogroup_dialog_subscriptions_choice_options)
        // The checked radio button's view id is used directly as the subscription id.
        val radioId = radioGroup.checkedRadioButtonId.toLong()
            // -1 means that no option is checked
            if (-1L != radioId) {
                VoDDetailFragment.goToSubscriptionDetailOf(fragment, radioId)
            }
            // The dialog is dismissed whether or not an option was checked.
            dialog.dismiss()
    }
}
