package com.melvero.mca.device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

	
    /**
    * Busca hacia adelante la primera posicion con objeto no nulo
    */
	public static int findFirstNonNull(List<String> list) {
		// Returns the index of the first non-null element, or -1 for an empty or all-null list.
		int pos = 0;
		boolean isNull = true;
		while(isNull && pos<=(list.size()-1)){
			if(list.get(pos)!=null)
				isNull = false;
			else
				pos++;
		}
		if(!isNull) return pos;
		return -1;
	 }
	
	/**
    * Busca hacia atras la primera posicion con objeto no nulo
    */
	public static int findPrevNonNull(List<String> list, int fromPos) {
		// Walks back from fromPos inclusive. fromPos must be below size(), and a negative fromPos
		// returns -1.
		int pos = fromPos;
		boolean isNull = true;
		while(isNull && pos>=0){
			if(list.get(pos)!=null)
				isNull = false;
			else
				pos--;
		}
		if(!isNull) return pos;
		return -1;
	 }



	/**
	 * A list of its own with the given items, in their order.
	 */
	public static <T> List<T> collect(Collection<? extends T> items) {
		return new ArrayList<T>(items);
	}

	/**
	 * The items whose id (ids holds them by position) is not among excludedIds, in their order.
	 */
	public static <T> List<T> excludeByIds(List<Long> ids, List<Long> excludedIds, List<T> items) {
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < items.size(); i++) {
			if (!excludedIds.contains(ids.get(i))) {
				result.add(items.get(i));
			}
		}
		return result;
	}
}
