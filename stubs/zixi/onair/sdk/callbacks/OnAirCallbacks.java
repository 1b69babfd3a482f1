// Stand-in for Zixi's OnAir SDK state callbacks (see OnAirSdk).
package zixi.onair.sdk.callbacks;

public interface OnAirCallbacks {
  void zixiOnAirFailedToStart(int error);

  void zixiOnAirDidFinish(int reason);

  void zixiOnAirCaptureInfo(int width, int height, float currentCaptureFps);

  void zixiOnAirWillStart();

  void zixiOnAirDidStart();

  void zixiOnAirReconnected();

  void zixiOnAirConnectivityLost();

  void zixiOnAirStatistics(Object streamState);

  void zixiOnAidSdkInitialized();
}
