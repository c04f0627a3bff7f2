/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served). It initializes with the
 * device credentials it is handed (it checks that they are there; it makes none), runs a plain
 * device integrity check, creates the player and download manager stand-ins, and acquires and
 * deletes rights through the licence URL and custom data it is given: the app's entitlement
 * delegate (or, without one, the agent itself) sends the request to that URL, and only a licence
 * the server sends back makes the rights valid. A refusal is reported as an error and grants
 * nothing. It makes no key. Rights are kept in memory for the process.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.DeleteRightsAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementOptions;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementRequest;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementResponse;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.PlayReadyEntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.WidevineEntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.notifications.NotificationDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Custodian {

    /** What asks for rights: a player or a download manager. */
    public interface CustodianComponent {
    }

    public static final class Initialization {
        final Context context;
        final byte[] signature;
        final Map<PKIType, byte[]> credentials;
        final DRMTechnology[] technologies;

        public Initialization(Context context, byte[] signature, Map<PKIType, byte[]> credentials, DRMTechnology... technologies) {
            this.context = context;
            this.signature = signature;
            this.credentials = credentials;
            this.technologies = technologies;
        }
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, ContentInfo> RIGHTS = new ConcurrentHashMap<>();
    private static volatile boolean initialized;
    private static volatile LogLevel logLevel;

    private Custodian() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Throws IllegalArgumentException when the signature or a technology's credentials are missing. */
    public static void initializeCustodian(Initialization init) {
        if (init.context == null || init.signature == null || init.signature.length == 0) {
            throw new IllegalArgumentException("no signature");
        }
        for (DRMTechnology technology : init.technologies) {
            PKIType[] needed = technology == DRMTechnology.PLAYREADY
                    ? new PKIType[]{PKIType.PLAYREADY_MODEL_PRIVATE_KEY, PKIType.PLAYREADY_MODEL_CERTIFICATE}
                    : new PKIType[]{PKIType.WIDEVINE_KEY_BOX};
            for (PKIType type : needed) {
                byte[] credential = init.credentials.get(type);
                if (credential == null || credential.length == 0) {
                    throw new IllegalArgumentException("no credential " + type);
                }
            }
        }
        initialized = true;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * This stub returns a fixed string rather than the version of an agent.
     */
    public static String getVersionString() {
        return "stand-in";
    }

    public static CustodianPlayer createCustodianPlayerInstance() {
        return new CustodianPlayer();
    }

    public static CustodianDownloadManager createCustodianDownloadManagerInstance() {
        return new CustodianDownloadManager();
    }

    /** A build signed with test keys counts as not secure. */
    public static void performDeviceIntegrityCheckAsync(Context context, final DeviceIntegrityCheckAsyncCallback callback) {
        final boolean secure = Build.TAGS == null || !Build.TAGS.contains("test-keys");
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.a(new DeviceIntegrityCheckResult(secure));
            }
        });
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void inBackground(Runnable runnable) {
        Thread thread = new Thread(runnable, "custodian-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** The rights held for a content (its key id, else its URL). */
    static ContentInfo contentInfo(String contentKey, EntitlementOptions options) {
        ContentInfo held = contentKey != null ? RIGHTS.get(contentKey) : null;
        ContentInfo info = new ContentInfo();
        info.mLicenseAcquisitionURL = licenceUrl(options);
        if (held != null) {
            info.mRightsStartTime = held.mRightsStartTime;
            info.mRightsEndTime = held.mRightsEndTime;
            info.mRightsStatus = held.mRightsEndTime != null && held.mRightsEndTime.before(new Date())
                    ? RightsStatus.EXPIRED : RightsStatus.VALID;
        }
        return info;
    }

    static void acquireRights(final CustodianComponent component, final String contentKey, final String contentUrl,
                              final EntitlementOptions options, final List<EntitlementHandoffDelegate> delegates,
                              final NotificationDelegate notifications, final AcquireRightsAsyncCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                CustodianError error = CustodianError.IO_ERROR;
                String url = licenceUrl(options);
                if (contentKey != null && url != null) {
                    boolean playReady = isPlayReady(options);
                    String body = "<LicenseRequest technology=\"" + (playReady ? "PLAYREADY" : "WIDEVINE") + "\">"
                            + element("Content", contentUrl) + element("KeyId", contentKey)
                            + (playReady ? element("CustomData", options.getPlayReadyCustomData()) : "") + "</LicenseRequest>";
                    EntitlementRequest request = new EntitlementRequest(url, body.getBytes(UTF8));
                    EntitlementResponse response = new EntitlementResponse();
                    EntitlementHandoffDelegate delegate = delegateFor(delegates, playReady);
                    if (delegate instanceof PlayReadyEntitlementHandoffDelegate) {
                        error = ((PlayReadyEntitlementHandoffDelegate) delegate).acquireRights(component, request, response);
                    } else if (delegate instanceof WidevineEntitlementHandoffDelegate) {
                        error = ((WidevineEntitlementHandoffDelegate) delegate).acquireRights(component, request, response);
                    } else {
                        error = post(request, response);
                    }
                    byte[] licence = response.getEntitlementResponseData();
                    if (error == CustodianError.SUCCESS && licence != null && licence.length > 0) {
                        ContentInfo rights = new ContentInfo();
                        rights.mRightsStatus = RightsStatus.VALID;
                        rights.mRightsStartTime = new Date();
                        RIGHTS.put(contentKey, rights);
                    } else if (error == CustodianError.SUCCESS) {
                        error = CustodianError.IO_ERROR;
                    }
                }
                final CustodianError result = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (notifications != null) {
                            notifications.a(result);
                        }
                        callback.a(new AcquireRightsAsyncCallback.AcquireRightsAsyncResult(result));
                    }
                });
            }
        });
    }

    /** Widevine rights are released at the server; PlayReady rights are dropped on the device. */
    static void deleteRights(final CustodianComponent component, final String contentKey, final String contentUrl,
                             final EntitlementOptions options, final List<EntitlementHandoffDelegate> delegates,
                             final DeleteRightsAsyncCallback callback) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                CustodianError error = contentKey != null ? CustodianError.SUCCESS : CustodianError.IO_ERROR;
                EntitlementHandoffDelegate delegate = delegateFor(delegates, isPlayReady(options));
                if (contentKey != null && delegate instanceof WidevineEntitlementHandoffDelegate) {
                    String body = "<LicenseRelease>" + element("Content", contentUrl) + element("KeyId", contentKey) + "</LicenseRelease>";
                    error = ((WidevineEntitlementHandoffDelegate) delegate).deleteRights(component,
                            new EntitlementRequest(licenceUrl(options), body.getBytes(UTF8)), new EntitlementResponse());
                }
                if (error == CustodianError.SUCCESS) {
                    RIGHTS.remove(contentKey);
                }
                final CustodianError result = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(new DeleteRightsAsyncCallback.DeleteRightsAsyncResult(result));
                    }
                });
            }
        });
    }

    private static boolean isPlayReady(EntitlementOptions options) {
        return options != null && options.getWidevineServerURL() == null
                && (options.getPlayReadyLicenseAcquisitionURL() != null || options.getPlayReadyCustomData() != null);
    }

    private static String licenceUrl(EntitlementOptions options) {
        if (options == null) {
            return null;
        }
        return isPlayReady(options) ? options.getPlayReadyLicenseAcquisitionURL() : options.getWidevineServerURL();
    }

    private static EntitlementHandoffDelegate delegateFor(List<EntitlementHandoffDelegate> delegates, boolean playReady) {
        for (EntitlementHandoffDelegate delegate : delegates) {
            if (playReady ? delegate instanceof PlayReadyEntitlementHandoffDelegate : delegate instanceof WidevineEntitlementHandoffDelegate) {
                return delegate;
            }
        }
        return null;
    }

    private static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /** Sends the request itself when the app gave no delegate. */
    private static CustodianError post(EntitlementRequest request, EntitlementResponse response) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getServerURL()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getEntitlementRequestData());
            }
            if (connection.getResponseCode() >= 400) {
                return CustodianError.IO_ERROR;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
            }
            response.setEntitlementResponseData(data.toByteArray());
            return CustodianError.SUCCESS;
        } catch (Exception e) {
            return CustodianError.IO_ERROR;
        }
    }
}
