package com.melvero.mca.go.home.dialogs;

import android.content.DialogInterface;

import com.melvero.mca.gvpclient.GvpConfiguration;

import java.util.HashMap;

/**
 * A row of the country list: a country other than the current one goes to the host activity; the
 * dialog closes either way.
 */
final class CountrySelectListener implements DialogInterface.OnClickListener {

    private final ChangeCountryDialogFragment fragment;
    private final String[] codes;
    private final HashMap<String, HashMap<String, String>> countries;
    private final GvpConfiguration config;

    CountrySelectListener(ChangeCountryDialogFragment fragment, String[] codes, HashMap<String, HashMap<String, String>> countries, GvpConfiguration config) {
        this.fragment = fragment;
        this.codes = codes;
        this.countries = countries;
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String code = codes[which];
        int instanceId = Integer.parseInt(countries.get(code).get("instanceid"));
        if (config == null || instanceId != config.instanceId) {
            fragment.listener.onCountryChanged(code, instanceId);
        }
        dialog.dismiss();
    }
}
