/*
 * Defines the player's error codes, each with a fixed number, and turns VisualOn player callback
 * events into short hex descriptor strings. Small app codes (10, 11) and the HTTP statuses 404 and
 * 412 come first, then setup failures from 1001 to 1007, a license code of 3000 and UNKNOWN at -1.
 * describeEvent chooses how much of the event to include based on its ID.
 */
package com.melvero.mca.drm.model;

import java.net.HttpURLConnection;

import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT;
import com.visualon.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPUtils.voOSIOFailedDesc;

public enum PlayerErrorCode {
	
	
	/**
	 * Values under 100 are the app's own; the two HTTP entries reuse the status numbers from
	 * HttpURLConnection.
	 */
	NO_ACTIVE_NETWORK(10),
	HEARTBEAT(11),
	HTTP_ERROR_CODE_NOT_FOUND(HttpURLConnection.HTTP_NOT_FOUND),
	HTTP_ERROR_CODE_PRECOND_FAILED(HttpURLConnection.HTTP_PRECON_FAILED),
	
	
	CUSTOM_DATA_NOT_VALID(1001),
	PREPARE(1002),
	ERROR_MEDIA_PLAYER_CREATION(1003),
	MEDIA_URL_NOT_VALID(1004),
	DRM_INIT_ERROR(1005),
	ERROR_PLAYER_INIT(1006),
	IO_ERROR_PLAYER_INIT(1007),
	
	
	LICENSE_SERVER_ERROR(3000),
	
	
	UNKNOWN(-1);
	
	/**
	 * Nothing checks that codes are unique, and there is no lookup from a number back to a
	 * constant.
	 */
	public final  int code;

	private PlayerErrorCode(int code) {
		this.code = code;
	}

	/**
	 * Being final stops any constant body from overriding this, so the text is always the
	 * constant's name.
	 */
	@Override
	public final String toString() {

		return name();
	}
	    
	// Builds a hex descriptor of a player event: "<event>", "<event>_<param>" or "<event>_<reason>_<url type>".
	public static String describeEvent(VO_OSMP_CB_EVENT_ID eventId, int nParam1, Object nParam2) {
		  
		  switch (eventId) {
		  case VO_OSMP_SRC_CB_OPEN_FINISHED:
			    VOOSMPType.VO_OSMP_RETURN_CODE  code= VOOSMPType.VO_OSMP_RETURN_CODE.valueOf(nParam1);
			    
			    // For example, an event value of 26 with return code 1 gives "1a_1".
			    return (Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(code.getValue()));
		  // These events ignore both parameters and give only the event's hex value.
		  case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
		  case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
		  case VO_OSMP_SRC_CB_CONNECTION_FAIL:
		  case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
		  case VO_OSMP_SRC_CB_CONNECTION_LOSS:
		  case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
		  case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
		  case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
		  case VO_OSMP_AD_CB_VIDEO_NOT_AVAILABLE:
		  case VO_OSMP_AD_CB_DATA_LOAD_ERROR:
		  case VO_OSMP_AD_CB_AD_LOAD_ERROR:
		  case VO_OSMP_AD_CB_VIDEO_GEO_BLOCKED:
		  case VO_OSMP_CB_LICENSE_FAIL:
		  case VO_OSMP_CB_AUDIO_RENDER_FAIL:
			  return Integer.toHexString(eventId.getValue());
		  case VO_OSMP_SRC_CB_DRM_FAIL:
		  case VO_OSMP_CB_CODEC_NOT_SUPPORT:
		  case VO_OSMP_CB_VIDEO_START_BUFFER:
		  case VO_OSMP_CB_AUDIO_START_BUFFER:
			  // nParam1 is printed raw, so a negative value such as -1 becomes "ffffffff".
			  return Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(nParam1);
		  case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
			  // Unlike the cases above, the parameter goes through the enum first, and its value
			  // is printed rather than nParam1 itself.
			  VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT errorEvent = VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(nParam1);
			  return Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(errorEvent.getValue());
		  case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
			  VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT warningEvent = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(nParam1);
			  return Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(warningEvent.getValue());
		  case VO_OSMP_CB_ERROR:
			  return Integer.toHexString(eventId.getValue());
		  case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
			  return Integer.toHexString(eventId.getValue());
		  case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
			  // The two payload types are tried in order, and each adds the failure reason and the
			  // URL category from UrlType.fromUrl.
			  if(nParam2 instanceof VOOSMPHTTPDownloadFailure) {
				  VOOSMPHTTPDownloadFailure failure=(VOOSMPHTTPDownloadFailure)nParam2; 
				  VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason=failure.getReason();
				  UrlType type=UrlType.fromUrl(failure.getURL());
				  return Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(reason.getValue())+"_"+Integer.toHexString(type.code);
			  } 
			  if(nParam2 instanceof voOSIOFailedDesc) {
				  voOSIOFailedDesc description=(voOSIOFailedDesc)nParam2;
				  UrlType type=UrlType.fromUrl(description.getURL());
				  return Integer.toHexString(eventId.getValue())+"_"+Integer.toHexString(description.getReason().getValue())+"_"+Integer.toHexString(type.code);
			  }
			  // A null payload, or one of any other type, gives the event value alone.
			  return ""+Integer.toHexString(eventId.getValue());
		  }
		  // Any event not listed above also gives only its hex value.
		  return ""+Integer.toHexString(eventId.getValue());
	  }
	  
	  public static String describeEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID eventId)
	  {
	    // NO_ACTIVE_NETWORK.code (10) stands in for nParam1, so a DRM_FAIL event gets the suffix
	    // "_a".
	    return describeEvent(eventId, NO_ACTIVE_NETWORK.code, null);
	  }
}
