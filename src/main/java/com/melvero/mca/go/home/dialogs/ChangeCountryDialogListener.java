package com.melvero.mca.go.home.dialogs;

/**
 * The activity that shows ChangeCountryDialogFragment: told which country the user picked.
 */
public interface ChangeCountryDialogListener {

    /**
     * Called only when the picked country is another than the current one.
     */
    void onCountryChanged(String countryCode, int instanceId);
}
