/*
 * Exposes a React Native module named RNSingularIntegration. Its setup method registers a.a with
 * the shared RNAnalytics instance and logs once the "Singular" integration reports ready.
 */
package com.gardenex

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.segment.analytics.reactnative.core.RNAnalytics
import k.a.a.a.a

class SingularModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

  @ReactMethod
  fun setup() {
    val rnAnalytics: RNAnalytics = RNAnalytics.INSTANCE
    rnAnalytics.addIntegration(a.a)
    rnAnalytics.addOnReadyCallback("Singular") {
      Log.v("RNAnalyticsIntegration", "Singular integration ready.")
    }
  }

  override fun getName(): String {
    return "RNSingularIntegration"
  }
}
