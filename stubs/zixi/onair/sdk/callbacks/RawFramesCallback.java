// Stand-in for Zixi's OnAir SDK raw frames callback (see OnAirSdk).
package zixi.onair.sdk.callbacks;

public interface RawFramesCallback {
  void onRawFrame(byte[] dataArgb);
}
