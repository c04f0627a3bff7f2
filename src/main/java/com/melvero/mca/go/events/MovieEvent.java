/*
 * Event that opens a movie-style detail page. The three constructors take the id, title and
 * MovieType from a VoDItem, from an L7DItem, or from explicit values. Each then copies the
 * breadcrumb's trackId, uxReference, list position and content type through setBreadcrumbFields.
 * Every constructor needs a non-null breadcrumb, and the two item constructors also need a
 * non-null item.
 */
package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.MovieType;

/**
 * Evento para abrir una película
 */
public final class MovieEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public long id = -1;
    public String name = null;
    public String trackId = null;
    public String uxReference = null;
    public MovieType movieType;
    public int position;
    public ContentType contentType;


    /// Constructors ---------------------------------------------------------------------------------------

    public MovieEvent(VoDItem content, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        id = content.getId();
        name = content.getTitle();
        movieType = content.getMovieType();
        setBreadcrumbFields(breadcrumb);
    }


    public MovieEvent(L7DItem content, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        id = content.getId();
        name = content.getTitle();
        movieType = content.getMovieType();
        setBreadcrumbFields(breadcrumb);
    }


    /**
     * Used by ContentActions.postMovie. name and movieType are stored as given, null allowed.
     */
    public MovieEvent(long id, String name, final MovieType movieType, Breadcrumb breadcrumb) {
        super(breadcrumb.eventType);
        this.id = id;
        this.name = name;
        this.movieType = movieType;
        setBreadcrumbFields(breadcrumb);
    }


    /**
     * Shared by all constructors. position keeps 0 when the breadcrumb has no item list.
     */
    private void setBreadcrumbFields(Breadcrumb breadcrumb) {
        trackId = breadcrumb.trackId;
        uxReference = breadcrumb.uxReference;
        // Example: a breadcrumb whose itemList.position is 4 yields position 4; when itemList is
        // null, the field is never written.
        if (breadcrumb.itemList != null)
            position = breadcrumb.itemList.position;
        contentType = breadcrumb.contentType;
    }

}
