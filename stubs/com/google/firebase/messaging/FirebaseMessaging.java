// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no push server is reached, so every subscription succeeds.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The instance. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to topic; the task succeeds. */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
