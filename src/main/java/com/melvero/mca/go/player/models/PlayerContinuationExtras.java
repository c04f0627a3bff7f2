/*
 * Holds a content id, a PIN string with a flag for whether it was checked, an int position and
 * audio and subtitle track strings, and makes them Parcelable. The Parcel constructor and
 * writeToParcel work as a pair: they must handle the same fields in the same order with the same
 * types. CREATOR sends Android's unparcelling to that constructor.
 */
package com.melvero.mca.go.player.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayerContinuationExtras implements Parcelable
{
	public long contentId;
	public String pin;
	public boolean pinChecked;
	public int position;
	public String audio;
	public String subtitle;
	
	/**
	 * The no-argument constructor leaves every field at its Java default: 0, null or false.
	 */
	public PlayerContinuationExtras()
	{
		
	}
	
	public PlayerContinuationExtras(long contentId,
			String pin,
			boolean pinChecked,
			int position,
			String audio,
			String subtitle)
	{
		this.contentId  = contentId;
		this.pin        = pin;
		this.pinChecked = pinChecked;
		this.position   = position;
		this.audio      = audio;
		this.subtitle   = subtitle;
	}
	
	// Parcelling
	
	public PlayerContinuationExtras(Parcel parcel)
	{
		contentId  = parcel.readLong();
		pin        = parcel.readString();
		// The boolean is stored as one byte. writeToParcel writes 1 or 0, and any nonzero byte
		// reads back as true.
		pinChecked = parcel.readByte() != 0;
		position   = parcel.readInt();
		audio      = parcel.readString();
		subtitle   = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(contentId);
		dest.writeString(pin);
		dest.writeByte((byte) (pinChecked ? 1 : 0));
		dest.writeInt(position);
		dest.writeString(audio);
		dest.writeString(subtitle);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<PlayerContinuationExtras> CREATOR = new Parcelable.Creator<PlayerContinuationExtras>() {
        
		public PlayerContinuationExtras createFromParcel(Parcel in) {
            return new PlayerContinuationExtras(in);
        }
 
        public PlayerContinuationExtras[] newArray(int size) {
            return new PlayerContinuationExtras[size];
        }
    };

    // Overrides
    
	@Override
	public String toString()
	{
		return "PlayerContinuationExtras [contentId=" + contentId + ", pin=" + pin + ", pinChecked=" + pinChecked + ", position="
				+ position + ", audio=" + audio + ", subtitle=" + subtitle + "]";
	}

    
}
