/*
 * Turns the configured list of maps, each from numeric key text to a value, into a LongSparseArray
 * and a list of OrderDefinition. Both are built lazily by init(), which each public accessor calls
 * first.
 */
package com.melvero.mca.gvpclient.model.config;

import android.util.LongSparseArray;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DefaultOrdering {

	@Key(value = "ORDER_DEFINITION")
	public List<HashMap<String, String>> orderDefinitions;

	private LongSparseArray<String> mOrderingSparseArray;
	private List<OrderDefinition> mOrderDefinitionList;

	@Override
	public String toString() {
		return "DefaultOrdering [ orderDefinition=" + orderDefinitions + "]";
	}

	public LongSparseArray<String> getDefaultOrdering() {
		init();
		return mOrderingSparseArray;
	}

	public List<OrderDefinition> getDefaultOrderingList() {
		init();
		return mOrderDefinitionList;
	}

	/**
	 * Builds only while the sparse array is null or empty and orderDefinitions is set, so once it
	 * is filled, later changes to orderDefinitions are not picked up. Keys must parse as integers.
	 * A repeated key keeps its last value in the sparse array but appears twice in the list.
	 */
	private void init() {
		if ((mOrderingSparseArray == null || mOrderingSparseArray.size() == 0)
				&& orderDefinitions != null) {
			mOrderingSparseArray = new LongSparseArray<>();
			mOrderDefinitionList = new ArrayList<>();
			for (HashMap<String, String> map : orderDefinitions) {
				Set<String> keys = map.keySet();
				for (String key : keys) {
					String value = map.get(key);
					mOrderingSparseArray.put(Integer.valueOf(key), value);
					OrderDefinition orderDefinition = new OrderDefinition(
							Integer.valueOf(key), value);
					mOrderDefinitionList.add(orderDefinition);
				}
			}
		}
	}

	/**
	 * An empty string counts as no entry, so a key mapped to "" is not a valid order.
	 */
	public boolean isValidOrder(int orderKey) {
		init();
		if (mOrderingSparseArray != null && mOrderingSparseArray.size() > 0) {
			final String value = mOrderingSparseArray.get(orderKey);
			if (value != null && !value.equals("")) {
				return true;
			}
		}
		return false;
	}

	public String getOrderValue(long orderKey) {
		init();
		if (mOrderingSparseArray != null && mOrderingSparseArray.size() > 0) {
			final String value = mOrderingSparseArray.get(orderKey);
			if (value != null && !value.equals("")) {
				return value;
			}
		}
		return null;
	}

}
