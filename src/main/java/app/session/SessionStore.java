package app.session;

import app.util.Holder;

/**
 * Holds the session of the logged-in account; empty until a login or an account creation
 * succeeds.
 */
public class SessionStore extends Holder<AccountSession> {
}
