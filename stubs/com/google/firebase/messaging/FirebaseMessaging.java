/*
 * Stand-in for Firebase Cloud Messaging: a push token needs Google Play services and the push
 * servers, which no machine here has. getToken() answers a real (play-services-tasks) Task with a
 * token made once and kept for the life of the install (this process).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }
}
