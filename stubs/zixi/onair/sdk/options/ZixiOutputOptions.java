// Stand-in for Zixi's OnAir SDK output options (see OnAirSdk).
package zixi.onair.sdk.options;

public class ZixiOutputOptions {
  public boolean enabled;
  public String streamId;
  public String password;
  public String host;
  public int port;
  public int latency;
}
