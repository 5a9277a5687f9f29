/*
 * Receives messages from the Analytics connector, pulls an event name and parameter bundle out of
 * each, and hands the event to one of two settable listeners chosen by the "_o" parameter.
 */
package app.analytics2;

import android.os.Bundle;

import java.util.Locale;

import app.connector.Analytics;

import app.logging.Logger;

import app.forwarding.EventListener;

class AnalyticsMessageListener implements Analytics.MessageListener {
   private EventListener crashlyticsListener;
   private EventListener analyticsListener;

   /**
    * A null listener means that route has not been set yet, so the event is dropped.
    */
   private static void dispatchEvent(EventListener listener, String name, Bundle params) {
      if(listener == null) {
         return;
      }

      listener.onEvent(name, params);
   }

   private void routeEvent(String name, Bundle params) {
      // Events whose "_o" parameter equals "clx" go to crashlyticsListener; every other value,
      // including a missing one, goes to analyticsListener.
      EventListener listener = "clx".equals(params.getString("_o"))?crashlyticsListener:analyticsListener;
      dispatchEvent(listener, name, params);
   }

   @Override
   public void onMessage(int id, Bundle extras) {
      Logger.getInstance().debug(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", new Object[]{Integer.valueOf(id), extras}));
      if(extras == null) {
         return;
      }

      String eventName = extras.getString("name");
      if(eventName == null) {
         return;
      }

      // A missing params bundle is replaced by an empty one so routeEvent can call getString
      // without a null check.
      Bundle params = extras.getBundle("params");
      if(params == null) {
         params = new Bundle();
      }

      routeEvent(eventName, params);
   }

   public void setAnalyticsListener(EventListener listener) {
      this.analyticsListener = listener;
   }

   public void setCrashlyticsListener(EventListener listener) {
      this.crashlyticsListener = listener;
   }
}
