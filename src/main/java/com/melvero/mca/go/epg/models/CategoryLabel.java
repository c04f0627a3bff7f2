/*
 * Builds a thematic list item whose title is the localized name of an EPG category, taken from the
 * app's string resources through the given Context, and whose index is the category's index.
 */
package com.melvero.mca.go.epg.models;

import android.content.Context;

import cl.movistarplay.R;

import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.thematic.models.ThematicItem;

/**
 * Etiqueta de categoría
 */
public final class CategoryLabel extends ThematicItem {

    public CategoryLabel (EpgCategory category, Context ctx) {
        // The superclass call must come first, so the title is worked out below and stored in the
        // inherited field at the end.
        super(null, category.index);

        String title;

        switch (category) {
            case FILMS : {
                title = ctx.getString(R.string.movies);
                break;
            }
            case SERIES : {
                title = ctx.getString(R.string.series);
                break;
            }
            case SPORTS : {
                title = ctx.getString(R.string.sport);
                break;
            }
            case TVSHOWS : {
                title = ctx.getString(R.string.tvshow);
                break;
            }
            case KIDS : {
                title = ctx.getString(R.string.children);
                break;
            }
            case OTHERS : {
                title = ctx.getString(R.string.other);
                break;
            }
            // The six cases above cover every EpgCategory constant, so this branch only runs if a
            // constant is added without a matching case; the title then shows "undefined".
            default : {
                title = "undefined";
                break;
            }
        }

        this.title = title;
    }

}
