/*
 * Lists the app's own native modules and view managers, which MainApplication registers through
 * this package alongside two library packages. Each call builds new instances bound to the given
 * bridge context.
 */
package com.gardenex;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.gardenex.packages.cardscan.CardScanModule;
import com.gardenex.packages.livestreamer.LiveStreamerManager;
import com.gardenex.packages.livestreamerzixi.LiveStreamerZIXIManager;
import com.gardenex.packages.recaptcha.RecaptchaModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own native modules and view managers.
 */
public class AppPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each module gets the bridge context. RecaptchaModule also needs the Application, and an app
    // process's application context is that Application, so the cast holds.
    return Arrays.asList(
        new DeviceEmitterModule(reactContext),
        new SocketModule(reactContext),
        new VideoToolsModule(reactContext),
        new CardScanModule(reactContext),
        new RecaptchaModule(reactContext, (Application) reactContext.getApplicationContext()),
        new SingularModule(reactContext));
  }

  @Override
  public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
    // Only VideoThumbnailsViewManager takes the context; the two streamer managers are built with
    // no arguments.
    return Arrays.asList(
        new VideoThumbnailsViewManager(reactContext),
        new LiveStreamerManager(),
        new LiveStreamerZIXIManager());
  }
}
