// Stand-in for Urban Airship's SDK (a push service, not served here): the shared instance and its
// push manager, which keeps the device's tags. Only the members the app calls.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {

    private static final UAirship __shared = new UAirship();

    private final PushManager pushManager = new PushManager();

    public static UAirship shared() {
        return __shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
