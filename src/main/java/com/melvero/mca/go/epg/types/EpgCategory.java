/*
 * Lists the six EPG program categories, each with a fixed index equal to its declaration position,
 * and maps numbers back to categories.
 */
package com.melvero.mca.go.epg.types;

public enum EpgCategory {
	FILMS (0),
	SERIES (1),
	SPORTS (2),
	TVSHOWS (3),
	KIDS (4),
	OTHERS (5);
	
	public final int index;
	
	private EpgCategory (int index) {
		this.index = index;
	}
	
	public static EpgCategory fromIndex(int index) {
		try {
			// Any index outside 0..5 throws here and falls back to FILMS; fromIndex(7) and
			// fromIndex(-1) both return FILMS.
			return values()[index];
		} catch (Exception e) {
			return values()[0];
		}
	}
	
	public static EpgCategory fromIndex(long index) {
		final int intIndex = Long.valueOf(index).intValue();
		return fromIndex(intIndex);
	}
}
