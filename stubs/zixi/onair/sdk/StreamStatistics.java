// Stand-in for Zixi's OnAir SDK stream statistics (see OnAirSdk).
package zixi.onair.sdk;

public class StreamStatistics {
  public Object zixiStats;
}
