package app.client;

import app.session.AccountSession;

/**
 * Keeps in the local preferences what the start of the game needs to know about the account before
 * anyone logs in.
 */
public class PreferenceApplier {

    /**
     * The number of days on which the account logged in, as the account server counts them.
     */
    public static void apply(AccountSession account, GameSettings preferences) {
        preferences.setDailyLogCount(account.getDailyCount());
    }
}
