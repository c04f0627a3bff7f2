/*
 * Streaming modes with fixed integer codes from 0 to 3; fromValue maps a code back to its mode.
 */
package com.melvero.mca.playback;

public enum StreamingMode
{
	//@formatter:off
	DISABLED			(0),
	ONLY_VOD			(1),
	ONLY_LIVE			(2),
	VOD_AND_LIVE		(3);
	//@formatter:on

	public final int value;

	StreamingMode(int value)
	{
		this.value = value;
	}

	public static StreamingMode fromValue(int value)
	{
		for (StreamingMode type : StreamingMode.values())
		{
			if (type.value == value)
			{
				return type;
			}
		}

		// An unknown code such as 7 or -1 falls back to VOD_AND_LIVE.
		return VOD_AND_LIVE;
	}
}
