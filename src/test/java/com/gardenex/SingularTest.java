/*
 * Calls the integration module's setup through the host and expects exactly one log line under the
 * RNAnalyticsIntegration tag announcing readiness.
 */
package com.gardenex;

import static org.junit.Assert.assertEquals;

import com.facebook.react.ReactApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SingularTest {
  @Test
  public void setupLogsWhenTheIntegrationIsReady() {
    ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
        .callMethod("RNSingularIntegration", "setup");

    // ShadowLog records every Log call, so this count also catches a duplicated ready line.
    assertEquals(1, ShadowLog.getLogsForTag("RNAnalyticsIntegration").size());
    assertEquals("Singular integration ready.", ShadowLog.getLogsForTag("RNAnalyticsIntegration").get(0).msg);
  }
}
