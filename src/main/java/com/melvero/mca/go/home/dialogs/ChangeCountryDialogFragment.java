package com.melvero.mca.go.home.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import cl.movistarplay.R;

import com.melvero.mca.go.CountryRegistry;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.GvpConfiguration;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Lets the user pick the application's country from a single-choice list. The host activity must
 * implement ChangeCountryDialogListener.
 */
public class ChangeCountryDialogFragment extends DialogFragment
{
    /**
     * Change country dialog fragment listener. Used by the host activity to interact with the
     * fragment: react to user actions, supply data etc.
     */
    ChangeCountryDialogListener listener;

    /**
     * onAttach(Activity) lifecycle method
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        /* Verify that the host activity implements the callback interface */
        try
        {
            /* Instantiate the dialog listener so we can send events to the host */
            listener = (ChangeCountryDialogListener) activity;
        }
        catch (ClassCastException e)
        {
            /* The activity doesn't implement the interface, throw exception */
            throw new ClassCastException(activity.toString()
                    + " must implement ChangeCountryDialogListener");
        }
    }

    /**
     * onCreateDialog(Bundle) lifecycle method.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        /* Collect the application known countries and their display names */
        HashMap<String, HashMap<String, String>> countries;
        String[] codes;
        String[] names;
        
        GvpConfiguration vodProxyConfig = GvpConfigManager.INSTANCE.getConfiguration();
        
        /* Fetch the user known country */
        int userKnownInstanceId = vodProxyConfig.instanceId;
        
        countries = CountryRegistry.countries;

        // The map keys are the country codes. They are copied into an array so they can be sorted
        // and indexed in step with the display names.
        String[] keys = countries.keySet().toArray(new String[countries.size()]);
        codes = keys;
        // codes and keys are the same array, so sorting orders both. names[i] and the codes passed
        // to CountrySelectListener follow this alphabetical order.
        Arrays.sort(codes);
        names = new String[codes.length];

        // Stays -1 when no country matches the configured instance id, which leaves no item
        // checked. If several match, the last one in sorted order wins.
        int selectedIdx = -1;
        for (int i = 0; i < codes.length; i++)
        {
            // Every country entry needs a numeric "instanceid"; a missing or non-numeric value
            // makes parseInt throw and no dialog is built.
            int instanceId = Integer.parseInt(countries.get(codes[i]).get("instanceid"));
            if (instanceId == userKnownInstanceId)
            {
                selectedIdx = i;
            }

            Context context = getActivity();
            String country = codes[i];
            // The label comes from a string resource named "country_" plus the code, found by name
            // at run time, so each code needs a matching resource.
            names[i] = country == null ? "" : context.getResources().getString(context.getResources().getIdentifier("country_" + country, "string", context.getPackageName()));
        }

        /* Setup the dialog properties */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_country).setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).setSingleChoiceItems(names, selectedIdx, new CountrySelectListener(this, codes, countries, vodProxyConfig));

        return builder.create();
    }
}
