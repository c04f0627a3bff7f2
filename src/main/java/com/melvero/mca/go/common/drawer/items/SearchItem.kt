/*
 * Drawer row for search. It reports the search view type and its own layout, and its holder keeps
 * no view references, so binding is left entirely to the base class.
 */
package com.melvero.mca.go.common.drawer.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cl.movistarplay.R
import com.mikepenz.materialdrawer.model.BaseViewHolder

class SearchItem: DrawerItem<SearchItem, RecyclerView.ViewHolder>() {

    public override
    fun getType() = searchViewType

    override
    fun getLayoutRes() = R.layout.item_drawer_search

    public override
    fun getViewHolder(view: View) : RecyclerView.ViewHolder {
        return SearchViewHolder(view)
    }

    class SearchViewHolder(
        view: View
    ) : BaseViewHolder(view) {
    }

}
