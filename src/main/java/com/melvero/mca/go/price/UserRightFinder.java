package com.melvero.mca.go.price;

import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;

import java.util.List;

/**
 * Buscador auxiliar para identificar en la lista de derechos del usuario
 * los ids de catálogo relevantes para un programa.
 */
public final class UserRightFinder
{
    /**
     * Lookup order is season id, then episode id, then the episode's subscriptions. The first
     * match wins.
     */
    public static UserRight findForEpisode(final ItaasEpisode episode, final List<UserRight> rights)
    {
        // Comprobar que tenemos datos válidos con los que trabajar
        if(episode == null || rights == null || rights.isEmpty())
        {
            return null;
        }
        else
        {
            // Primero buscar el código de catálogo de la temporada
            UserRight result = findByCatalogId(episode.seasonId, rights);
            if(result == null)
            {
                // Buscar el código de catálogo del episodio
                result = findByCatalogId(episode.id, rights);
                if(result == null)
                {
                    // Buscar en las suscripciones del episodio
                    result = findBySubscriptions(episode.getSubscriptions(), rights);
                }
            }

            return result;
        }
    }

    /**
     * Checks the commercial id first and falls back to the item's subscriptions. Returns null for
     * a null item or empty rights.
     */
    public static UserRight findForItem(final CommercializationItem item, final List<UserRight> rights)
    {
        // Comprobar que tenemos datos válidos con los que trabajar
        UserRight result = null;
        if(item != null && rights != null && !rights.isEmpty())
        {
            result = findByCatalogId(item.getCommercialId(), rights);
            if(result == null)
            {
                result = findBySubscriptions(item.getSubscriptions(), rights);
            }
        }

        return result;
    }

    /**
     * rights must not be null. Returns the first right whose catalog item id matches.
     */
    public static UserRight findByCatalogId(final long catalogId, final List<UserRight> rights)
    {
        for(UserRight right : rights)
        {
            if(right.catalogItemId == catalogId)
            {
                return right;
            }
        }
        return null;
    }

    /**
     * The order of the subscriptions decides which right is returned, not the order of the rights.
     * rights must not be null.
     */
    public static UserRight findBySubscriptions(final List<Long> subscriptions, final List<UserRight> rights)
    {
        if(subscriptions != null && !subscriptions.isEmpty())
        {
            // Each Long is unboxed, so elements must not be null.
            for(final long subscription : subscriptions)
            {
                for(UserRight right : rights)
                {
                    if(subscription == right.catalogItemId)
                    {
                        return right;
                    }
                }
            }
        }
        return null;
    }
}
