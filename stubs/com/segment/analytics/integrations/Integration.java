// Stand-in for Segment's Integration (an analytics service, not rebuilt): a factory is known by its key.
package com.segment.analytics.integrations;

public abstract class Integration {
  public interface Factory {
    String key();
  }
}
