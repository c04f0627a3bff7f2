/*
 * Caches whole pricing model objects by parsed numeric pid after one asynchronous paginated
 * request, and answers filtered lookups from that map. It works like a lookup table:
 * loadPricingModels fills the map once it has a non-empty response, and getPricingModels returns
 * null until that has happened. Stored keys and lookup keys both go through ChannelIdParser.
 */
package com.melvero.mca.gvpclient.cache;

import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasPricingModel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.PricingModelRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Caches pricing models by parsed pid.
 * 
 */
public class PricingModelCache {
	
	public static final String TAG = "f";
	
	/**
	 * Stays null until the first non-empty response; each later successful load replaces the whole
	 * map.
	 */
	private static LongSparseArray<ItaasPricingModel> pricingModelsById;
	
	/**
	 * Loads all pricing models from ITaaS and caches them by parsed pid.
	 * 
	 * @param configuration
	 */
	public static void loadPricingModels(final GvpConfiguration configuration) {
		
		// If this data has already been retrieved, ignore the request
		if (pricingModelsById == null || pricingModelsById.size() == 0) {
			String message = "[getAllPricingModelFromItaas] " + configuration;
			
			PricingModelRequest request = new PricingModelRequest(configuration, RequestConstants.MAX_LIMIT);
			GVPClient.executePaginated(request, 3600000L, true, new GvpRequestListener() {
				
				@Override
				public void onGvpRequestSuccess(Object response) {
					@SuppressWarnings("unchecked")
					GVPPaginatedList<ItaasPricingModel> data = (GVPPaginatedList<ItaasPricingModel>) response;
					
					// An empty response keeps the old state, so an unloaded cache remains eligible
					// for another load.
					if (data.list != null && data.list.size() > 0) {
						pricingModelsById = new LongSparseArray<ItaasPricingModel>(data.list.size());
						
						for (ItaasPricingModel pricingModel : data.list) {
							long pid = ChannelIdParser.parseChannelId(pricingModel.pid);
							pricingModelsById.put(pid, pricingModel);
						}
					}
				}
				
				// On failure the map is left untouched, so the guard above allows a retry.
				@Override
				public void onGvpRequestFailure(GvpException error) {
				}
			});
		}
		
	}


	/**
	 * Gets the pricing models filtered by pids.
	 *
	 * @param pids
	 * @return
	 */
    public static final List<ItaasPricingModel> getPricingModels(List<String> pids) {
		List<ItaasPricingModel> pricingModels = null;
				
    	// Returns null for null or empty input or an unloaded cache, not an empty list.
    	if (pids != null && !pids.isEmpty() && pricingModelsById != null && pricingModelsById.size() != 0) {
    		pricingModels = new ArrayList<ItaasPricingModel>();
    		
    		for(String pid : pids) {
    			// Null and empty pid strings are skipped, so the result can be shorter than the
    			// input. An unknown pid still adds a null element. For example, ["7", "", "8"]
    			// with only 7 cached gives [model7, null].
    			if(pid != null && !pid.equals("")) {
    				long id = ChannelIdParser.parseChannelId(pid);
					pricingModels.add(pricingModelsById.get(id));
    			}
    		}
    	}
    	
    	return pricingModels;
    }

}
