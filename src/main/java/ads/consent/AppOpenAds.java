package ads.consent;

import core.ConsentComponents;
import core.FormLoader;
import core.ShowOnLoadListener;
import core.ThreadCheck;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

public final class AppOpenAds {

  /** Callback which will be called after loading succeeded. */
  public interface LoadCallback {
    void onLoaded(@RecentlyNonNull LoadedAd ad);
  }

  /** Callback which will be called after loading failed. */
  public interface FailureCallback {
    void onFailure(@RecentlyNonNull AdError loadAdError);
  }

    public static @RecentlyNonNull AdController getAppOpenAdController(@RecentlyNonNull Context context){
      return ConsentComponents.get(context).getController();
    }

  /** Completes at once when the controller is already loaded, otherwise loads first. */
  public static void load(
      @RecentlyNonNull Activity activity,
      @RecentlyNonNull LoadedAd.CompletionListener loadCallback) {
      // When the controller is already loaded, the listener completes with null and the form
      // loader is never touched.
      AdController controller = ConsentComponents.get(activity).getController();
      if( controller.isLoaded()){
          loadCallback.onComplete(null);
          return;
      }
      FormLoader loader = ConsentComponents.get(activity).getFormLoader();
      // The main-thread check runs only after the loaded shortcut, so that shortcut works from any
      // thread.
      ThreadCheck.ensureMainThread();
      // The second argument forwards straight to loadCallback.onComplete.
      loader.load(new ShowOnLoadListener(activity, loadCallback), loadCallback::onComplete);
  }

}
