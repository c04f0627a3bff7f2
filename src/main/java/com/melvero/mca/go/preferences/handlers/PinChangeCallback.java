/*
 * Reports the result of a purchase PIN change: a false result or a request failure shows the
 * generic error dialog, and a true result ends the flow with nothing shown.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PinChangeCallback extends GvpRequestListener<Boolean> {
    final PurchasePinController controller;

    PinChangeCallback(PurchasePinController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGvpRequestSuccess(Boolean result) {
        // Unlike PinEnableCallback, nothing is recorded in Analytics when the request succeeds.
        if ( !result ) {
            AlertDialogHelper.showGenericError(controller.getActivity());
        }
    }

    @Override
    public final void onGvpRequestFailure(GvpException throwable) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }
}
