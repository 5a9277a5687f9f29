package app.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * What the client tells servers about the device it runs on, and the e-mail address the device
 * offers for e-mail fields.
 */
public class ApiClient {

    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();

    public ApiClient(Context context) {
        this.context = context;
    }

    public String getPlatformName() {
        return "Android";
    }

    public String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Made once per run of the app.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The processes of this device that the app may see; null when the system names none.
     */
    public Collection<String> getSessionIds() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            names.add(process.processName);
        }
        return names;
    }

    /**
     * The listener is given the address of the device's Google account, when the system lets the
     * app see one.
     */
    public void setTextListener(TextListener listener) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            listener.onText(accounts[0].name);
        }
    }

    public interface TextListener {
        void onText(String text);
    }
}
