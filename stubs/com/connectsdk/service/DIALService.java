/*
 * Stand-in for ConnectSDK (com.connectsdk, not served): the DIAL protocol over HTTP. Each app
 * registered with registerApp that the device answers for at <application URL>/<app> becomes the
 * capability "Launcher.<app>". Commands go to their target URL on a background thread, and the
 * answer body (or the failure) comes back through the command's listener.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DIALService extends DeviceService {
    private static final List<String> registeredApps = new CopyOnWriteArrayList<>();
    private static final ExecutorService commands = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dial-command");
        thread.setDaemon(true);
        return thread;
    });

    public static void registerApp(String appId) {
        if (!registeredApps.contains(appId)) registeredApps.add(appId);
    }

    public DIALService(ServiceDescription serviceDescription) {
        super(serviceDescription);
        String base = serviceDescription.getApplicationURL();
        if (base == null) return;
        for (String app : registeredApps) {
            try {
                request("GET", base.replaceAll("/+$", "") + "/" + app, null);
                addCapability("Launcher." + app);
            } catch (ServiceCommandError ignored) {
                // the device does not run this app
            }
        }
    }

    @Override
    public String getServiceName() {
        return "DIAL";
    }

    @SuppressWarnings("unchecked")
    public void sendCommand(ServiceCommand<?> command) {
        ResponseListener<Object> listener = (ResponseListener<Object>) command.getResponseListener();
        // Listeners are called on this background thread in this stub, while ConnectSDK hands
        // command results to its listeners on the main thread.
        commands.execute(() -> {
            String response;
            try {
                Object payload = command.getPayload();
                response = request(command.getHttpMethod(), command.getTarget(), payload == null ? null : payload.toString());
            } catch (ServiceCommandError error) {
                if (listener != null) listener.onError(error);
                return;
            }
            if (listener != null) listener.onSuccess(response);
        });
    }

    private static String request(String method, String target, String body) throws ServiceCommandError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) throw new ServiceCommandError(code, connection.getResponseMessage());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ServiceCommandError(-1, String.valueOf(e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
