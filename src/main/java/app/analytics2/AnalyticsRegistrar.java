/*
 * Waits for the deferred Analytics provider, then registers an AnalyticsMessageListener with it
 * and swaps two volatile delegates from no-op placeholders to live ones. Until then, events sent
 * through getEventListener go to a NoOpForwarder, and listeners added through getListenerCallback
 * are queued in pendingListeners. Once registration succeeds, the queued listeners are copied into
 * a DispatchingListener, which becomes the holder, and a BatchingForwarder becomes the forwarder.
 * The copy and both swaps happen under the same instance lock that addListener takes, so a
 * listener added meanwhile lands either in the queue before the copy or in the dispatcher after
 * it. If registration fails, the placeholders stay in place.
 */
package app.analytics2;

import app.inject.AnalyticsProvider;
import app.inject.DeferredProvider;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.connector.Analytics;

import app.logging.Logger;

import app.forwarding.AnalyticsAdapter;
import app.forwarding.BatchingForwarder;
import app.forwarding.DispatchingListener;
import app.forwarding.EventForwarder;
import app.forwarding.NoOpForwarder;

import app.listeners.ListenerHolder;
import app.listeners.NoOpListenerHolder;
import app.listeners.PendingListener;

public class AnalyticsRegistrar {
   private final DeferredProvider<Analytics> analyticsProvider;
   private final List<PendingListener> pendingListeners;
   /**
    * Volatile because onConnectorAvailable replaces it inside the provider callback while
    * addListener and forwardEvent read it.
    */
   private volatile ListenerHolder listenerHolder;
   private volatile EventForwarder connectorListener;


   private void registerWhenAvailable() {
      analyticsProvider.whenAvailable(provider -> onConnectorAvailable(provider));
   }

   /**
    * Reads the current forwarder on each call, so a forwarder obtained from getEventListener
    * before the connector arrives reaches the batcher afterwards without being fetched again.
    */
   private void forwardEvent(String eventName, Bundle bundle) {
      connectorListener.forward(eventName, bundle);
   }

   private void addListener(PendingListener callback) {
      synchronized(this) {
         // Listeners added before the connector is available are replayed on registration.
         if(listenerHolder instanceof NoOpListenerHolder) {
            // The callback still goes to the current holder as well; the queued copy is the one
            // later copied into the dispatcher.
            pendingListeners.add(callback);
         }
         listenerHolder.add(callback);
      }
   }

   private void onConnectorAvailable(AnalyticsProvider analyticsProvider) {
      Logger.getInstance().info("AnalyticsConnector now available.");
      Analytics analytics = (Analytics)analyticsProvider.get();
      AnalyticsAdapter analyticsAdapter = new AnalyticsAdapter(analytics);
      AnalyticsMessageListener listener = new AnalyticsMessageListener();
      Analytics.Registration handle = registerCrashlyticsListener(analytics, listener);
      // A null handle means both origin registrations failed, so nothing is swapped and events
      // keep going to the placeholder forwarder.
      if(handle == null) {
         Logger.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
      } else {
         Logger.getInstance().info("Registered Firebase Analytics listener.");
         DispatchingListener dispatcher = new DispatchingListener();
         // The batcher wraps the adapter and is built with 500 milliseconds as its time setting.
         BatchingForwarder batcher = new BatchingForwarder(analyticsAdapter, 500, TimeUnit.MILLISECONDS);
         synchronized(this) {
            for(PendingListener callback : pendingListeners) {
               dispatcher.add(callback);
            }
            // Messages routed as "clx" reach the batcher and through it the adapter; all others go
            // to the dispatcher and its listeners.
            listener.setAnalyticsListener(dispatcher);
            listener.setCrashlyticsListener(batcher);
            listenerHolder = dispatcher;
            connectorListener = batcher;
         }

      }
   }

   /**
    * Tries the "clx" origin first and falls back to "crash"; returns null only when both
    * registrations return null.
    */
   private static Analytics.Registration registerCrashlyticsListener(Analytics analytics, AnalyticsMessageListener listener) {
      Analytics.Registration handle = analytics.register("clx", listener);
      if(handle == null) {
         Logger.getInstance().info("Could not register AnalyticsConnectorListener with Crashlytics origin.");
         handle = analytics.register("crash", listener);
         if(handle != null) {
            Logger.getInstance().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
         }
      }

      return handle;
   }

   public EventForwarder getEventListener() {
      // Returns a lambda rather than the current forwarder, so callers always reach whichever
      // forwarder is installed at call time.
      return (eventName, bundle) -> forwardEvent(eventName, bundle);
   }

   public ListenerHolder getListenerCallback() {
      return callback -> addListener(callback);
   }

   public AnalyticsRegistrar(DeferredProvider<Analytics> analyticsProvider) {
      this(analyticsProvider, new NoOpListenerHolder(), new NoOpForwarder());
   }

   public AnalyticsRegistrar(DeferredProvider<Analytics> analyticsProvider, ListenerHolder listener, EventForwarder connector) {
      this.analyticsProvider = analyticsProvider;
      this.listenerHolder = listener;
      this.pendingListeners = new ArrayList();
      this.connectorListener = connector;
      // Called last so every field is set before onConnectorAvailable can run.
      this.registerWhenAvailable();
   }
}
