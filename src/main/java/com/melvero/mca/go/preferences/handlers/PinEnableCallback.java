/*
 * Reports the result of enabling a purchase PIN for the first time. A true result records in
 * Analytics that the purchase-control PIN is now enabled. A false result or a request failure
 * shows the generic error dialog.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PinEnableCallback extends GvpRequestListener<Boolean>
{
    final PurchasePinController controller;

    PinEnableCallback(PurchasePinController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGvpRequestSuccess(Boolean result) {
        if ( result.booleanValue() ) {
            // result is known to be true in this branch, so true is always the value passed.
            Analytics.getInstance().setPinEnabled(result.booleanValue(), PinType.PURCHASECONTROL);
        } else {
            AlertDialogHelper.showGenericError(controller.getActivity());
        }
    }

    @Override
    public final void onGvpRequestFailure(GvpException throwable) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }
}
