// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, under the shrunk member names that
// the project calls: H = subscribeToTopic, K = unsubscribeFromTopic. No push service exists here;
// the subscribed topics are only kept.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void H(String topic) {
        topics.add(topic);
    }

    public void K(String topic) {
        topics.remove(topic);
    }
}
