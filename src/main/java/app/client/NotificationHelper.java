/*
 * Handles boost notification topics per character. subscribe first runs the notification
 * permission step for Android 13 and later, then builds the topic name through BoostStateSync and
 * passes it to messaging. unsubscribe builds the same name with no permission step. isEnabled
 * always returns true.
 */
package app.client;

import android.os.Build;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.firebase.messaging.FirebaseMessaging;

import notifications.BoostSettings;
import app.boost.BoostStateSync;

public class NotificationHelper implements BoostSettings {

	private final AndroidApplication activity;
	private final FirebaseMessaging messaging;

	public NotificationHelper(AndroidApplication activity, FirebaseMessaging messaging) {
		this.activity = activity;
		this.messaging = messaging;
	}

	// Android 13 and later require a runtime permission to show notifications
	private void requestNotificationPermission() {
		if (Build.VERSION.SDK_INT < 33) {
			return;
		}
		String permission = "android.permission.POST_NOTIFICATIONS";
		// Request code 10101020 is used when the check is nonzero. The method does not wait for
		// the answer, so subscribe goes on either way.
		if (v.a_2.a(activity, permission) == 0) {
			return;
		}
		u.b_2.n(activity, new String[] {permission}, 10101020);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void unsubscribe(Topic topic, String characterName) {
		messaging.K(BoostStateSync.buildTopic(topic, characterName));
	}

	@Override
	public void subscribe(Topic topic, String characterName) {
		requestNotificationPermission();
		messaging.H(BoostStateSync.buildTopic(topic, characterName));
	}
}
