/*
 * Drawer navigation shortcuts: each open method posts a DrawerSelectionEvent for one fixed
 * DrawerSection through openSection. The exception is openDetails, which posts an IdRangeEvent
 * with a from/to id pair.
 */
package com.melvero.mca.go.actions;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.events.DrawerSelectionEvent;
import com.melvero.mca.go.events.IdRangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Utilitario para acciones del Drawer
 */
public final class DrawerActions extends BaseActions {


    /// Public messages ---------------------------------------------------------------------------------------

    public static void openHome() {
        openSection(DrawerSection.HOME);
    }


    public static void openTvGuide() {
        openSection(DrawerSection.TV_GUIDE);
    }


    public static void openCatchup() {
        openSection(DrawerSection.CATCHUP);
    }


    public static void openDetails(final long from, final long to) {
        // The pair is stored in order, and IdRangeEvent exposes only the first id through a
        // getter.
        EventBus.getDefault().post(new IdRangeEvent(from, to));
    }


    public static void openSection(DrawerSection section) {
        // Shared by every section shortcut. Any section, null included, is posted unchecked.
        EventBus.getDefault().post(new DrawerSelectionEvent(section));
    }


    public static void openMyTv() {
        openSection(DrawerSection.MY_TV_TRANSACTIONAL);
    }


    public static void openPlans() {
        openSection(DrawerSection.D2P);
    }

    public static void openSubscriptions() {
        openSection(DrawerSection.MY_ACCOUNT_SUBSCRIPTIONS);
    }

}
