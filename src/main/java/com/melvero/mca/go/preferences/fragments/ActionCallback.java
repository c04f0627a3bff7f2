package com.melvero.mca.go.preferences.fragments;

/**
 * Interface for callbacks
 */
public interface ActionCallback {
	/**
	 * Performs the callback action
	 */
	void invoke();
}
