// Stand-in for Firebase Cloud Messaging: no push server; it keeps the subscribed topics in memory
// (topicos, readable by tests).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    public static final Set<String> topicos = Collections.synchronizedSet(new LinkedHashSet<String>());

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topicos.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topicos.remove(topic);
        return Tasks.forResult(null);
    }
}
