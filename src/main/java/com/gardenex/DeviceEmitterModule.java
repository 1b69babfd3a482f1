/*
 * Lets code that holds no bridge reference send device events to JS. Each time the module is
 * constructed it stores its context in a static field, and sendEvent emits through whichever
 * context was stored last.
 */
package com.gardenex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Holds the React context so that native code outside React Native (the push receiver) can send events to JS.
 */
public class DeviceEmitterModule extends ReactContextBaseJavaModule {
  /**
   * The field is static and every new module overwrites it, so after a reload events go to the
   * newest context.
   */
  private static ReactApplicationContext context;

  public DeviceEmitterModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return "DeviceEmitter";
  }

  /**
   * Events sent before React Native has made this module have no JS to reach and are dropped.
   */
  public static void sendEvent(String eventName, WritableMap params) {
    if (context == null) {
      return;
    }
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }
}
