package com.melvero.mca.go.common.widgets.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;

/**
 * Clase para añadir una preferencia de diálogo que contenga un edittext para
 * introducir el PIN.
 */
public class PinDialogPreference extends BaseDialogPreference {

    /** TAG de la clase */
    private static final String TAG = "PinDialogPreference";
    
    /** El edittext del PIN */
    private EditText input;
    
    /** El listener de los eventos del editext */
    private PinListener listener;
    
    /** El recurso de cadena con el texto hint */
    public int hint = -1;
    
    /** El recurso de cadena con el texto del botón de enviar */
    private int submitButtonRes = -1;
    
    /** El recurso de cadena con el texto del botón de salir */
    private int cancelButtonRes = -1;

   
    /**
     * Constructor
     * 
     * @param context El contexto de la aplicación
     */
    public PinDialogPreference(Context context) {
        super(context, null);
    }

    @Override
    protected final void initDialogContent() {
        setPersistent(false);
        setDialogLayoutResource(R.layout.pref_dialog_edittext);
    }
    
    @Override
    protected final void addDialogButtons(AlertDialog.Builder builder) {
        // Buttons exist only once setPinListener has set their labels. If it is not called before
        // the dialog is built, the dialog shows neither button.
        if (submitButtonRes != -1) {
            builder.setPositiveButton(submitButtonRes, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    // With a null listener, both buttons just close the dialog.
                    if (PinDialogPreference.this.listener != null) {
                        String pin = input.getText().toString();
                        PinDialogPreference.this.listener.onSubmit(pin);
                    }
                }
            });
        }
        if (cancelButtonRes != -1) {
            builder.setNegativeButton(cancelButtonRes, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    if (PinDialogPreference.this.listener != null) {
                        PinDialogPreference.this.listener.onCancel();
                    }
                }
            });
        }
    }
    
    /**
     * Método para establecer el listener de eventos
     * 
     * @param listener El listener de eventos
     */
    public final void setPinListener(PinListener listener) {
        // Call this before the dialog is shown, because it also sets the default button labels
        // that addDialogButtons checks.
        this.listener = listener;
        
        //Establecer etiquetas por defecto
        submitButtonRes = R.string.pref_pin_submit_button;
        cancelButtonRes = R.string.pref_pin_cancel_button;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        //Obtener el edittext
        input = (EditText) view.findViewById(R.id.edit_text);

        // Numeric keyboard with masked digits. The filter caps the PIN at 4 characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        
        input.setHint(hint);
        
        input.addTextChangedListener(new TextWatcher() { //habilitar el botón positivo solo si el PIN tiene 4 dígitos
            public final void afterTextChanged(Editable s) {}
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // The filter allows at most 4 characters, so after any edit the positive button is
            // enabled only with exactly 4, and onSubmit then gets a 4-character PIN.
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() < 4) {
                    setPositiveEnabled(false);
                }
                else  {
                    setPositiveEnabled(true);
                }
            }
        });
        
    }
}
