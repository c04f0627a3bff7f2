/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served here). Each
 * Firebase app gets one instance with a token made on this device once; the task is already
 * complete, as no server is asked.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseInstanceId {

    private static final Map<String, FirebaseInstanceId> instances = new HashMap<>();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return forName("[DEFAULT]");
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        return forName(app.getName());
    }

    private static synchronized FirebaseInstanceId forName(String name) {
        FirebaseInstanceId instance = instances.get(name);
        if (instance == null) {
            instance = new FirebaseInstanceId();
            instances.put(name, instance);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
