/*
 * Holds attribute lists read from the ca_ keys named in the @Key annotations and derives values
 * from them. Slot entries take the form TYPE_COUNT, and getSlotTypes and getNumOfItemsForSlotType
 * split them. getRequiresPin looks for a "True" entry. The device-type getters join their lists
 * into one string through ChannelIdParser.join, and the playback getter keeps only entries that
 * carry ENABLED_SUFFIX.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/*
 * The DeviceTypeIsPlayback and similar attributes are deviceTypes with a
 * state suffix. For example, the deviceType 2301 may appear as 2301_1,
 * where the ENABLED_SUFFIX "_1" marks the feature as enabled.
 */

public class ItaasAttributes
{
	/**
	 * The suffix is matched with contains and removed with replace, so it may sit anywhere in an
	 * entry: "2301_10" counts as enabled and becomes "23010".
	 */
	public static final String ENABLED_SUFFIX = "_1";
	public static final String ALL = "null";

	@Key("ca_requirespin")
	public List<String> requiresPin;

	@Key("ca_devicetypes")
	public List<String> deviceTypes;

	@Key("ca_externalurls")
	public List<String> externalurls;

	@Key("ca_auto")
	public List<Boolean> auto;

	@Key("ca_devicetypes_qualities")
	public List<String> deviceTypesQualities;

	@Key("ca_compatibilityType")
	public List<String> compatibilityType;

	@Key("ca_usertypes")
	public List<String> caUserTypes;

	@Key("ca_incompatible")
	public List<String> caIncompatible;

	@Key("ca_isvisible")
	public List<String> caIsVisible;

	@Key("ca_purchasetype")
	public List<String> caPurchaseType;

	@Key("ca_status")
	public List<String> caStatus;

	/**
	 * Entries are a slot type and an item count joined by an underscore, as in "banner_3".
	 */
	@Key("ca_slots")
	public List<String> caSlots;

	@Key("ca_programtypeid")
	public List<String> programTypes;

	@Key("ca_cpvrdisable")
	public List<String> cpvrDisable;

	@Key("ca_devicetypes_ispvrmanageable")
	public List<String> deviceTypesIsPVRManageable;

	@Key("ca_devicetypes_isstartoverenabled")
	public List<String> devicetypesIsStartOverEnabled;

	@Key("ca_devicetypes_isrestarttvenabled")
	public List<String> devicetypesIsRestartTVEnabled;

	@Key("ca_devicetypes_isplayback")
	public List<String> devicetypesIsPlayback;

	@Key("ca_devicetypes_ispvrplayback")
	public List<String> devicetypesIsPVRPlayback;

	@Key("ca_channelmapnumber")
	public List<String> channelMapNumber;

	@Key("ca_channelmaps")
	public List<String> channelMaps;

	@Key("ca_blackout_target")
	public List<String> blackoutTarget;

	@Key("ca_blackout_areas")
	public List<String> blackoutAreas;

	@Key("ca_descriptors")
	public List<String> descriptors;

	/*************************************************************************************************************************************/

	public int getNumOfItemsForSlotType(String SlotType)
	{
		// Takes the first entry that contains SlotType plus an underscore, strips that text and
		// parses the rest, so "banner" against ["banner_3"] gives 3. The match uses contains, so
		// the type may appear anywhere in the entry, and leftover text that is not an int makes
		// parseInt throw NumberFormatException. A null or empty list, or no match, gives 0.
		int numOfItems = 0;
		if (caSlots != null && !caSlots.isEmpty())
		{
			for (String slot : caSlots)
			{
				if (slot.contains(SlotType + "_"))
				{
					numOfItems = Integer.parseInt(slot.replace(SlotType + "_", ""));
					break;
				}
			}
		}

		return numOfItems;
	}

	/**
	 * Returns null rather than an empty list when caSlots is null or empty. Each entry gives its
	 * text before the first underscore, duplicates included. An entry without an underscore makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public List<String> getSlotTypes()
	{
		List<String> SlotsType = null;
		if (caSlots != null && !caSlots.isEmpty())
		{
			SlotsType = new ArrayList<String>();
			for (String slot : caSlots)
			{
				SlotsType.add(slot.substring(0, slot.indexOf("_")));
			}
		}
		return SlotsType;
	}

	public Boolean getRequiresPin()
	{
		// Element equality is case-sensitive, so only an exact "True" entry gives true, and a null
		// list gives false.
		return requiresPin != null ? requiresPin.contains("True") : false;
	}

	@Override
	public String toString()
	{
		return "ItaasAttributes{" + "requiresPin=" + requiresPin + ", deviceTypes=" + deviceTypes + ", externalurls=" + externalurls + ", auto=" + auto
				+ ", deviceTypesQualities=" + deviceTypesQualities + ", compatibilityType=" + compatibilityType + ", caUserTypes=" + caUserTypes + ", caIncompatible=" + caIncompatible
				+ ", caIsVisible=" + caIsVisible + ", caPurchaseType=" + caPurchaseType + ", caStatus=" + caStatus + ", caSlots=" + caSlots + ", programTypes=" + programTypes + ", cpvrDisable="
				+ cpvrDisable + ", deviceTypesIsPVRManageable=" + deviceTypesIsPVRManageable + ", devicetypesIsStartOverEnabled=" + devicetypesIsStartOverEnabled + ", devicetypesIsRestartTVEnabled="
				+ devicetypesIsRestartTVEnabled + ", devicetypesIsPlayback=" + devicetypesIsPlayback + ", devicetypesIsPVRPlayback=" + devicetypesIsPVRPlayback + ", channelMapNumber=" + channelMapNumber
				+ ", channelMaps=" + channelMaps + ", blackoutTarget=" + blackoutTarget + ", blackoutAreas=" + blackoutAreas + ", descriptors=" + descriptors + '}';
	}

	/*
	 * Returns the device types of the deviceTypesIsPlayback attribute that
	 * contain ENABLED_SUFFIX, with the suffix removed. If the attribute is
	 * [“2301_1”] the result is built from [“2301”].
	 */
	public String getDeviceTypesIsPlayback()
	{
		if (devicetypesIsPlayback != null && !devicetypesIsPlayback.isEmpty())
		{
			ArrayList<String> playdevices = new ArrayList<>();
			for (String playdevice : devicetypesIsPlayback)
			{
				if (playdevice.contains(ENABLED_SUFFIX))
				{
					String playdevicesType = playdevice.replace(ENABLED_SUFFIX, "");
					playdevices.add(playdevicesType);
				}
			}
			if (!playdevices.isEmpty())
			{
				return ChannelIdParser.join(playdevices);
			}
		}
		return "";
	}

	/*
	 * Returns the deviceType attribute without any filter
	 */
	public String getDeviceTypes()
	{
		// There is no suffix filtering here, and a null or empty list gives the empty string.
		if (deviceTypes != null && !deviceTypes.isEmpty())
		{
			return ChannelIdParser.join(deviceTypes);
		}
		return "";
	}
}
