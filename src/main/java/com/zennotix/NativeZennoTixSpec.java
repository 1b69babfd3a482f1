/*
 * A concrete module extends this class and implements setup and startOrder, which @ReactMethod
 * exposes to JS. getName returns NAME, so JS finds any subclass under that one name.
 */
package com.zennotix;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * The ZennoTix module's methods, as codegen writes them.
 */
public abstract class NativeZennoTixSpec extends ReactContextBaseJavaModule {
  public static final String NAME = "ZennoTix";

  public NativeZennoTixSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void setup(String clientID, String returnUrl, String environment);

  @ReactMethod
  public abstract void startOrder(String orderId, Callback callback);
}
