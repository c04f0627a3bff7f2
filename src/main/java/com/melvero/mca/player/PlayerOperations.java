/*
 * Queues player operations on one worker thread shared by every instance and routes each result
 * back to the main thread. submit and submitDrm build an OperationThread that carries this
 * instance's Handler. The thread posts a Message, and handleMessage turns its code into the
 * matching ErrorReporter callback, treating arg1 0 as success. Because the executor is static,
 * operations from all instances run one at a time in submission order.
 */
package com.melvero.mca.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvero.mca.drm.model.PlayerErrorCode;
import com.melvero.mca.player.OperationThread.Operation;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayerOperations {

	private static final String TAG = "i";

	/**
	 * Holds at most two waiting tasks; while one task is running, a third pending submission is
	 * rejected.
	 */
	private static ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(2);

	/**
	 * Overrides DiscardOldestPolicy without calling super, so a rejected task is dropped and the
	 * queued tasks are kept.
	 */
	private static RejectedExecutionHandler rejectionHandler = new ThreadPoolExecutor.DiscardOldestPolicy() {
		@Override
		public final void rejectedExecution(Runnable r, ThreadPoolExecutor exec) {
			OperationThread op = (OperationThread) r;
			String msg = "[RejectedExecutionHandler] thread initially rejected to be run when the pool is idle! " + op.operation + " [" + op.contentId + "] " + op.url;
		}
	};

	/** Single thread executor */
	private static ThreadPoolExecutor executor =
			new ThreadPoolExecutor(1, 1, 5000L, TimeUnit.MILLISECONDS,
					queue, rejectionHandler) {

				@Override
				public final void execute(Runnable r) {
					/* Debug statement. */
					OperationThread op = (OperationThread) r;
					String msg = "[ThreadPoolExecutor.execute] " + op.operation + " [" + op.contentId + "] " + op.url;
					super.execute(r);
				}
			};

	static {
		// Allow core thread to timeout.
		executor.allowCoreThreadTimeOut(true);

	}

	private Handler handler;
	private ErrorReporter listener;

	public PlayerOperations(ErrorReporter listener) {
		this.listener = listener;
		// The field is always null in a new instance, so each instance gets its own Handler on the
		// main looper, and the listener callbacks run on the UI thread.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (listener != null) {
						boolean status = msg.arg1 == 0;
						String data = (String) msg.obj;

						Operation operation = Operation.fromCode(msg.what);
						switch (operation) {
						case DRM_INIT:
							String logMsg = "[handler] DRM inited! " + status;
							listener.onDrmInitialized(status);
							break;

						case DRM_PREPARE:
							logMsg = "[handler] DRM prepared! " + status + " for " + data + "(" + listener + ")";
							listener.onDrmPrepared(status, data);
							break;

						case DRM_RELEASE:
							listener.onDrmReleased();
							break;

						case DOWNLOAD_SRT:
							logMsg = "[handler] SRT file downloaded! " + status;
							// A failed download passes null instead of the file path.
							data = status ? data : null;
							listener.onSubtitleDownloaded(data);
							break;

						case STOP:
							break;

						case UNKNOWN:
						default:
							break;
						}
					}
				}
			};
		}
	}

	public final void submit(Activity activity, PlaybackController playerCtl, Operation operation, String contentId, String url) {
		enqueue(activity, playerCtl, operation, contentId, url, null);
	}

	/**
	 * contentId and url are null here; only drmInfo reaches the thread.
	 */
	public final void submitDrm(Activity activity, PlaybackController playerCtl, Operation operation, PlayerErrorCode drmInfo) {
		enqueue(activity, playerCtl, operation, null, null, drmInfo);
	}

	private void enqueue(Activity activity, PlaybackController playerCtl, Operation operation, String contentId, String url, PlayerErrorCode drmInfo) {
		if (executor != null) {
			OperationThread operationThread = new OperationThread(activity, playerCtl, handler, operation, contentId, url, drmInfo);
			executor.execute(operationThread);
		}
	}
}
