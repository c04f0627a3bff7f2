package com.melvero.mca.device;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.visualon.OSMPPlayer.VOOSMPType;

/**
 * Subtitle utilities
 */
public final class SubtitleUtils {

	private static final String TAG = "h";

	private SubtitleUtils() { }

	/**
	 * Estas funciones se utilizan para alterar la posicion de los subtitulos
	 * en la ventana donde se reproduce el media
	 * @param player el player de reproduccion
	 */
	public static void configureSubtitles(CustodianPlayer player){

		// A null player is ignored. The settings are reapplied on every call.
		if(player!=null){
			player.setSubtitleBoundingBox(75, 5, 95, 95);
			player.setSubtitleGravity(VOOSMPType.VO_OSMP_HORIZONTAL.VO_OSMP_CENTER,VOOSMPType.VO_OSMP_VERTICAL.VO_OSMP_BOTTOM);
			player.setSubtitleFontSizeScale(100);
		}
	}

}
