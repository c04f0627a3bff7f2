/*
 * Lists card kinds with fixed integer codes; fromValue maps a code back to its kind and returns
 * EMPTY for unknown codes.
 */
package com.melvero.mca.go.home.cards;

public enum CardType
{
	RECOMMENDED(0),
	LIVE(1),
	TRANSACTIONAL(2),
	PROMOTIONS(3),
	CONTENTS(4),
	EMPTY(5),
	SEPARATION(6),
	RELATED_CONTENT(7);
	
	public final int value;
	
	private CardType(int value) 
	{
	    this.value = value;
	}
	
	public static CardType fromValue(int value)
	{
		for (CardType type : CardType.values())
		{
			if(type.value == value)
			{
				return type;
			}
		}
		
		return EMPTY;
	}
}
