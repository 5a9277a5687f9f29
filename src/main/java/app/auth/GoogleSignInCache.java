/*
 * Looks up the last signed-in Google account from a private shared-preferences file through one
 * process-wide instance. getLastSignedInAccount first reads the default account name, then reads
 * the entry stored under that name and passes it to GoogleSignInAccount.H. It returns null when
 * either read yields nothing or when H throws a JSONException. Every preference read goes through
 * readString, which holds the per-instance lock.
 */
package app.auth;

import app.api.Preconditions;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Reads the signed-in GoogleSignInAccount stored in shared preferences.
 */
public class GoogleSignInCache {

    private static final String DEFAULT_ACCOUNT = "defaultGoogleSignInAccount";
    private static final String EXTRA_ACCOUNT = "googleSignInAccount";

    /**
     * Guards creation of the shared instance, so concurrent first calls build only one.
     */
    private static final Lock INSTANCE_LOCK = new ReentrantLock();

    private static GoogleSignInCache instance;

    private final SharedPreferences prefs;
    private final Lock lock = new ReentrantLock();

    GoogleSignInCache(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from the application context on the first call and returns that same
     * instance afterwards; a context passed on a later call is not used.
     */
    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        INSTANCE_LOCK.lock();
        try {
            if (instance == null) {
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            INSTANCE_LOCK.unlock();
        }
    }

    /**
     * Builds a per-account key, e.g. root googleSignInAccount and name alice give
     * googleSignInAccount:alice.
     */
    private static final String keyFor(String root, String accountName) {
        return root + ":" + accountName;
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        String defaultAccountName = readString(DEFAULT_ACCOUNT);
        GoogleSignInAccount signedInAccount = null;
        // An empty or missing default name means no account is recorded, so null is returned
        // without a second read.
        if (!TextUtils.isEmpty(defaultAccountName)) {
            String accountDataKey = keyFor(EXTRA_ACCOUNT, defaultAccountName);
            String serializedAccount = readString(accountDataKey);
            if (serializedAccount != null) {
                try {
                    // A JSONException here leaves signedInAccount null, so the caller gets null
                    // rather than an exception.
                    signedInAccount = GoogleSignInAccount.H(serializedAccount);
                } catch (JSONException e) {
                    // Ignore JSONException.
                }
            }
        }
        return signedInAccount;
    }

    protected final String readString(String key) {
        lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }

}
