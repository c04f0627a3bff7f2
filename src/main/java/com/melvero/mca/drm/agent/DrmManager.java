package com.melvero.mca.drm.agent;

import android.content.Context;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.DeviceIntegrityCheckAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.DeviceIntegrityCheckResult;
import com.melvero.mca.device.FileUtils;

import java.lang.ref.WeakReference;

/**
 * Initializes the DRM agent.
 */
public class DrmManager implements DrmAgent
{
	static final String TAG = "c";

	/**
	 * This is a lazily created singleton. Only the context given on the first getInstance call is
	 * kept, and later contexts are ignored.
	 */
	private static DrmManager instance;
    private static boolean initialized = false;
    /**
     * Holds the application context weakly, so the singleton never keeps it alive. It stays null
     * if the first caller passed no context.
     */
    private WeakReference<Context> contextRef;

    /**
     * These flags are overwritten by every initializeAsync call. initialize() reuses them, so a
     * first call defaults to checking both.
     */
    private boolean rootChecked = true;
    private boolean secureChecked = true;
    /**
     * Status values are -1 (not yet initialized, or personalization failed), -1000 (rooted), -1001
     * (integrity check failed) and 0 (ready).
     */
    private int status = -1;

    private DrmManager(Context context)
	{
		if ( null != context && null == contextRef )
		{
            contextRef = new WeakReference<>(context.getApplicationContext());
		}
	}
	
	/**
	 * Retrieves the instance of the DrmManager.
	 * @param context Context of the Application
	 * @return instance of the DrmManager
	 */
	public static DrmAgent getInstance(Context context)
	{
		if(null == instance)
		{
			instance = new DrmManager(context);
		}
		return instance;
	}
	
	/**
	 * Retrieves the instance of the DrmManager if it is set.
	 * @return The existing instance of the DrmManager, or null if none was created yet.
	 */
	public static DrmAgent peekInstance()
	{
		
		return instance;
	}
	
	public final int getStatus() 
	{
		return status;
	}
	
	/**
	 * Initializes the DRM agent asynchronously.
	 * @param context Context Application context.
     * @param checkRoot Validate that the device is not Rooted.
     * @param checkSecure Validate that the device is secure.
     * @param listener Listener to notify when the initialization is complete
	 */
    public final void initializeAsync(final Context context, final boolean checkRoot,
                                      final boolean checkSecure, final DrmInitListener listener)
	{
		// The options are stored before any check runs, so a later initialize() repeats them even
		// when this call stops early.
		this.rootChecked = checkRoot;
		this.secureChecked = checkSecure;

		boolean isRooted = false;
		
		// Check Root
		if (checkRoot)
		{
			isRooted = FileUtils.isRootedDevice();
		}

		// A rooted device returns here before personalization, so no assets are copied and
		// Custodian is not initialized.
		if (isRooted)
		{
			status = -1000;
			if (null != listener)
			{
				listener.onResult(status);
			}
			return;
		}
		
		// Personalization runs before the security check because the integrity check is only
		// performed once Custodian is initialized.
		final boolean personalized = checkPersonalization();

		if (checkSecure)
		{
			SecurityCheckListener secureListener = new SecurityCheckListener()
			{
				@Override
				public void onSecureResult(boolean secure)
				{
					if (!secure)
					{
                        status = -1001;
						if (null != listener)
						{
							listener.onResult(status);
						}
						return;
					}
					
					// If everything is ok, notify the callback as soon as possible
					onInitResult(personalized, listener);
				}
			};
			
			try
			{
				// If Custodian failed to initialize, the check is skipped and the device counts as
				// secure. The personalization result then yields status -1.
				if (Custodian.isInitialized())
				{
					// The result arrives through this callback, so the listener may be notified
					// after this method returns.
					Custodian.performDeviceIntegrityCheckAsync(context,
							new DeviceIntegrityCheckAsyncCallback()
					{
						@Override
						public void a(DeviceIntegrityCheckResult result)
						{
							if (null != secureListener)
							{
								secureListener.onSecureResult(result.isSecureDevice());
							}
						}
					});
				}
				else
				{
					secureListener.onSecureResult(true);
				}
			}
			catch (Exception e)
			{
				// If the integrity check cannot be run, the device is not treated as secure
				secureListener.onSecureResult(false);
			}
		}
		else
		{
			onInitResult(personalized, listener);
		}
	}
	
	/**
	 * Maps the personalization outcome to status 0 on success and -1 on failure, then notifies the
	 * listener if one was given.
	 */
	private void onInitResult(boolean personalized, final DrmInitListener listener)
	{
		int init = personalized ? 0 : -1;
		status = init;
		if (null != listener)
		{
			listener.onResult(status);
		}
	}
	
    /**
     * Initializes the DRM agent asynchronously
     * (reusing the last root and security check options)
     */
	@Override
	public final void initialize(Context context, DrmInitListener listener)
	{
		initializeAsync(context, rootChecked, secureChecked, listener);
	}
	
    private boolean checkPersonalization()
	{
		try
        {
			// If no context was given at creation, contextRef is null. The resulting exception is
			// caught and reported as a failed personalization.
			final Context context = contextRef.get();

			
			// The static flag copies the assets only once per process. It is set after the copy,
			// so a failed copy is retried on the next call.
			if (!initialized)
			{
				FileUtils.copyAssetFolderToLocalStorage(context, "voDRM", ".vodrm/");
				initialized = true;
			}

			// Initialize Custodian
			DrmInitializer.initializeDrm(context);
		} 
		catch (Exception e) 
		{
			return false;
		}

		return true;
	}
}
