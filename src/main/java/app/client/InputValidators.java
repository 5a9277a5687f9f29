/*
 * Static checks on user-entered text. Each returns true only when the whole string fits, because
 * String.matches anchors the pattern to the entire input.
 */
package app.client;

public class InputValidators {

	public static boolean isAlphanumericToken(String input) {
		// Length must be 25 to 100: 24 letters fail, 25 pass, and any space or symbol fails.
		return input.matches("[a-zA-Z0-9]{25,100}");
	}

	public static boolean isValidEmail(String email) {
		return email.matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$");
	}

	public static boolean isValidCharacterName(String characterName) {
		// The charset-and-length test runs first and short-circuits the name check.
		return characterName.matches("[a-zA-Z0-9 ]{3,25}") && text.NameChecks.isAcceptable(characterName);
	}

	public static boolean isWithinMessageLimit(String msg) {
		return app.util.Formatter.lengthOf(msg) <= 2500;
	}

	public static boolean isValidShortName(String shortName) {
		return shortName.matches("[a-zA-Z0-9]{3,6}");
	}

	public static boolean isValidNickname(String nickName) {
		return nickName.matches("[a-zA-Z0-9 ]{3,25}") && text.NameChecks.isAcceptable(nickName);
	}

	public static boolean hasNoUppercase(String password) {
		// An empty password passes, since the loop finds nothing uppercase.
		for (int i = 0; i < password.length(); i++) {
			if (Character.isUpperCase(password.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAtLeastEightChars(String password) {
		return password.length() >= 8;
	}

	public static boolean isValidBase32Key(String key) {
		// Only keys of exactly 16 characters are tested; lowercase letters and the digits 0, 1, 8
		// and 9 are rejected.
		if (key.length() == 16) {
			return key.matches("^[A-Z2-7]*$");
		}
		return false;
	}

	/**
	 * A one-time password is the 6-digit code of the authenticator app.
	 */
	public static boolean isValidOneTimePassword(String code) {
		return code.matches("[0-9]{6}");
	}

	public static boolean isLongAlphanumeric(String input) {
		return input.matches("[a-zA-Z0-9]{25,100}");
	}
}
