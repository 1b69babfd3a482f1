// Stand-in for Zixi's OnAir SDK camera info (see OnAirSdk): index 0 is the back camera, 1 the front.
package zixi.onair.sdk.camera;

public class CameraInfo {
  private int cameraIndex;

  public int getCameraIndex() {
    return cameraIndex;
  }

  public void switchCamera() {
    cameraIndex = 1 - cameraIndex;
  }
}
