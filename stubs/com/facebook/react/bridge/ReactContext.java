// Stand-in for React Native's ReactContext. JS modules (RCTDeviceEventEmitter, RCTEventEmitter) are proxies that
// keep every event sent to JS, in order, in the application's context; lifecycle listeners and the current activity
// live there too.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  private final ReactContext root;
  private final List<JsEvent> events = new ArrayList<>();
  private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
  private volatile Activity currentActivity;

  public ReactContext(Context base) {
    this(base, null);
  }

  protected ReactContext(Context base, ReactContext root) {
    super(base);
    this.root = root == null ? this : root;
  }

  /** The instance lives as long as the app here. */
  public boolean hasActiveCatalystInstance() {
    return true;
  }

  public Activity getCurrentActivity() {
    return root.currentActivity;
  }

  /**
   * Unlike React Native, a listener added while the host is resumed is not called with
   * onHostResume at once.
   */
  public void addLifecycleEventListener(LifecycleEventListener listener) {
    root.lifecycleEventListeners.add(listener);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          // emit(eventName, data) or receiveEvent(viewTag, eventName, data)
          if (args.length == 3) {
            root.record(new JsEvent((Integer) args[0], (String) args[1], args[2]));
          } else {
            root.record(new JsEvent(-1, (String) args[0], args[1]));
          }
          return null;
        }));
  }

  public void record(JsEvent event) {
    synchronized (root.events) {
      root.events.add(event);
    }
  }

  public List<JsEvent> getEvents() {
    synchronized (root.events) {
      return new ArrayList<>(root.events);
    }
  }

  /**
   * No UI-thread check here, unlike React Native's onHostResume.
   */
  public void onHostResume(Activity activity) {
    root.currentActivity = activity;
    for (LifecycleEventListener listener : root.lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : root.lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : root.lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    root.currentActivity = null;
  }
}
