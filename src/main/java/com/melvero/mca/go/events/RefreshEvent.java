package com.melvero.mca.go.events;

/**
 * Evento para refrescar contenidos
 */
public final class RefreshEvent {

    /**
     * The channel BaseActivity opens for this refresh; null (BaseActions.postRefresh) opens none.
     */
    public com.melvero.mca.gvpclient.model.itaas.ItaasChannel channel;

    /**
     * Carries no data. The type alone is the signal.
     */
    public RefreshEvent() {

    }
}
