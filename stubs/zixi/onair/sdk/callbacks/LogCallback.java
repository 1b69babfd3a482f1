// Stand-in for Zixi's OnAir SDK log callback (see OnAirSdk).
package zixi.onair.sdk.callbacks;

public interface LogCallback {
  void log(int level, String tag, String message);
}
