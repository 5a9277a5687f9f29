package startup;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase, which the messaging, analytics and crash services need first.
 */
public class Bootstrap {

    public static void start(AndroidApplication app) {
        FirebaseApp.initializeApp(app);
    }
}
