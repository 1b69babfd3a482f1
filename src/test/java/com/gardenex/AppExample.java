/*
 * Has no assertions: it passes whenever the application starts and the host builds every package's
 * modules and view managers. It prints their names so the registered set can be checked by eye.
 */
package com.gardenex;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: Robolectric starts MainApplication from the manifest, and the host stand-in makes the
 * native modules and view managers from the packages that the application lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
  @Test
  public void startApp() {
    ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
    ReactInstanceManager host = app.getReactNativeHost().getReactInstanceManager();
    System.out.println("Native modules: " + host.getModules().keySet());
    System.out.println("View managers: " + host.getViewManagers().keySet());
  }
}
