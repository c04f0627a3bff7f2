package com.melvero.mca.go.thematic.host;

/**
 * The activity that hosts the thematic catalogue pages.
 */
public interface ThematicHostActivity extends ThematicHost {
}
