package com.melvero.mca.go.callbacks;

/**
 * Interfaz para mostrar mensajes en pantalla.
 */
public interface MessageView {
	/**
	 * Muestra un mensaje en pantalla.
	 */
	public void onMessage(String message);

	/**
	 * Descartar mensaje en pantalla.
	 */
	public void onDismiss();

}
