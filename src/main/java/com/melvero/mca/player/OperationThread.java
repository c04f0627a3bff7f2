/*
 * Runs one player operation off the UI thread and reports the outcome to a Handler as an android
 * Message. In that Message, what holds the operation code, arg1 holds 0 for success or 1 for
 * failure, and obj holds a URL or file path. The activity, controller and handler are held weakly,
 * so if any of them, or the controller's player, is gone when run starts, nothing runs and nothing
 * is sent. DRM_INIT reports from the agent's callback rather than at the end of run. Operation
 * codes equal the enum ordinals, and fromCode relies on this.
 */
package com.melvero.mca.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melvero.mca.device.FileUtils;
import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.drm.agent.DrmAgent;
import com.melvero.mca.drm.agent.DrmInitListener;
import com.melvero.mca.drm.agent.DrmManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class OperationThread extends Thread {

	private static final String TAG = "j";
	
	private WeakReference<Activity> activityRef;
	private WeakReference<Handler> handlerRef;
	private WeakReference<PlaybackController> playerRef;

	Operation operation;
	String contentId;
	String url;
	private PlayerErrorCode drmInfo;

	/**
	 * Created once per thread and filled in by run; it is sent after the switch for every
	 * operation except UNKNOWN and DRM_INIT.
	 */
	private Message message;

	public OperationThread(Activity activity, PlaybackController playerCtl, Handler handler, Operation operation, String contentId, String url, PlayerErrorCode drmInfo) {
		this.activityRef = new WeakReference<Activity>(activity);
		this.playerRef = new WeakReference<PlaybackController>(playerCtl);
		this.handlerRef = new WeakReference<Handler>(handler);
		this.operation = operation;
		this.contentId = contentId;
		this.url = url;
		this.drmInfo = drmInfo;
		this.message = new Message();

	}

	@Override
	public void run() {
		PlaybackController playerCtl = playerRef.get();
		Activity activity = activityRef.get();
		Handler handler = handlerRef.get();
		
		Player2 player = playerCtl != null? playerCtl.player: null;
		if (activity != null && playerCtl != null && handler != null && player != null) {
			message.what = operation.code;
			switch(operation) {
			case DRM_INIT:
				// Initialize the DRM agent.
				DrmAgent agent = playerCtl.stateTracker != null
					? playerCtl.stateTracker
						: playerCtl.activityRef != null && playerCtl.activityRef.get() != null
							? DrmManager.getInstance(playerCtl.activityRef.get().getApplicationContext())
								: null;
				// The result arrives asynchronously, so the callback sends a fresh Message;
				// errorCode 0 maps to arg1 0 and any other value maps to 1.
				agent.initialize(activity, new DrmInitListener(){
				                @Override
				                public final void onResult(int errorCode) {
				                	boolean status = errorCode == 0;
				                	
				                	Message initMsg = new Message();
				                	initMsg.arg1 = status? 0: 1;	// Error code (0: no error | 1: error)
				                	initMsg.obj = url;
				                	initMsg.what = Operation.DRM_INIT.code;
				    				handler.sendMessage(initMsg);
				                }
				});
				break;
				
			case DRM_PREPARE:
				String msg = "[PlayerOperationThread.DRM_PREPARE] prepare DRM for " + contentId + "...";
				
				// A player that already reports DRM protection yields arg1 1, which the receiver
				// reads as failure; otherwise arg1 is 0.
				boolean alreadyProtected = player.isDrmProtected();
				
				// Set arg1 as error code (0: no error | 1: error).
				message.arg1 = alreadyProtected? 1: 0;
				
				// Set URL as the obj.
				message.obj = url;
				break;
				
			case DRM_RELEASE:
				try{
					// Any exception from release is swallowed, and the message still goes out with
					// arg1 left at its default 0.
					player.release();
				} catch (Exception e) {
				}
				break;
				
			case DOWNLOAD_SRT:
				msg = "[PlayerOperationThread.DOWNLOAD_FILE] download " + url + "...";
				if (url == null) {
					message.arg1 = 1;	// Error code (0: no error | 1: error)

				} else {
					//Check the date of file and force to download it again if it is older than 7 days
					long today = System.currentTimeMillis();
					String filename = FileUtils.getCacheFilePath(activity, ".srt", url);
					File cachefile = new File(filename);
					// lastModified returns 0 for a missing file, so the difference equals the
					// current time, far above the limit, and a download is forced.
					long difference = today - cachefile.lastModified();
					
					// 604800000 ms is 7 days; a file dated in the future gives a negative
					// difference and is downloaded again as well.
					if (difference > 0 && difference < 604800000L) {
						message.arg1 = 0;
						message.obj = filename;
					} else {
						// obj gets the path even when the download fails; PlayerOperations
						// replaces it with null when arg1 is 1.
						message.arg1 = FileUtils.downloadFile(url, filename)? 0: 1;	// Error code (0: no error | 1: error)
						message.obj = filename;
					}
				}
				break;
				
			case STOP:
				try{
					// Exceptions from the player are ignored, and the STOP message is sent either
					// way.
					player.setDrmConfig(drmInfo);
				} catch (Exception e) {
				}
				break;
				
			case UNKNOWN:
			default:
				message.what = Operation.UNKNOWN.code;
				break;
			}

			// DRM_INIT is left out because its callback sends its own message; UNKNOWN is never
			// reported.
			if (message.what != Operation.UNKNOWN.code
					&& message.what !=  Operation.DRM_INIT.code) {
				handler.sendMessage(message);
			}
		}
	}

	public enum Operation {
		UNKNOWN(0),
		DRM_INIT(1),
		DRM_PREPARE(2),
		DRM_RELEASE(3),
		DOWNLOAD_SRT(4),
		STOP(5);

		int code;

		private Operation(int code) {
			this.code = code;
		}

		/**
		 * Indexes values() directly, which works because codes match ordinals; an out-of-range
		 * code such as 7 or -1 throws and maps to UNKNOWN.
		 */
		public static Operation fromCode(int code) {
			try {
				return values()[code];
			} catch (Exception e) {
				return values()[0];
			}
		}
	}
}
