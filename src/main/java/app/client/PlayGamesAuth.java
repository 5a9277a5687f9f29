/*
 * Implements PromptService by running two chained asynchronous calls on a lazily created client
 * and reporting the outcome to the listener. show triggers the first call; its callback checks p()
 * on the result, then passes l() and the activity to a(), and the second callback reports
 * onComplete or onFailure.
 */
package app.client;

import android.app.Activity;
import app.platform.PromptService;

public class PlayGamesAuth implements PromptService {

    private final Activity activity;

    /**
     * Null until ensureClient runs, unless supplied through the package-private constructor.
     */
    private j2.c_2 client;

    public PlayGamesAuth(Activity activity) {
        this(activity, null);
    }

    /**
     * Lets a client be supplied directly; passing null defers creation to ensureClient.
     */
    PlayGamesAuth(Activity activity, j2.c_2 client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void show(PromptService.Listener resultListener) {
        // Must run before client is dereferenced, because the public constructor leaves client
        // null.
        ensureClient();
        client.b()
            .b(result -> handleSignInResult(resultListener, result));
    }

    private void handleSignInResult(PromptService.Listener resultListener, i2.i_2 result) {
        // A result failing p() ends the chain with onFailure, and a() is never reached.
        if (!result.p()) {
            resultListener.onFailure();
            return;
        }
        j2.b_2 account = (j2.b_2) result.l();
        client.a(activity, account)
            .b(response -> notifySignInSuccess(resultListener, response));
    }

    /**
     * A failed response reports onFailure; otherwise onComplete is reported.
     */
    private static void notifySignInSuccess(PromptService.Listener resultListener, i2.i_2 response) {
        if (!response.p()) {
            resultListener.onFailure();
            return;
        }
        resultListener.onComplete();
    }

    private void ensureClient() {
        if (client == null) {
            client = j2.d_2.a(activity);
        }
    }

}
