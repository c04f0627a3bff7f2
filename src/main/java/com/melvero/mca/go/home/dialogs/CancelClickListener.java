package com.melvero.mca.go.home.dialogs;

import android.content.DialogInterface;

/**
 * The cancel button of the country dialog: closes it and keeps the current country.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    private final ChangeCountryDialogFragment fragment;

    CancelClickListener(ChangeCountryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
