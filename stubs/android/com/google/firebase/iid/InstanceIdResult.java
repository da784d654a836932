// Stand-in for Firebase's instance ID result: the push token (see FirebaseInstanceId).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
