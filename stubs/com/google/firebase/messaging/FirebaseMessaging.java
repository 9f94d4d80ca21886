// Stand-in for the push-messaging SDK: one shared instance that records subscribed topics.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The subscribed topics, in subscription order. */
    public final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    /** Returns the one instance. */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to the given topic. */
    public void subscribeToTopic(String topic) {
        // Only recorded here; the SDK subscribes the device through its servers.
        topics.add(topic);
    }
}
