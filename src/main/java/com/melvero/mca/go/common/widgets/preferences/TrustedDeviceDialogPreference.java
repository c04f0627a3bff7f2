package com.melvero.mca.go.common.widgets.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.preferences.listeners.TrustedDeviceListener;
import com.melvero.mca.gvpclient.model.Device;
import com.melvero.mca.gvpclient.model.type.DeviceType;

/** 
 * Clase que modela una preferencia de tipo dispositivo al cual se le quiere aplicar borrado.
 */
public class TrustedDeviceDialogPreference extends BaseDialogPreference {
    
    /** TAG de la clase */
    private static final String TAG = "TrustedDeviceDialogPreference";

    /** Indica si se debe mostrar o no el mensaje de advertencia del dispositivo */
    public boolean showWarning;
    
    /** El dispositivo al cual se quiere aplicar la eliminación */
    public Device device;
    
	/** El listener de eventos */
    public TrustedDeviceListener listener;
    
    /** El PreferenceManager de la actividad */
    private PreferenceManager manager;
    
    
    /** 
     * Constructor
     * 
     * @param context  El contexto de la aplicación
     */
    public TrustedDeviceDialogPreference(Context context) {
        super(context, null);
        
        initDialogContent();
    }
    
    @Override
    protected final void initDialogContent() {
        setPersistent(false);
        setDialogLayoutResource(R.layout.pref_dialog_trusted_device);
    }
    
    @Override
    public PreferenceManager getPreferenceManager() {
        return this.manager;
    }

    @Override
    public final void setPreferenceManager(PreferenceManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void addDialogButtons(AlertDialog.Builder builder) {
        // Both dialog buttons are left empty, so the only action is the delete button inside the
        // layout.
        builder.setTitle(R.string.pref_device_info_title);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        //Añadir el nombre amigable del dispositivo
        TextView friendlyName = (TextView) view.findViewById(R.id.trusted_device_text);
        // device must be set before the dialog is bound, since its name, creation date and type
        // are read here.
        friendlyName.setText(device.friendlyName);
        friendlyName.setTextColor(getContext().getResources().getColor(R.color.textcolor_pref_dialog_secondary));
        //Añadir la fecha de emparejamiento del dispositivo
        TextView activationDate = (TextView) view.findViewById(R.id.trusted_device_activation_date);
        activationDate.setText(getContext().getResources().getString(R.string.pref_device_info_activation_date) 
                + ": " + DeviceUtils.formatDate(device.creationDate));
        
        GvpConfigManager.INSTANCE.getConfiguration();
        
        //Mostrar o no el mensaje de advertencia
        if (showWarning) {
            // The warning is only ever made visible here, never hidden again, so showWarning
            // should be decided before binding.
            View warning = view.findViewById(R.id.trusted_device_warning);
            warning.setVisibility(View.VISIBLE);
        }

        //Añadir la lógica del botón
        Button deleteBtn = (Button) view.findViewById(R.id.trusted_device_button);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // While the warning is shown, the click confirms the warning instead of deleting.
                // In both cases the dialog closes, even with no listener.
                if (listener != null) {
                    if (showWarning) {
                        listener.onWarningConfirmed();
                    }
                    else {
                        listener.onDeleteDevice(device);
                    }
                }

                TrustedDeviceDialogPreference.this.getDialog().dismiss();
            }
        });
        // Uppercased with the default locale.
        deleteBtn.setText(deleteBtn.getText().toString().toUpperCase());
        
        //Mostrar la imagen del tipo de dispositivo
        ImageView image = (ImageView) view.findViewById(R.id.trusted_device_image);
        // Unlisted device types hide the image but keep its space, because INVISIBLE still takes
        // part in layout.
        DeviceType type = DeviceType.fromInt(device.deviceTypeId);
        switch (type) {
        case MOBILE_PHONE_ANDROID:
        case MOBILE_PHONE_IOS:
            image.setImageResource(R.drawable.ic_mobile);
            break;
        case MOBILE_TABLET_ANDROID:
        case MOBILE_TABLET_IOS:
            image.setImageResource(R.drawable.ic_tablet);
            break;
        case PC:
            image.setImageResource(R.drawable.ic_laptop);
            break;
        case SMARTTV_LG_302:
        case SMARTTV_LG_702:
        case SMARTTV_LG_703:
        case SMARTTV_SAMSUNG_301:
        case SMARTTV_SAMSUNG_701:
            image.setImageResource(R.drawable.ic_tv);
            break;
        default:
            image.setVisibility(View.INVISIBLE);

            break;
        }
    }
}
