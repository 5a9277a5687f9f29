/*
 * Builds the welcome link, adding the user id as a query only when EmailChecker does not flag it
 * as a numeric-domain email.
 */
package app.core;

import com.badlogic.gdx.utils.StringBuilder;

/**
 * Welcome URL generation.
 */
public class WelcomeUrls {
	public static String welcomeUrl(String firebaseUserId) {
		StringBuilder url = new StringBuilder("https://game.example/welcome/");
		if (!EmailChecker.isNumericDomainEmail(firebaseUserId)) {
			url.append("?user-id=").append(firebaseUserId);
		}
		return url.toString();
	}
}
