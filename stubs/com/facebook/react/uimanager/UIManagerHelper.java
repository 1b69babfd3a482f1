// Stand-in for React Native's UIManagerHelper (c is its event dispatcher for a view): dispatched events are kept
// with the other events sent to JS.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
  public static EventDispatcher c(ReactContext context, int viewId) {
    return event -> context.record(new JsEvent(event.getViewTag(), event.getEventName(), event.getEventData()));
  }

  /** One surface under the bridge: React Native gives -1 there. */
  public static int getSurfaceId(View view) {
    return -1;
  }
}
