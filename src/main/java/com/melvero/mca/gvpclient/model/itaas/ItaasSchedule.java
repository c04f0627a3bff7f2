/*
 * Turns a parsed schedule entry into the shared LiveSchedule fields. The @Key fields hold raw JSON
 * values, and compactProgramInfo copies or converts them into the inherited id, channel, time,
 * genre, recording, blackout, descriptor and image fields. An entry without a pid is passed to
 * LiveSchedule.compactProgramInfo instead. getImages and getTrackID read the raw fields directly,
 * so they work without compacting.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Image;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.List;

public class ItaasSchedule extends LiveSchedule {
	
	@Key("Pid")
	public String pid;
	
	@Key("Title")
	public String title;
	
	/**
	 * Plain numeric channel id, used only when LiveChannelPid yields no id.
	 */
	@Key("ChannelId")
	public String channelIdStr;
	
	@Key("LiveChannelPid")
	public String liveChannelPid;
	
	@Key("Start")
	public long start;
	
	@Key("End")
	public long end;
	
	@Key("AgeRatingPid")
	public String ageRatingPid;
	
	@Key("TrackId")
	public String trackId;

	@Key("Relations")
	public ItaasRelations relations;
	
	@Key("Images")
	public ItaasImages images;
	
	@Key("EpgSerieId")
	public long epgSerieId;
	
	@Key("SeasonNumber")
	public long seasonNumber;
	
	@Key("LiveProgramPid")
	public String epgProgramPid;		
	
	/**
	 * Top-level genre pids; when present they are used in place of those under Relations.
	 */
	@Key("GenrePids")
	public List<String>  genrePids;
	
	@Key("Attributes")
	public ItaasAttributes attributes;
	
	
	/**
	 * Fill internal fields [id, ageRating,<br> 
	 * channelId,<br>
	 * epgProgramId,<br>
	 * images URLs and others]<br>
	 * from raw fields.
	 */
	public static void compactProgramInfo(ItaasSchedule itaasProgramInfo) {
		if (itaasProgramInfo.pid != null) {
			itaasProgramInfo.id = ChannelIdParser.parseId(itaasProgramInfo.pid);	
			itaasProgramInfo.ageRating = ChannelIdParser.parseId(itaasProgramInfo.ageRatingPid);	
			itaasProgramInfo.channelId = ChannelIdParser.parseId(itaasProgramInfo.liveChannelPid);
			// When the live channel pid gives -1, the numeric ChannelId text is used instead, if
			// there is one: on-demand contents have neither and keep -1.
			if (itaasProgramInfo.channelId == -1 && itaasProgramInfo.channelIdStr != null){			
				// Integer.valueOf throws NumberFormatException if the text is not a whole number.
				itaasProgramInfo.channelId = Integer.valueOf(itaasProgramInfo.channelIdStr);
			}
			itaasProgramInfo.epgProgramId = ChannelIdParser.parseId(itaasProgramInfo.epgProgramPid);
			itaasProgramInfo.name = itaasProgramInfo.title;
			itaasProgramInfo.startTime = itaasProgramInfo.start;		
			itaasProgramInfo.endTime = itaasProgramInfo.end;
			itaasProgramInfo.epgSeriesId = itaasProgramInfo.epgSerieId;
			// With no attributes the program type becomes an empty string, not null. The genre,
			// channel map and blackout fields below fall back to the same empty string.
			itaasProgramInfo.epgProgramType = itaasProgramInfo.attributes != null ? ChannelIdParser.joinValues(itaasProgramInfo.attributes.programTypes) : "";
			
			if (itaasProgramInfo.genrePids != null) {
				itaasProgramInfo.epgProgramGenre = ChannelIdParser.joinValues(ChannelIdParser.normalize(itaasProgramInfo.genrePids));
			} else {
				itaasProgramInfo.epgProgramGenre = itaasProgramInfo.relations != null
											?ChannelIdParser.joinValues(ChannelIdParser.normalize(itaasProgramInfo.relations.genrePids)) : "";
			}
			
			// Boolean.valueOf gives true only when the joined text reads "true" in any letter
			// case. Any other text, or missing attributes, gives false.
			itaasProgramInfo.cpvrDisable = (itaasProgramInfo.attributes != null && itaasProgramInfo.attributes.cpvrDisable != null)?
					Boolean.valueOf(ChannelIdParser.joinValues(itaasProgramInfo.attributes.cpvrDisable)):false;
					
			itaasProgramInfo.channelMaps = (itaasProgramInfo.attributes != null && itaasProgramInfo.attributes.channelMaps != null)?
					ChannelIdParser.joinValues(itaasProgramInfo.attributes.channelMaps): "";
					
			itaasProgramInfo.blackoutTargets = (itaasProgramInfo.attributes != null && itaasProgramInfo.attributes.blackoutTarget != null)?
					ChannelIdParser.joinValues(itaasProgramInfo.attributes.blackoutTarget): "";
					
			itaasProgramInfo.blackoutAreas = (itaasProgramInfo.attributes != null && itaasProgramInfo.attributes.blackoutAreas != null)?
					ChannelIdParser.joinValues(itaasProgramInfo.attributes.blackoutAreas): "";
					
			itaasProgramInfo.descriptors = (itaasProgramInfo.attributes != null)?
					ChannelIdParser.joinDescriptors(itaasProgramInfo.attributes.descriptors): "";
					
			// Without images the three image URLs are left unassigned.
			if (itaasProgramInfo.images != null) {	
				itaasProgramInfo.coverImageUrl = itaasProgramInfo.images.getCoverImageUrl();
				itaasProgramInfo.videoFrameImageUrl = itaasProgramInfo.images.getVideoFrameImageUrl();
				itaasProgramInfo.bannerImageUrl = itaasProgramInfo.images.getBannerImageUrl();			
			}
			// The cast keeps only the low 32 bits, so a season number beyond the int range changes
			// value.
			itaasProgramInfo.epgSeasonNumber = (int) itaasProgramInfo.seasonNumber;
		} else {
			LiveSchedule.compactProgramInfo(itaasProgramInfo);	
		}
	}
	
	@Override
	public String toString() {
		// Prints the video frame list, or "null" when there are no images.
		return (new StringBuilder()).append("ItaasSchedule[").append(super.toString())
				.append(", images=").append(images != null ? images.videoFrames : images).append("]").toString();
	}
	
	@Override
	public List<? extends Image> getImages() {
		// Returns null, not an empty list, when there are no images or no video frames.
		List<? extends Image> images = null;
		if (this.images != null && this.images.videoFrames != null) {
			images = this.images.videoFrames;
		}
		return images;
	}
	
	@Override
	public String getTrackID() {
		return this.trackId;
	}
}
