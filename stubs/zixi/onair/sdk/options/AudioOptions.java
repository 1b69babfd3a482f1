// Stand-in for Zixi's OnAir SDK audio options (see OnAirSdk).
package zixi.onair.sdk.options;

public class AudioOptions {
  public boolean enabled;
  public int mode;
  public int bitrate;
}
