// Stand-in for Zixi's OnAir SDK camera callbacks (see OnAirSdk).
package zixi.onair.sdk.callbacks;

import zixi.onair.sdk.camera.CameraEvent;

public interface CameraEventsCallback {
  void zixiOnCameraInfo(CameraEvent cameraEvent);

  void zixiOnCameraFocused(boolean focused);

  void zixiOnCameraNewZoomValue(CameraEvent cameraEvent);
}
