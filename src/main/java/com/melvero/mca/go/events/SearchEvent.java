/*
 * Search request holding a query and the field to search in; the BaseActions helpers pass trimmed
 * queries together with a field.
 */
package com.melvero.mca.go.events;

/**
 * Evento de búsqueda
 */
public final class SearchEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public final String query;
    /**
     * Stays KeyWords only with the one-argument constructor. The two-argument constructor
     * overwrites it, even with null.
     */
    public String searchField = "KeyWords";



    /// Constructor ---------------------------------------------------------------------------------------

    public SearchEvent(final String _query) {
        query = _query;
    }

    public SearchEvent(final String _query, final String _category) {
        query = _query;
        searchField = _category;
    }

}
