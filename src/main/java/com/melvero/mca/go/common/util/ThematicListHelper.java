/*
 * Prepares data and views for the thematic filter screen. It holds a fixed list of EPG categories,
 * turns categories and channels into ThematicItem rows, and sets up a RecyclerView sized to fit
 * every row.
 */
package com.melvero.mca.go.common.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.epg.models.CategoryLabel;
import com.melvero.mca.go.epg.types.EpgCategory;
import com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter;
import com.melvero.mca.go.thematic.models.ThematicItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.ArrayList;
import java.util.List;

public final class ThematicListHelper
{
    /**
     * The order here sets the order of the category rows built from this list. The list is public
     * and mutable.
     */
    public static final ArrayList<EpgCategory> CATEGORIES;
    static
    { CATEGORIES  = new ArrayList<>();
        CATEGORIES.add(EpgCategory.FILMS);
        CATEGORIES.add(EpgCategory.SERIES);
        CATEGORIES.add(EpgCategory.SPORTS);
        CATEGORIES.add(EpgCategory.TVSHOWS);
        CATEGORIES.add(EpgCategory.KIDS);
        CATEGORIES.add(EpgCategory.OTHERS); }


    /**
     * Requires a list view that already has layout params and an item animator.
     */
    public static void setupFilterList(final RecyclerView listView,
                                       final ThematicFilterAdapter adapter,
                                       final Context context)
    { final RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setChangeDuration(200);
        itemAnimator.setMoveDuration(200);
        itemAnimator.setRemoveDuration(200);
        // The height is set explicitly below, so adapter changes do not resize the view itself.
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(context));
        final int filterFormHeight = context.getResources().getDimensionPixelSize(R.dimen.height_item_filterform);
        final int filterFormMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.margin_bottom_item_filterform);
        // The height uses the adapter's count at this moment, so rows added later are not
        // reflected. For example, 6 rows at 40 px plus an 8 px margin give 288 px, as tall as all
        // the rows together.
        final int height = adapter.getItemCount() * (filterFormHeight + filterFormMarginBottom);
        listView.getLayoutParams().height = height;
        // Keeps focus off the container itself.
        listView.setFocusable(false); }


    /**
     *  Returns epgItems list populated
     */
    public static ArrayList<ThematicItem> buildEpgItems(final List<EpgCategory> categories,
                                                        final Context context)
    { ArrayList<ThematicItem> epgItems = new ArrayList<>();
        // Builds one CategoryLabel per category, in input order.
        for (EpgCategory category : categories)
        { epgItems.add(new CategoryLabel(category, context)); }
        return epgItems; }


    /**
     *  Returns channelItems list populated
     */
    public static ArrayList<ThematicItem> buildChannelItems(final List<ItaasChannel> allChannels)
    { ArrayList<ThematicItem> channelItems = new ArrayList<>();
        // Only title and id are carried over, in input order; a null element would throw.
        for (ItaasChannel channel : allChannels)
        { channelItems.add(new ThematicItem(channel.title, channel.id)); }
        return channelItems; }

}
