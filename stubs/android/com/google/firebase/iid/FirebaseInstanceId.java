// Stand-in for Firebase's instance ID (its SDK talks to FCM, which can't be reached from here).
// Only the members the push library calls. The token is made on this device, once per process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId __instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (__instance == null) {
            __instance = new FirebaseInstanceId();
        }
        return __instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forResult(() -> token);
    }
}
