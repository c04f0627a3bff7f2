package com.melvero.mca.go.callbacks;

import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.UserType;

import java.util.List;

/**
 * Interfaz que define los callbacks para la carga de suscripciones.
 */
public interface SubscriptionListener {
    /**
     * Callback de carga exitosa de las suscripciones.
     *
     * @param items    Las suscripciones cargadas.
     * @param pxFilter El {@link UserType} asociado.
     */
    void onSubscriptionsLoaded(List<ItaasSubscription> items, UserType pxFilter);

    /**
     * Callback de fallo en la carga de las suscripciones.
     */
    void onFailure();
}
