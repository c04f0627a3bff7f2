/*
 * Event naming the drawer section to open. The section is fixed at construction and read back only
 * through getSection, and a null section is stored as is.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;

/**
 * Evento para acciones del Drawer
 */
public final class DrawerSelectionEvent {

    /// Member vars -------------------------------------------------------------------------------------------

    private DrawerSection section;

    public DrawerSelectionEvent(final DrawerSection section) {
        this.section = section;
    }

    public final DrawerSection getSection() {
        return this.section;
    }

}
