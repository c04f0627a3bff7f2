package com.melvero.mca.device;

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


}
