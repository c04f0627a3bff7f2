package com.melvero.mca.go.home.cover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics.BreadcrumbItemList;
import com.melvero.mca.go.common.widgets.layouts.BannerCoverLayout;
import com.melvero.mca.go.home.banner.BannerListener;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para el carrusel de covers de banners
 */

public final class CoverBannerAdapter extends CoverPagerAdapter
{
	/**
	 * Tracker para eventos
	 */
	private Breadcrumb clickTracker;

	/**
	 * Lista de covers con un enlace asociado. [0..x]
	 */
	public final List<ItaasLink> links = new ArrayList<ItaasLink>();

	/**
	 * Listener para las selecciones de cover
	 */
	private BannerListener listener;

	private ArrayList<Subscription> subscriptions;

	public CoverBannerAdapter(Context context, int width, BannerListener listener, ArrayList<Subscription> subscriptions, Breadcrumb clickTrackerParam)
	{
		super(context, width);

		this.listener = listener;
		this.clickTracker = clickTrackerParam;

		// Copia propia de las suscripciones recibidas
		if(subscriptions != null)
		{
			// The list is copied, so later changes to the caller's list are not seen. null stays
			// null.
			this.subscriptions = new ArrayList<Subscription>(subscriptions);
		}
		else
		{
			this.subscriptions = null;
		}
	}

	@Override
	public final int getCount()
	{
		// After changing links, call notifyDataSetChanged for the pager to see them.
		return links.size();
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, int position)
	{
		final ItaasLink link = links.get(position);

		View root = inflater.inflate(R.layout.item_cover_banner, null, false);
		CoverViewHolder holder = new CoverViewHolder(root);
		root.setTag(holder);

		holder.coverLayout.reset();
		// The content description carries the page position as text.
		holder.coverLayout.setContentDescription(String.valueOf(position));
		// The position and link are fixed when the page is created. They stay current because
		// pages are rebuilt on every data change.
		holder.coverLayout.setOnClickListener((v) -> onItemClick(position, link, v));

		// Enlazamos el cover con su enlace, su ancho y las suscripciones
		holder.coverLayout.bindLink(link, coverWidth, subscriptions);

		// Inserted at index 0 of the container.
		container.addView(root, 0);
		return root;
	}

	/**
	 * The same breadcrumb object is updated on every click before being passed on.
	 */
	private void onItemClick(int position, ItaasLink link, View view) {
		// Tracking CATALOG_ITEM_CLICK_EVENT
		clickTracker.withPosition(position);
		clickTracker.withSectionType(BreadcrumbItemList.SectionType.Default.INSTANCE);

		// Cover banners never pass a channel.
		listener.onBannerSelected(link, null, clickTracker);
	}

	protected final class CoverViewHolder
	{
		/**
		 * Layout que contiene la el cover y funcionalidades de interacción
		 */
		public BannerCoverLayout coverLayout;
		
		/**
		 * Constructor
		 */
		public CoverViewHolder(View view)
		{
			coverLayout = (BannerCoverLayout)view.findViewById(R.id.editorial_cover_layout);
		}
	}
}
