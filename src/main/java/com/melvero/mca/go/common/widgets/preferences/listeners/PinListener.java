package com.melvero.mca.go.common.widgets.preferences.listeners;

/**
 * Listener de eventos cuando se interactúa con el diálogo del PIN.
 */
public interface PinListener {

    /**
     * Método llamado al pulsar el botón de aceptar.
     * 
     * @param pin El PIN introducido.
     */
    public void onSubmit(String pin);
    
    /**
     * Método llamado al pulsar el botón de cancelar.
     * 
     */
    public void onCancel();
}
