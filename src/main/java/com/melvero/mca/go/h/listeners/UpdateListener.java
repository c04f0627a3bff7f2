/*
 * Single-method callback that reports an update for an int position.
 */
package com.melvero.mca.go.h.listeners;

public interface UpdateListener {

    void onUpdate( int position );

}
