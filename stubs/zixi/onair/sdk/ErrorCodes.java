// Stand-in for Zixi's OnAir SDK error codes (see OnAirSdk).
package zixi.onair.sdk;

public class ErrorCodes {
  public static final int CONNECTION_FAILED = 1;

  public static String describe(int code) {
    return code == CONNECTION_FAILED ? "Cannot connect to the Zixi server" : "Unknown error " + code;
  }
}
