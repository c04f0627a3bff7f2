/*
 * Mutable holder for one error message string, read and written directly.
 */
package com.melvero.mca.player;

public final class ErrorInfo {
	public String message;
}
