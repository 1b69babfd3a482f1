package com.selviren.mobile.sdk.a.g;

import android.util.Log;

/**
 * The SDK's logger: a message is logged under the class of the object that sends it.
 */
public class b {
  public static void c(Object caller, String message) {
    Log.d(caller.getClass().getName(), message);
  }
}
