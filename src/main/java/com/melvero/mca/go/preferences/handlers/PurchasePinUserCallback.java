/*
 * Starts the purchase PIN flow from the fetched user. A user on first use of the purchase-control
 * PIN, or with it disabled, goes down the enable path through PinLoadCallback. Other users go down
 * the change path through PinRequestCallback, which first asks for the current PIN. Both paths
 * sign in the trusted device before any dialog opens, and a failed user fetch shows the generic
 * error.
 */
package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

public class PurchasePinUserCallback implements UserCallback {
    final PurchasePinController controller;

    public PurchasePinUserCallback(PurchasePinController controller) {
        this.controller = controller;
    }

    @Override
    public final void onGetUserFailure(GvpException exception) {
        AlertDialogHelper.showGenericError(controller.getActivity());
    }

    @Override
    public final void onGetUserSuccess(User user) {
        // For example, a user who has used the PIN before but has disabled it still takes the
        // enable path, so no current PIN is asked for.
        if (user.isFirstUse(PinType.PURCHASECONTROL) || !user.isEnabled(PinType.PURCHASECONTROL)) {
            signInForEnablePurchasePin(controller);
        } else {
            signInForChangePurchasePin(controller);
        }
    }

    /**
     * Sign In for change purchase PIN
     *
     * @param controller PurchasePinController
     */
    private void signInForChangePurchasePin(PurchasePinController controller) {
        GVPClient.signInTrustedDevice(controller.getActivity(), new PinRequestCallback(controller));
    }

    /**
     * Sign In for enable purchase PIN
     *
     * @param controller PurchasePinController
     */
    private void signInForEnablePurchasePin(PurchasePinController controller) {
        GVPClient.signInTrustedDevice(controller.getActivity(), new PinLoadCallback(controller));
    }
}
