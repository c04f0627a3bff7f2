/*
 * Shows the channel list as a grid for catch-up viewing. While the fragment is resumed it is
 * registered with the shared ChannelManager, and it unregisters on pause using the id that
 * registration returned. Channel callbacks fill the grid, show the empty or error view, or on
 * refresh load the manager's full channel list. The first and last visible columns are sent to
 * analytics.
 */
package com.melvero.mca.go.catchup.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.model.AnalyticsEvent;
import com.melvero.mca.go.analytics.tracking.AnalyticsTracker;
import com.melvero.mca.go.catchup.adapters.CatchupChannelAdapter;
import com.melvero.mca.go.channels.ChannelManager;
import com.melvero.mca.go.channels.listeners.ChannelListener;
import com.melvero.mca.go.common.fragments.GridBaseFragment;
import com.melvero.mca.gvpclient.GvpItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.throwables.data.DataRetrievalException;

import java.util.List;

/**
 * 
 * Contenedor de programación por canal.
 *
 */

public class CatchupFragment extends GridBaseFragment<ItaasChannel> implements ChannelListener {
	private static final String TAG2 = "CatchupFragment";
	/**
	 * Holds -1 until onResume registers this listener; onPause hands whatever is stored here to
	 * removeListener.
	 */
	private int listenerId = -1;
	
	/**
	 * Instancia un nuevo CatchupFragment y lo devuelve.
	 */
	public static CatchupFragment newInstance() {
		return new CatchupFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registrarse para recibir los canales
		listenerId = ChannelManager.getInstance(getActivity()).addListener(this);
	}
	
	/**
	 * A new CatchupChannelAdapter is built on each view creation; the two string resources are
	 * passed to the base grid for its error state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Construir
		return createGridView(inflater, container, new CatchupChannelAdapter(getActivity()), R.string.library_error, R.string.library_error_link); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Dejar de recibir los canales
		ChannelManager.getInstance(getActivity()).removeListener(listenerId);
	}

	//**********************************************************************************************************
	//*																										   *
	//*						 IMPLEMENTACION DE LA INTERFACE com.melvero.mca.go.channels.listeners.ChannelListener	   *
	//*																										   *
	//**********************************************************************************************************
	
	@Override
	public final void onChannelsLoaded(List<?> list, boolean isReload) {
		// Both a null list and an empty list lead to the empty view rather than an empty grid.
		if(list == null || list.isEmpty()) {
			showEmptyView();
		} else {
			// Unchecked cast: the channel list is taken to hold only ItaasChannel items.
			displayItems((List<ItaasChannel>) list, isReload);
		}
	}

	@Override
	public final void onError() {
		new DataRetrievalException("Channels retrieving error");
		showErrorView();
	}
	
	@Override
	public final void onItemSelected(GvpItem obj) {
	}

	@Override
	public final void onRefresh() {
		// Mostrar indicador de progreso
		showProgress();
		
		// Cargar todos los canales
		List<ItaasChannel> channels = ChannelManager.getInstance(getActivity()).getChannels();
		// Passes the whole list as one range starting at 0, with the count as both end and total;
		// for example, 12 channels give (0, 12, 12).
		setItemsRange(channels, 0, channels.size(), channels.size());
	}
	
	@Override
	public final void onReload() {
	}
	
	@Override
	public final void onColumnsChanged(int first, int last) {
		// Enviar las columnas visibles a analítica
		Activity catchupActivity = getActivity();
		// Tracking is skipped when the fragment has no activity or the inherited adapter is unset.
		if (catchupActivity != null && gridAdapter != null) {
			AnalyticsTracker.trackScroll(catchupActivity, AnalyticsEvent.BROWSE_CATCHUPCHANNEL_SCROLL, 
					first, gridAdapter.describeRange(first, last));
		}
	}

}
