/*
 * Supplies React Native with one ReactNativeHost, created together with the application. Its
 * packages are AppPackage, for the app's own modules and views, plus ProgressCirclePackage and
 * ZennoTixPackage.
 */
package com.gardenex;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.solvavio.ProgressCirclePackage;
import com.zennotix.ZennoTixPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * The host is made once and returned on every call, so all callers share it.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(
          new AppPackage(),
          new ProgressCirclePackage(),
          new ZennoTixPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
