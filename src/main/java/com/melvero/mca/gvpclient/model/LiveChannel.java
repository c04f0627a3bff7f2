/*
 * Models a live TV channel that is parsed from keyed JSON fields, written to and read back from a
 * local database row, and compared, hashed and cloned when channel lists are refreshed. The id and
 * flag fields come from the parent class. The Cursor constructor and getContentValues must agree
 * on the column set for a row to round-trip. Static helpers work on whole lists: reducing them to
 * ids, cloning them into another list, and comparing two lists with or without their programs. The
 * programs, streams, image URLs and mode carry no key, so parsing never fills them.
 */
package com.melvero.mca.gvpclient.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.interfaces.ChannelItem;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Live channel
 */
public class LiveChannel extends LiveChannelFlagsUpdate implements ChannelItem, Cloneable {

	/**
	 * Subscription and playback state of a channel. It is parcelled by ordinal, so reordering or
	 * inserting constants changes how parcels written earlier are read back.
	 */
	public enum LiveChannelMode implements Parcelable {
		SUBSCRIBED_PLAYABLE,
		NON_SUBSCRIBED,
		SUBSCRIBED_NON_PLAYABLE,
		SUBSCRIBED_PLAYABLE_NON_ACTIVE,
		SUBSCRIBED_NON_PLAYABLE_NON_ACTIVE,
		NONE;

		/**
		 * Active channels are split by subscription and then by playability; inactive channels are
		 * split by playability only when subscribed. Example: active and not subscribed gives
		 * NON_SUBSCRIBED whatever isPlayable is, and inactive and not subscribed gives NONE.
		 */
		public static LiveChannelMode getChannelMode(boolean isPlayable, boolean isActive, boolean isSubscribed) {
			LiveChannelMode mode;
			if (isActive && isSubscribed && isPlayable) {
				mode = SUBSCRIBED_PLAYABLE;
			} else if (isActive && !isSubscribed) {
				mode = NON_SUBSCRIBED;
			} else if (isActive && isSubscribed && !isPlayable) {
				mode = SUBSCRIBED_NON_PLAYABLE;
			} else if (!isActive && isSubscribed && isPlayable)
			{ mode = SUBSCRIBED_PLAYABLE_NON_ACTIVE;
			} else if (!isActive && isSubscribed && !isPlayable)
			{ mode = SUBSCRIBED_NON_PLAYABLE_NON_ACTIVE;
			} else
			{ mode = NONE;
			}

			return mode;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(this.ordinal());
		}

		/**
		 * Rebuilds a constant by indexing values() with the ordinal that writeToParcel wrote; an
		 * int outside 0..5 throws ArrayIndexOutOfBoundsException.
		 */
		public static final Parcelable.Creator<LiveChannelMode> CREATOR =
				new Parcelable.Creator<LiveChannelMode>() {
					public LiveChannelMode createFromParcel(Parcel in) {
						return LiveChannelMode.values()[in.readInt()];
					}

					public LiveChannelMode[] newArray(int size)
					{
						return new LiveChannelMode[size]; } };
	}

	public static final long EMPTY_CHANNEL = -1L;

	/**
	 * These indexes are used by getNowProgram and getUpcomingProgram, so programs is read as
	 * listing the current program first and the next one second.
	 */
	public static final int NOW_PROGRAM_POSITION = 0;
	public static final int UPCOMING_PROGRAM_POSITION = 1;

	/**
	 * Stored as epg_version and compared in equals, equalsWithoutPrograms and hashCode; no key
	 * maps to it.
	 */
	public long epgVersion = 0L;

    @Key("Name")
    public String name;

    @Key("Title")
    public String title;

    @Key("Description")
    public String description;

    @Key("CallLetter")
    public String callLetter;

    @Key("ChannelNumber")
    public long channelNumber;

    @Key("EpgLiveChannelReferenceId")
    public int epgId;

	@Key("ResizableImages")
    public List<Image> images;

	@Key("Subscriptions")
    public List<Long> subscriptions;

	//Local fields
	public List<LiveSchedule> programs;
	public List<LiveStream> streams;
	public String logoImageURL;
	public String iconImageURL;
	/**
	 * Defaults to NONE, which isSubscribed treats as not subscribed.
	 */
	public LiveChannelMode mode = LiveChannelMode.NONE;

	@Key("ProviderChannel")
	public String providerChannel;

	@Key("LXDChannel")
	public String lxdChannel;

	@Key("DefaultLanguageOrders")
	public String defaultLanguageOrders;

	@Key("DistributorId")
	public long distributorId;

	public LiveChannel() {
	}

	/**
	 * Reads columns by position in a fixed order, so the query's projection must list them in
	 * exactly this sequence; only mode is looked up by name, and it is optional. A null cursor
	 * leaves every field at its default, including null programs and streams.
	 */
	public LiveChannel(Cursor cursor) {
		super();
		if (cursor != null) {
			int index = 0;
			this.id = cursor.getInt(index++);
			this.epgVersion = cursor.getInt(index++);
			this.name = cursor.getString(index++);
			this.description = cursor.getString(index++);
			this.callLetter = cursor.getString(index++);
			this.channelNumber = cursor.getInt(index++);
			this.epgId = cursor.getInt(index++);
			this.isActive = (cursor.getInt(index++) != 0);
			this.isPlayback = (cursor.getInt(index++) != 0);
			this.isRestartTV = (cursor.getInt(index++) != 0);
			this.isStartOver = (cursor.getInt(index++) != 0);
			this.isAdvancedCDNServices = (cursor.getInt(index++) != 0);
			this.providerChannel = cursor.getString(index++);
			this.lxdChannel = cursor.getString(index++);
			this.isDvr = (cursor.getInt(index++) != 0);
			this.logoImageURL = cursor.getString(index++);
			this.iconImageURL = cursor.getString(index++);
			this.defaultLanguageOrders = cursor.getString(index++);
			this.isPVRManagable = (cursor.getInt(index++) != 0);
			this.isPVRPlayback = (cursor.getInt(index++) != 0);
			this.deviceTypesIsPlayback = cursor.getString(index++);
			this.deviceTypesIsStartOver = cursor.getString(index++);
			this.distributorId = cursor.getInt(index++);
			this.channelMaps = cursor.getString(index++);

			// Every channel built from a non-null row gets empty, non-null program and stream
			// lists.
			this.programs = new ArrayList<LiveSchedule>();
			this.streams = new ArrayList<LiveStream>();
			int columnIndex = cursor.getColumnIndex("mode");
			if (columnIndex > -1) {
				String modeName = cursor.getString(columnIndex);
				// valueOf throws IllegalArgumentException for a name that is not a constant and
				// NullPointerException when the column value is null.
				this.mode = LiveChannelMode.valueOf(modeName);
			}
		}
    }

	/*
 	* Deeply reduces to ids channel list
 	*/
	public static List<Long> reduceById(List<LiveChannel> channelList) {
		// A null list gives an empty list, and null entries are skipped, so the result can be
		// shorter than the input.
		List<Long> channelIdList = new ArrayList<Long>();
		if (channelList != null) {
			for (LiveChannel channel : channelList) {
				if (channel != null) {
					channelIdList.add(channel.id);
				}
			}
		}
		return channelIdList;
	}

	public static void deepCopy(List<LiveChannel> source, List<LiveChannel> destination) {
		// Appends clones to destination without clearing it first; a null source throws
		// NullPointerException.
		for (LiveChannel channelElem : source) {
			destination.add(channelElem.clone());
		}
	}

	/**
 	* Apply values to a ContentValues object based on a LiveChannel object.
	 */
	public static ContentValues getContentValues(LiveChannel data, long epgVersion) {
		// The name column receives getTitle(), and the Cursor constructor does not read title, so
		// a non-empty title replaces name after a round trip. The epgVersion argument is stored,
		// not data.epgVersion. requiresPin, isPpv, pid, subscriptions, images and mode get no
		// column here.
		final ContentValues values = new ContentValues();

		values.put("_id", data.id);
		values.put("epg_version", epgVersion);
		values.put("channel_number", data.channelNumber);
		values.put("epg_id", data.epgId);
		values.put("is_active", data.isActive ? 1 : 0);
		values.put("is_playback", data.isPlayback ? 1 : 0);
		values.put("is_restarttv", data.isRestartTV ? 1 : 0);
		values.put("is_startover", data.isStartOver ? 1 : 0);
		values.put("is_cdn_enabled", data.isAdvancedCDNServices ? 1 : 0);
		values.put("provider_channel", data.providerChannel);
		values.put("lxd_channel", data.lxdChannel);
		values.put("is_dvr", data.isDvr ? 1 : 0);
		values.put("name", data.getTitle());
		values.put("description", data.description);
		values.put("call_letter", data.callLetter);
		values.put("logo_url", data.logoImageURL);
		values.put("icon_url", data.iconImageURL);
		values.put("default_language_orders", data.defaultLanguageOrders);
		values.put("is_pvr_manageable", data.isPVRManagable ? 1 : 0);
		values.put("is_pvr_playback", data.isPVRPlayback ? 1 : 0);
		values.put("deviceType_is_playback", data.deviceTypesIsPlayback);
		values.put("devicetypes_is_startover", data.deviceTypesIsStartOver);
		values.put("distributor_id", data.distributorId);
		values.put("channel_maps", data.channelMaps);

		values.put("epg_status", 0);
		return values;
	}

	@Override
	public String getTitle() {
		// An empty title counts as missing, so the fallback is name, which may itself be null.
		if ((title != null) && !title.isEmpty()) {
			return title;
		}
		else {
			return name;
		}
	}

	@Override
	public String getCallLetter() {
		return callLetter;
	}

	/**
	 * If either list is null, even when both are, the result is false. Lists of equal size are
	 * compared pairwise in order, and the loop stops at the first mismatch, so [A,B] and [B,A] are
	 * unequal. Elements of channelList1 must not be null, because equals or equalsWithoutPrograms
	 * is called on them.
	 */
	public static boolean equalsChannelList(List<LiveChannel> channelList1, List<LiveChannel> channelList2, boolean checkProgramLists) {
		boolean equals = true;
		if (channelList1 != null && channelList2 != null) {
			if (channelList1.size() != channelList2.size()) {
				equals = false;
			}
			else {
				int position = 0;
				while (position < channelList1.size() && equals) {
					LiveChannel channel1 = channelList1.get(position);
					LiveChannel channel2 = channelList2.get(position);
					if (checkProgramLists) {
						if (!channel1.equals(channel2)) {
							equals = false;
						}
					}
					else {
						if (!channel1.equalsWithoutPrograms(channel2)) {
							equals = false;
						}
					}
					position++;
				}
			}
		}
		else {
			equals = false;
		}
		return equals;
	}

	public boolean equalsWithoutPrograms(LiveChannel data) {
		// Uses the same comparison as equals, minus the program lists; name, title, description,
		// images and streams are ignored.
		boolean equals = false;
		if (data != null && data.id == id && data.isActive == isActive && data.isPlayback == isPlayback && data.isRestartTV == isRestartTV
				&& data.isStartOver == isStartOver && data.isAdvancedCDNServices == isAdvancedCDNServices
				&& data.channelNumber == channelNumber && data.epgId == epgId && data.epgVersion == epgVersion) {
			equals = true;
		}

		return equals;
	}

	/**
	 * Calculate a hash code for this object.
	 *
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses only epgId, epgVersion and channelNumber, which equals also compares, so equal
		// channels hash alike. Example: epgId 5, epgVersion 0 and channelNumber 7 give 133*23+5 =
		// 3064, then 3064*23+0 = 70472, then 70472*23+7 = 1620863.
		int result = 133;
		result = 23 * result + this.epgId;
		// Folds the 64-bit version into an int by XORing its high and low halves.
		result = 23 * result + (int) (this.epgVersion ^ (this.epgVersion >>> 32));
		// The cast keeps only the low 32 bits of channelNumber.
		result = 23 * result + (int) this.channelNumber;

		return result;
	}

	/*
	 * Compares this Object with the specified object and indicates if they are equal.
	 */
	@Override
	public boolean equals(Object data) {
		if (data == null) {
			return false;
		}
		if (data instanceof LiveChannel) {
			LiveChannel dataLiveChannel = (LiveChannel) data;
			// Programs match when both lists are null or when LiveSchedule.equalsProgramList
			// accepts them.
			return (dataLiveChannel.id == this.id
					&& dataLiveChannel.isActive == isActive && dataLiveChannel.isPlayback == isPlayback && dataLiveChannel.isStartOver == isStartOver && dataLiveChannel.isAdvancedCDNServices == isAdvancedCDNServices
					&& dataLiveChannel.isRestartTV == isRestartTV && dataLiveChannel.channelNumber == channelNumber
					&& dataLiveChannel.epgId == epgId && dataLiveChannel.epgId == epgId
					&& dataLiveChannel.epgVersion == epgVersion
					&& ((this.programs == null && dataLiveChannel.programs == null) || LiveSchedule.equalsProgramList(this.programs, dataLiveChannel.programs)));
			// Images and streams are not compared
		}
		else
		{
			return false;
		}
	}

	@Override
	public LiveChannel clone() {
		// Copies fields one by one; pid and subscriptions are not among them and stay null on the
		// copy.
		LiveChannel channel = new LiveChannel();
		channel.id = id;
		channel.epgVersion = epgVersion;
		channel.name = name;
		channel.title = title;
		channel.description = description;
		channel.callLetter = callLetter;
		channel.channelNumber = channelNumber;
		channel.epgId = epgId;
		channel.isActive = isActive;
		channel.isPlayback = isPlayback;
		channel.isRestartTV = isRestartTV;
		channel.isStartOver = isStartOver;
		channel.isAdvancedCDNServices = isAdvancedCDNServices;
		channel.providerChannel = providerChannel;
		channel.lxdChannel = lxdChannel;
		channel.logoImageURL = logoImageURL;
		channel.iconImageURL = iconImageURL;
		channel.defaultLanguageOrders = defaultLanguageOrders;
		channel.isDvr = isDvr;
		channel.requiresPin = requiresPin;
		channel.isPpv = isPpv;
		channel.isPVRManagable = isPVRManagable;
		channel.isPVRPlayback = isPVRPlayback;
		channel.deviceTypesIsPlayback = deviceTypesIsPlayback;
		channel.deviceTypesIsStartOver = deviceTypesIsStartOver;
		channel.distributorId = distributorId;
		channel.channelMaps = channelMaps;
		// Fresh lists mean adding or removing entries on the copy leaves this channel's lists
		// unchanged, but the LiveSchedule, LiveStream and Image elements are shared by both.
		if (programs != null) {
			channel.programs = new ArrayList<LiveSchedule>();
			channel.programs.addAll(programs);
		}
		if (streams != null) {
			channel.streams = new ArrayList<LiveStream>();
			channel.streams.addAll(streams);
		}
		if (images != null) {
			channel.images = new ArrayList<Image>();
			channel.images.addAll(images);
		}
		channel.mode = this.mode;

		return channel;
	}

	public LiveSchedule getNowProgram() {
		LiveSchedule program = null;
		// Returns null when programs is null or empty.
		if (programs != null && programs.size() > 0) {
			program = programs.get(NOW_PROGRAM_POSITION);
		}
		return program;
	}

	public LiveSchedule getUpcomingProgram() {
		LiveSchedule program = null;
		// Needs at least two entries; with a single program, only the now program is available.
		if (programs != null && programs.size() > UPCOMING_PROGRAM_POSITION) {
			program = programs.get(UPCOMING_PROGRAM_POSITION);
		}
		return program;
	}

	public boolean isSubscribed() {
		// Only the two active subscribed modes count, so the NON_ACTIVE modes return false even
		// though their names contain SUBSCRIBED.
		return mode == LiveChannelMode.SUBSCRIBED_PLAYABLE || mode == LiveChannelMode.SUBSCRIBED_NON_PLAYABLE;
	}

	public List<LanguageOrder> getDefaultLanguageOrders() {
		// Parses the stored string on every call; the result is not kept.
		return ChannelIdParser.parseLanguageOrders(defaultLanguageOrders);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LiveChannel{");
		builder.append("epgVersion=");
		builder.append(epgVersion);
		builder.append(", name='");
		builder.append(name);
		builder.append('\'');
		builder.append(", title='");
		builder.append(title);
		builder.append('\'');
		builder.append(", description='");
		builder.append(description);
		builder.append('\'');
		builder.append(", callLetter='");
		builder.append(callLetter);
		builder.append('\'');
		builder.append(", channelNumber=");
		builder.append(channelNumber);
		builder.append(", epgId=");
		builder.append(epgId);
		builder.append(", images=");
		builder.append(images);
		builder.append(", subscriptions=");
		builder.append(subscriptions);
		builder.append(", programs=");
		builder.append(programs);
		builder.append(", streams=");
		builder.append(streams);
		builder.append(", logoImageURL='");
		builder.append(logoImageURL);
		builder.append('\'');
		builder.append(", iconImageURL='");
		builder.append(iconImageURL);
		builder.append('\'');
		builder.append(", mode=");
		builder.append(mode);
		builder.append(", providerChannel='");
		builder.append(providerChannel);
		builder.append('\'');
		builder.append(", lxdChannel='");
		builder.append(lxdChannel);
		builder.append('\'');
		builder.append(", defaultLanguageOrders='");
		builder.append(defaultLanguageOrders);
		builder.append('\'');
		builder.append(", id=");
		builder.append(id);
		builder.append(", pid='");
		builder.append(pid);
		builder.append('\'');
		builder.append(", isActive=");
		builder.append(isActive);
		builder.append(", requiresPin=");
		builder.append(requiresPin);
		builder.append(", isPlayback=");
		builder.append(isPlayback);
		builder.append(", deviceTypesIsPlayback='");
		builder.append(deviceTypesIsPlayback);
		builder.append('\'');
		builder.append(", isDvr=");
		builder.append(isDvr);
		builder.append(", isPpv=");
		builder.append(isPpv);
		builder.append(", isAdvancedCDNServices=");
		builder.append(isAdvancedCDNServices);
		builder.append(", isStartOver=");
		builder.append(isStartOver);
		builder.append(", isRestartTV=");
		builder.append(isRestartTV);
		builder.append(", isPVRManagable=");
		builder.append(isPVRManagable);
		builder.append(", isPVRPlayback=");
		builder.append(isPVRPlayback);
		builder.append(", distributorId=");
		builder.append(distributorId);
		builder.append('}');
		return builder.toString();
	}

    @Override
    public long getId() {
        return id;
    }

	@Override
	public String getChannelImageUrl() {
		// Prefers the icon URL and falls back to the logo URL when the icon is null or empty.
		if ((iconImageURL != null) && !iconImageURL.isEmpty()) {
			return iconImageURL;
		}
		else {
			return logoImageURL;
		}
	}

	public boolean isPlayback(String deviceId) {
		// deviceTypesIsPlayback is one string: the literal "null" allows every device; otherwise
		// the device id is searched as a substring anywhere in the string. A null or empty value
		// returns false.
		if (deviceTypesIsPlayback != null && !deviceTypesIsPlayback.isEmpty())
		{
			if ("null".equals(deviceTypesIsPlayback))
				return true;
			else
				return deviceTypesIsPlayback.contains(deviceId);
		}

		return false;
	}

	public boolean isStartOverEnabled(String deviceId) {
		// Uses the same substring test as isPlayback but has no "null" wildcard; a null or empty
		// value gives false.
		if (deviceTypesIsStartOver != null && !deviceTypesIsStartOver.isEmpty()) {
			return deviceTypesIsStartOver.contains(deviceId);
		}

		return false;
	}

	public boolean isValidForUserChannelMap(long channelMapId) {
		// A map id of zero or below means no map restriction, so every channel qualifies.
		if (channelMapId <= 0) {
			return true;
		}

		// With a positive map id, a channel that has no channelMaps string is excluded.
		if (channelMaps != null) {
			// Each comma separated entry is compared by its whole id, so 12 is not found in "112".
			return ChannelIdParser.parseChannelIds(channelMaps).contains(channelMapId);
		}

		return false;
	}
}
