package platform;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push messages of the activity, received through Firebase Cloud Messaging.
 */
public class PushService {

    public PushService(AndroidApplication app, FirebaseMessaging messaging) {
    }
}
