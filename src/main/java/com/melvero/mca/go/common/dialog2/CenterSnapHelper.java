package com.melvero.mca.go.common.dialog2;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps a horizontal list so the item nearest the middle settles centred.
 */
public class CenterSnapHelper extends LinearSnapHelper {
}
