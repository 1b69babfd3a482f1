// Stand-in for Segment's React Native analytics core (an analytics service, not rebuilt): it keeps the integrations
// added to it, and runs a ready callback once the integration under that key has been added.
package com.segment.analytics.reactnative.core;

import com.segment.analytics.integrations.Integration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RNAnalytics {
  public static final RNAnalytics INSTANCE = new RNAnalytics();

  private final Set<String> integrations = new HashSet<>();
  private final List<Object[]> readyCallbacks = new ArrayList<>();

  public synchronized void addIntegration(Integration.Factory integration) {
    integrations.add(integration.key());
    readyCallbacks.removeIf(pending -> {
      if (!integrations.contains((String) pending[0])) {
        return false;
      }
      ((Runnable) pending[1]).run();
      return true;
    });
  }

  public synchronized void addOnReadyCallback(String key, Runnable callback) {
    if (integrations.contains(key)) {
      callback.run();
    } else {
      readyCallbacks.add(new Object[] {key, callback});
    }
  }
}
